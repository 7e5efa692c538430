/*
 * Defines the transport-neutral operations of a stream session: starting and stopping a connection
 * with session, media and encryption parameters, wiring a media sink and audio and video
 * renderers, and sending input as compact byte and short fields for mouse, touch, keyboard,
 * controllers and raw data. StreamFactory picks one of three implementations by protocol number.
 */
package app.stream.api;

import app.callback.MediaSink;
import app.decoder.api.Decoder;
import app.decoder.base.BaseDecoder;

public interface StreamConnection {
    /**
     * Returns an int result; MoonConnection passes it to its media sink's setSpeed as well as
     * returning it.
     */
    int startConnection(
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
        int audioDecoderCode);

    void interruptConnection();

    void sendMouseScroll(byte scrollAmount);

    void sendMouseButton(byte buttonAction, byte mouseButton);

    void sendMousePosition(
        byte mousePositionX, byte mousePositionY,
        byte referenceWidth, byte referenceHeight,
        short deltaX, short deltaY);

    void sendTouchEvent(
        byte touchAction, byte pointerIndex,
        byte pointIdOrReserved,
        short touchX, short touchY);

    void setupBridge(MediaSink listener);

    void setRenders(BaseDecoder audioRender, Decoder videoRender);

    void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier);

    void sendMouseMove(short deltaX, short deltaY, byte mouseFlags);

    void sendMultiControllerInput(short controllerNumber, short activeGamepadMask, short midB, byte effectiveType, byte doffset,
                                         short leftStickX, short leftStickY, short rightStickX, short rightStickY);

    /**
     * bufferLen tells how many bytes of buffer to send; MoonConnection forwards it unchanged.
     */
    void sendCommonData(byte[] buffer, int bufferLen);

    void unInit();

    void cleanupBridge();

    void stopConnection();
}
