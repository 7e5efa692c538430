/*
 * Ties the surface lifecycle and the player API to the session of the current connection, which it
 * fetches from StreamFactory each time and casts to VRTCConnection. start registers three
 * listeners with QosEventDispatcher and stores a MediaConfig on the shared stream stats; release
 * unregisters them and uninitializes the connection. Surface creation marks the host as foreground
 * and then starts rendering through stop. Surface destruction stops rendering and then marks the
 * host as background, and stop renders only while the host is in the foreground and input is not
 * paused. destroy applies rotation 0 in landscape and 90 in portrait.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.datacenter.DataCenter;
import app.datacenter.MediaConfig;
import app.datacenter.StreamStats;
import app.event.EventBus;
import app.event.PlainEvent;
import app.gl.prefs.DeviceUtil;
import app.stream.api.StreamConnection;
import app.stream.api.StreamFactory;
import app.stream.api.StreamPlayer;
import app.video.stats.FrameEventListener;
import app.video.stats.FrameMarker;
import app.video.stats.FpsListener;
import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.adapter.xrtc.base.qos.QosEventDispatcher;
import com.draletro.play.api.Orientation;

public class VRTCPlayerView implements StreamPlayer, SurfaceHolder.Callback {

    /**
     * These three fields hold the listener objects passed to start, so release can unregister
     * exactly those.
     */
    private FrameMarker eventCallback;
    private FrameEventListener dataCallback;
    private FpsListener stateCallback;

    private static boolean isLandscape() {
        return DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE;
    }

    @Override
    public void bindSurface(SurfaceView surfaceView) {
        // The cast assumes the factory's connection is a VRTCConnection; any other implementation
        // throws ClassCastException here.
        VRTCConnection connection = (VRTCConnection) StreamFactory.getConnection();
        if (connection != null) {
            VRTCSession session = connection.getSession();
            if (session != null) {
                // The surface must be a VRTCRenderView; when no session exists yet, no view is
                // attached by this call.
                session.attachView((VRTCRenderView) surfaceView);
            }
        }
        // The callback is registered even when no session was found, so surface events still reach
        // this player.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public boolean start(DeviceUtil deviceUtil, FrameMarker eventCallback, FrameEventListener dataCallback, FpsListener stateCallback) {
        this.eventCallback = eventCallback;
        this.dataCallback = dataCallback;
        this.stateCallback = stateCallback;

        QosEventDispatcher qosDisp = QosEventDispatcher.getInstance();
        qosDisp.addQosListener(eventCallback);
        qosDisp.setListener(dataCallback);
        qosDisp.addStateListener(stateCallback);

        // Bit 1 is set when the default codec is off or the force flag is set.
        int mflt = 0;
        if (!deviceUtil.defaultCodec) {
            mflt |= 1;
        }
        if (deviceUtil.forceCodecFlag) {
            mflt |= 1;
        }
        // Defaults to 30 fps when no display monitor exists.
        float fps = 30f;
        if (DataCenter.getInstance().getInputState().display != null) {
            fps = DataCenter.getInstance().getInputState().display.getRefreshRate();
        }
        Math.round(fps);

        StreamStats streamStats = DataCenter.getInstance().getStreamData();

        MediaConfig.Builder builder = new MediaConfig.Builder();
        builder.setAudioMode(deviceUtil.audioMode);
        builder.setSampleRate(deviceUtil.sampleRate);
        // Buffer size is 768 for stream widths up to 1920 and 512 above, e.g. 1920 gives 768 and
        // 2560 gives 512.
        int buf = DataCenter.getInstance().getStreamData().width <= 1920 ? 768 : 512;
        builder.setBufferSize(buf);
        builder.setPacketSize(1);
        builder.setBitrate(75);
        builder.setSampleRate(mflt);
        // The refresh rate is scaled by 100 and truncated, e.g. 60 Hz gives 6000 and the 30 fps
        // default gives 3000.
        builder.setChannelCount((int) (fps * 100f));
        builder.setAudioMode(deviceUtil.audioEnabled ? 1 : 0);
        // Stored on the stream stats object held by DataCenter; start returns true on every path
        // that does not throw.
        streamStats.mediaConfig = builder.build();
        return true;
    }

    @Override
    public void release() {
        QosEventDispatcher qosDisp = QosEventDispatcher.getInstance();
        qosDisp.removeQosListener(eventCallback);
        qosDisp.clearListener(dataCallback);
        qosDisp.removeStateListener(stateCallback);
        StreamConnection streamConnection = StreamFactory.getConnection();
        if (streamConnection != null) {
            // For a VRTCConnection this releases and clears its session, so a later
            // startConnection builds a fresh one.
            streamConnection.unInit();
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        Logger.warn("VRTCPlayerView", "rotate");
        VRTCConnection connection = (VRTCConnection) StreamFactory.getConnection();
        if (connection != null) {
            VRTCSession session = connection.getSession();
            if (session != null) {
                // Rotation follows the orientation in DataCenter stream data: landscape gives 0
                // and anything else gives 90.
                session.setRotation(isLandscape() ? 0 : 90);
            }
        }
    }

    /**
     * Ensures the display monitor is started only once per player instance.
     */
    boolean initialized = false;

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.warn("VRTCPlayerView", "surfaceCreated");
        // The foreground flag is set before stop runs, so stop's background check passes and
        // rendering can start.
        DataCenter.getInstance().getHostData().setInBackground(false);
        if (DataCenter.getInstance().getInputState().display != null) {
            DataCenter.getInstance().getInputState().display.onSurfaceCreated();
        }
        stop();
        if (!initialized) {
            // Unlike the check above, this dereferences the display monitor without a null check.
            DataCenter.getInstance().getInputState().display.start();
            initialized = true;
        }
        // The event is posted on every surface creation, not only the first.
        EventBus.getInstance().post2(new PlainEvent());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    public void stopRender() {
        Logger.warn("VRTCPlayerView", "stopRender");
        VRTCConnection connection = (VRTCConnection) StreamFactory.getConnection();
        if (connection != null) {
            VRTCSession session = connection.getSession();
            if (session != null) {
                session.stopRender();
            }
        }
    }

    @Override
    public void stop() {
        Logger.warn("VRTCPlayerView", "startRender");
        // Rendering starts only while the host is in the foreground and input is not paused;
        // otherwise nothing happens apart from the log line.
        if (!DataCenter.getInstance().getHostData().isInBackground() && !DataCenter.getInstance().getInputState().isPaused()) {
            VRTCConnection connection = (VRTCConnection) StreamFactory.getConnection();
            if (connection != null) {
                VRTCSession session = connection.getSession();
                if (session != null) {
                    session.startRender();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.warn("VRTCPlayerView", "surfaceDestroyed()");
        // Rendering stops before the background flag is set, the reverse of the order in
        // surfaceCreated.
        stopRender();
        DataCenter.getInstance().getHostData().setInBackground(true);
    }

}
