/*
 * Creates the session for this connection type. It pairs a new EvneTroPresenter with the given
 * callback in a VrtcPlayerImpl and resets the view. It then attaches the play view held in
 * DataCenter's input state when one exists.
 */
package app.evnetro.presenter;

import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.VRTCConnection;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.base.VRTCSession;
import com.draletro.adapter.xrtc.base.render.VrtcPlayerImpl;

import app.datacenter.DataCenter;

public class EvneTroSessionFactory extends VRTCConnection {
    @Override
    protected VRTCSession createSession(VRTCCallback listener) {
        EvneTroPresenter presenter = new EvneTroPresenter();
        VRTCSession session = new VrtcPlayerImpl(listener, presenter);
        session.resetView();
        // With no play view stored, the session is returned with no view attached. Otherwise the
        // stream view is cast to VRTCRenderView.
        if (DataCenter.getInstance().getInputState().playView != null) {
            session.attachView((VRTCRenderView) DataCenter.getInstance().getInputState().playView.getStreamView());
        }
        return session;
    }
}
