/*
 * Supplies the full VRTC session: each createSession builds a VrtcPlayerImpl with a
 * VRTCFullPresenter, resets its view and attaches the current play view's render view if one
 * exists.
 */
package app.stream.xrtc.full;

import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.VRTCConnection;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.base.VRTCSession;
import com.draletro.adapter.xrtc.base.render.VrtcPlayerImpl;

import app.datacenter.DataCenter;

public class FullXrtcConnection extends VRTCConnection {
    @Override
    protected VRTCSession createSession(VRTCCallback callback) {
        VRTCSession player = new VrtcPlayerImpl(callback, new VRTCFullPresenter());
        player.resetView();
        // Without a play view the session is returned unattached; the cast requires getStreamView
        // to return a VRTCRenderView.
        if (DataCenter.getInstance().getInputState().playView != null) {
            player.attachView((VRTCRenderView) DataCenter.getInstance().getInputState().playView.getStreamView());
        }
        return player;
    }
}
