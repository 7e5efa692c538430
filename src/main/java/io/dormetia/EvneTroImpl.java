/*
 * Connects the engine API to a native engine through JNI. The constructor builds the native object
 * from the base class's observer, profile, audio module pointer and codec factories, and keeps the
 * handle it returns. Every later call forwards that handle and its arguments to a static native
 * method. Each public method runs the base class's thread check. destroy frees the native object
 * and zeroes the handle, so it has to be the last call.
 */
package io.dormetia;

import android.util.Log;

import java.nio.ByteBuffer;

public class EvneTroImpl extends VRtcEngine {

    private static final String TAG = "EvneTro";

    /**
     * Handle of the native engine returned by nativeCreate, and zero after destroy. Every native
     * call passes it back as its first argument.
     */
    private long nativeEvneTro;

    static {
        System.loadLibrary("vrtc_lite");
    }

    private static native long nativeCreate(
            VRtcObserver observer, VRtcProfile profile, long audioDeviceModulePointer,
            VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory
    );

    private static native void nativeDelete(long nativeEvneTro);

    private static native void nativeCallOrAnswer(long nativeEvneTro, VRtcCallProfile profile);

    private static native CapturerObserver nativeGetJavaVideoCapturerObserver(long nativeEvneTro);

    private static native void nativeSetPlayoutVolume(long nativeEvneTro, int volume);

    private static native int nativeGetPlayoutVolume(long nativeEvneTro);

    private static native void nativeHangup(long nativeEvneTro, String handle_id);

    private static native void nativeDeliverData(long nativeEvneTro, String handle_id,  byte[] data, boolean binary);

    private static native void nativeSetRemoteStreamVolume(long nativeEvneTro, String handle_id, int volume);

    public EvneTroImpl(VRtcObserver observer, VRtcProfile profile) {
        super(observer, profile);
        // The audio module's native pointer is read here, before the release below, and handed to
        // native creation along with the codec factories the base constructor built.
        this.nativeEvneTro = nativeCreate(
                this.observer, this.profile, audioDeviceModule.getNativeAudioDeviceModulePointer(),
                videoEncoderFactory, videoDecoderFactory);
        audioDeviceModule.release();
    }

    @Override
    public void destroy() {
        threadChecker.checkIsOnValidThread();
        nativeDelete(nativeEvneTro);
        nativeEvneTro = 0;
        super.destroy();
    }

    @Override
    public void callOrAnswer(VideoCapturer videoCapturer, SurfaceTextureHelper surfaceTextureHelper, VRtcCallProfile callProfile) {
        // This check runs before the thread check, so a null profile or a null handle id throws
        // before anything reaches native code.
        if (callProfile == null || callProfile.getHandleId() == null) {
            throw new NullPointerException("profile,handle_id,sdpType,sdpDesc can not null");
        }
        threadChecker.checkIsOnValidThread();
        nativeCallOrAnswer(nativeEvneTro, callProfile);
        // Capture starts only after the native call, and only when a capturer is given, video is
        // on and the direction is not receive-only. For example, direction 1 (SENDRECV) with video
        // on at 1280x720 and 30 fps gives startCapture(1280, 720, 30), and frames go to the
        // capturer observer fetched from native code.
        if (null != videoCapturer && callProfile.isVideoEnable() &&
                callProfile.getDirection() != VRtcCallProfile.DIRECTION_RECVONLY) {
            videoCapturer.initialize(surfaceTextureHelper, this.profile().getContext(), nativeGetJavaVideoCapturerObserver(nativeEvneTro));
            videoCapturer.startCapture(callProfile.getWidth(), callProfile.getHeight(), callProfile.getFrameRate());
        }
    }

    @Override
    public void setPlayoutVolume(int volume) {
        threadChecker.checkIsOnValidThread();
        // Values above 100 are logged and dropped without reaching native code. Any other value is
        // forwarded as it is.
        if (volume > 100) {
            Log.e(TAG, " volume can not larger than 100");
            return;
        }
        nativeSetPlayoutVolume(nativeEvneTro, volume);
    }

    @Override
    public int getPlayoutVolume() {
        threadChecker.checkIsOnValidThread();
        return nativeGetPlayoutVolume(nativeEvneTro);
    }

    @Override
    public void hangup(String handle_id) {
        threadChecker.checkIsOnValidThread();
        if (handle_id == null) {
            throw new NullPointerException("handle_id can not null");
        }
        nativeHangup(nativeEvneTro, handle_id);
    }

    @Override
    public void deliverData(String handle_id,String label, ByteBuffer buffer) {
        threadChecker.checkIsOnValidThread();
        if (handle_id == null || buffer == null) {
            throw new NullPointerException("handle_id and label and buffer can not null");
        }
        // The buffer's backing array is handed to native code with the binary flag always set to
        // true.
        nativeDeliverData(nativeEvneTro, handle_id, buffer.array(),true);
    }

    @Override
    public void setRemoteStreamVolume(String handle_id,int volume) {
        threadChecker.checkIsOnValidThread();
        if (handle_id == null) {
            throw new NullPointerException("handle_id can not null");
        }
        nativeSetRemoteStreamVolume(nativeEvneTro, handle_id, volume);
    }

}
