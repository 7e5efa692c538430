/*
 * Maps the stream-connection contract onto a VRTCSession that a subclass builds. startConnection
 * creates the session on first use, with the QoS reporter as its callback, and then starts it.
 * stopConnection stops the session, and unInit releases it and drops it so that the next start
 * builds a new one. The reporter lives as long as the connection, so a bridge listener set through
 * setupBridge survives a stop or an unInit. The parameters of startConnection are not used here,
 * and every send method forwards to the InputSender singleton without touching the session.
 */
package com.draletro.adapter.xrtc.base;

import app.callback.MediaSink;
import app.debug.log.AppLogger;
import app.decoder.api.Decoder;
import app.decoder.base.BaseDecoder;
import app.stream.api.StreamConnection;
import com.draletro.adapter.xrtc.base.datachannel.InputSender;
import com.draletro.adapter.xrtc.base.qos.QosReporter;

public abstract class VRTCConnection implements StreamConnection {
    /**
     * Null until the first startConnection and again after unInit; VRTCPlayerView reaches it
     * through getSession.
     */
    private VRTCSession session;
    /**
     * Created once per connection and handed to each new session as its callback, so bridge
     * listener and session statistics meet here.
     */
    private QosReporter qosReporter = new QosReporter();

    /**
     * Called only when no session exists; the session it returns reports through the given
     * callback.
     */
    protected abstract VRTCSession createSession(VRTCCallback callback);

    /**
     * Returns null before startConnection or after unInit, so every caller in VRTCPlayerView
     * checks for null.
     */
    public VRTCSession getSession() {
        return session;
    }

    @Override
    public int startConnection(String hostAddress, int controlPort, int appVersion, int gfeVersion, int serverCodecModeSupport, int width, int height, int fps, int bitRate, int riKeySize, int riKeyId, boolean framePacing, boolean optimizeGameSettings, int streamConfig, int colorRange, byte[] riKey, byte[] riKeyIv, int mtu, int maxPacketSize, long xrDisplayTime, int supportedVideoFormats, boolean isHdrMode, int colorSpace, String serverConfig, String hdrMetadata, String clientConfig, int audioConfiguration) {
        AppLogger.writeLog(3, "VRTCConnection", "startConnection");
        // An existing session is reused, so calling startConnection again after stopConnection
        // restarts the same session instead of building another.
        if (session == null) {
            session = createSession(qosReporter);
        }
        session.start();
        // Returns 0 on every path that does not throw.
        return 0;
    }

    @Override
    public void setRenders(BaseDecoder renderer, Decoder decoder){

    }

    @Override
    public void stopConnection() {
        AppLogger.writeLog(3, "VRTCConnection", "stopConnection");
        // Stopping keeps the session object so it can be started again; only unInit discards it.
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public void unInit() {
        AppLogger.writeLog(3, "VRTCConnection", "unInit..");
        if (session != null) {
            session.release();
            // Clearing the field makes the next startConnection call createSession again.
            session = null;
        }
    }

    @Override
    public void setupBridge(MediaSink bridgeListener) {
        qosReporter.setBridgeListener(bridgeListener);
    }

    @Override
    public void cleanupBridge() {
        // Detaches only the listener; the reporter stays in place for later sessions.
        qosReporter.setBridgeListener((MediaSink) null);
    }


    @Override
    public void interruptConnection() {

    }


    @Override
    public void sendKeyboardInput(short keyCode, byte keyAction, byte modifiers) {
        // Input does not depend on whether a session exists; it all goes through the shared
        // sender.
        InputSender.getInstance().sendKeyboardInput(keyCode, keyAction, modifiers);
    }

    @Override
    public void sendMouseMove(short deltaX, short deltaY, byte isRel) {
        InputSender.getInstance().sendMouseMove(deltaX, deltaY, isRel);
    }

    @Override
    public void sendMousePosition(byte isRel, byte buttonState, byte type, byte actionIndex, short x, short y) {
        // Forwards to the sender's sendMousePositionUp with the arguments in the same order.
        InputSender.getInstance().sendMousePositionUp(isRel, buttonState, type, actionIndex, x, y);
    }

    @Override
    public void sendTouchEvent(byte eventType, byte pointerId, byte pressurePercent, short touchX, short touchY) {
        InputSender.getInstance().sendTouchEvent(eventType, pointerId, pressurePercent, touchX, touchY);


    }

    @Override
    public void sendMouseButton(byte action, byte button) {
        InputSender.getInstance().sendMouseButtonEvent(action, button);
    }

    @Override
    public void sendMultiControllerInput(short cButtonFlags, short cLeftTrigger, short cRightTrigger, byte _bControllerNumber, byte _bActiveGamepadMask, short _sLeftStickX, short _sLeftStickY, short _sRightStickX, short _sRightStickY) {
        InputSender.getInstance().sendMultiControllerInput(cButtonFlags, cLeftTrigger, cRightTrigger, _bControllerNumber, _bActiveGamepadMask, _sLeftStickX, _sLeftStickY, _sRightStickX, _sRightStickY);
    }

    @Override
    public void sendMouseScroll(byte scrollAmt) {
        InputSender.getInstance().sendMouseScroll(scrollAmt);
    }

    @Override
    public void sendCommonData(byte[] data, int dataLen) {
        InputSender.getInstance().sendCommonData(data, dataLen);
    }
}
