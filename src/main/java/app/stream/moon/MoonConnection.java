/*
 * Implements the stream connection by forwarding each call to the static MoonBridge native bridge,
 * keeping no state except the media sink passed to setupBridge. startConnection forwards all
 * parameters but collectLogSwitch, which it replaces with 256 or 1 depending on the core data's
 * extendedMode flag. It then hands the start result to the sink, so setupBridge has to run first
 * for the sink to receive that result.
 */
package app.stream.moon;

import com.limelight.lightstream.jni.MoonBridge;

import app.callback.MediaSink;
import app.decoder.api.Decoder;
import app.decoder.base.BaseDecoder;
import app.datacenter.DataCenter;
import app.stream.api.StreamConnection;

public class MoonConnection implements StreamConnection {
    /**
     * Set by setupBridge; while it is still null, startConnection skips the setSpeed call.
     */
    private MediaSink listener;

    public MoonConnection() {
    }

    /**
     * Example: with extendedMode true the bridge receives 256 in that position, and with it false
     * it receives 1.
     */
    @Override
    public int startConnection(
        String host, int port,
        int appVersion, int serverInfo,
        int width, int height, int fps, int bitrate,
        int packetSize, int remoteMode, int audioConfig,
        boolean audioQualityHigh, boolean sustainedPerformanceMode,
        int resolutionId, int refreshRate,
        byte[] aesKey, byte[] aesIv, int encMapLen, int encKeyLen,
        long sessionId,
        int rtspPort,
        boolean collectLogSwitch,
        int macAddressVersion,
        String audioDecoderName,
        String videoDecoderName,
        String deviceModel,
        int audioDecoderCode) {
        // collectLogSwitch is not forwarded; the bridge gets a mode value from the core data instead
        int startConnectionResult =
            MoonBridge.startConnection(
                host, port,
                appVersion, serverInfo,
                width, height, fps, bitrate,
                packetSize, remoteMode, audioConfig,
                audioQualityHigh, sustainedPerformanceMode,
                resolutionId, refreshRate,
                aesKey, aesIv, encMapLen, encKeyLen,
                sessionId,
                rtspPort,
                DataCenter.getInstance().getCoreData().extendedMode ? 256 : 1,
                macAddressVersion,
                audioDecoderName,
                videoDecoderName,
                deviceModel,
                audioDecoderCode);
        // Read once into a local so the null test and the call use the same sink; a non-null sink
        // gets the raw start result through setSpeed.
        MediaSink currentListener = this.listener;
        if (currentListener != null) {
            currentListener.setSpeed(startConnectionResult);
        }
        return startConnectionResult;
    }

    @Override
    public void interruptConnection() {
        MoonBridge.interruptConnection();
    }

    @Override
    public void sendMouseScroll(byte scrollAmount) {
        MoonBridge.sendMouseScroll(scrollAmount);
    }

    @Override
    public void sendMouseButton(byte action, byte buttonIndex) {
        MoonBridge.sendMouseButton(action,  buttonIndex);
    }

    @Override
    public void sendMousePosition(byte touchX, byte touchY, byte screenWidth, byte screenHeight, short deltaX, short deltaY) {
        MoonBridge. sendMousePosition(touchX, touchY, screenWidth, screenHeight, deltaX, deltaY);
    }

    @Override
    public void sendTouchEvent(byte cmdInfo, byte touchApiId, byte touchStaus, short touchTime, short touchFrequency) {
        MoonBridge.sendTouchEvent(cmdInfo, touchApiId, touchStaus, touchTime, touchFrequency);
    }

    @Override
    public void setupBridge(MediaSink listener) {
        // Stored before being handed to the bridge so that startConnection can later report its
        // result to the same sink.
        this.listener = listener;
        MoonBridge.setupBridge(listener);
    }

    @Override
    public void setRenders(BaseDecoder audioRender, Decoder videoRender) {
        MoonBridge.setRenders(audioRender,  videoRender );
    }

    @Override
    public void sendKeyboardInput(short controllerNumber2, byte activeGamepadMask, byte padButtonCount) {
        MoonBridge.sendKeyboardInput(controllerNumber2, activeGamepadMask, padButtonCount);

    }

    @Override
    public void sendMouseMove(short startTime, short motionEvent, byte sendTimes) {
        MoonBridge.sendMouseMove(startTime, motionEvent,  sendTimes);
    }

    @Override
    public void sendMultiControllerInput(short type, short deviceId, short flag, byte direction, byte offset, short categoryId, short itemId, short key, short value) {
        MoonBridge. sendMultiControllerInput(type, deviceId, flag, direction, offset, categoryId, itemId, key, value);
    }

    @Override
    public void sendCommonData(byte[] data, int len) {
        MoonBridge.sendCommonData(data,len);
    }

    @Override
    public void unInit() {
        MoonBridge.unInit();
    }

    @Override
    public void cleanupBridge() {
        MoonBridge.cleanupBridge();
    }

    @Override
    public void stopConnection() {
        MoonBridge.stopConnection();
    }

}
