/*
 * Base for the two engine kinds. create picks the implementation, and the constructor sets up what
 * both share: a thread checker, the observer and profile, a Java audio device module with logging
 * callbacks, and hardware video encoder and decoder factories. Subclasses override the call,
 * volume, data and hangup methods, whose defaults here do nothing, and read the protected fields
 * while building their native engine. Mute control goes straight to the audio device module and is
 * checked against the same thread.
 */
package io.dormetia;

import android.util.Log;

import io.dormetia.audio.AudioDeviceModule;
import io.dormetia.audio.JavaAudioDeviceModule;

import java.nio.ByteBuffer;

public abstract class VRtcEngine {

    private static final String TAG = "VRtcEngine";

    public enum Type {
        VRTC_SDK,
        VRTC_LITE,
    }

    /**
     * Only VRTC_SDK selects VRtcSdkImpl; any other value, null included, yields EvneTroImpl.
     */
    public static VRtcEngine create(Type type, VRtcObserver observer, VRtcProfile profile) {
        if (type == Type.VRTC_SDK) {
            return new VRtcSdkImpl(observer, profile);
        } else {
            return new EvneTroImpl(observer, profile);
        }
    }

    protected ThreadUtils.ThreadChecker threadChecker;
    protected VRtcObserver observer;
    protected VRtcProfile profile;

    protected VideoEncoderFactory videoEncoderFactory;

    protected VideoDecoderFactory videoDecoderFactory;

    protected AudioDeviceModule audioDeviceModule;

    /**
     * Reads this.profile, so it must run after the constructor has stored the profile. Error
     * callbacks log and then call reportError, which logs again; state callbacks only log.
     */
    private AudioDeviceModule createJavaAudioDevice() {
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onAudioRecordInitError(String errorMessage) {
                Log.e(TAG, "onAudioRecordInitError: " + errorMessage);
                reportError(errorMessage);
            }

            @Override
            public void onAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onAudioRecordStartError: " + errorCode + ". " + errorMessage);
                reportError(errorMessage);
            }

            @Override
            public void onAudioRecordError(String errorMessage) {
                Log.e(TAG, "onAudioRecordError: " + errorMessage);
                reportError(errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onAudioTrackInitError(String errorMessage) {
                Log.e(TAG, "onAudioTrackInitError: " + errorMessage);
                reportError(errorMessage);
            }

            @Override
            public void onAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                Log.e(TAG, "onAudioTrackStartError: " + errorCode + ". " + errorMessage);
                reportError(errorMessage);
            }

            @Override
            public void onAudioTrackError(String errorMessage) {
                Log.e(TAG, "onAudioTrackError: " + errorMessage);
                reportError(errorMessage);
            }
        };

        JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback = new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onAudioRecordStart() {
                Log.i(TAG, "Audio recording starts");
            }

            @Override
            public void onAudioRecordStop() {
                Log.i(TAG, "Audio recording stops");
            }
        };

        JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback = new JavaAudioDeviceModule.AudioTrackStateCallback() {
            @Override
            public void onAudioTrackStart() {
                Log.i(TAG, "Audio playout starts");
            }

            @Override
            public void onAudioTrackStop() {
                Log.i(TAG, "Audio playout stops");
            }
        };

        return JavaAudioDeviceModule.builder(this.profile.getContext())
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setAudioRecordStateCallback(audioRecordStateCallback)
                .setAudioTrackStateCallback(audioTrackStateCallback)
                .createAudioDeviceModule();
    }

    private void reportError(String errorMessage) {
        Log.e(TAG, " error: " + errorMessage);
    }

    public VRtcEngine(VRtcObserver observer, VRtcProfile profile) {
        // The observer is not checked and may be null. The profile and its Android context must be
        // present, because the audio module is built from that context.
        if (profile == null || profile.getContext() == null) {
            throw new NullPointerException("profile can not null");
        }
        // Detaching and then checking at once ties the checker to the thread running this
        // constructor, and later thread checks compare against that thread.
        threadChecker = new ThreadUtils.ThreadChecker();
        threadChecker.detachThread();
        threadChecker.checkIsOnValidThread();
        this.observer = observer;
        this.profile = profile;
        audioDeviceModule = createJavaAudioDevice();
        // Without an EglBase, both factories get a null EGL context.
        videoEncoderFactory = new HardwareVideoEncoderFactory(
                null != profile.getEglBase() ? profile.getEglBase().getEglBaseContext() : null,
                true, true);
        videoDecoderFactory = new HardwareVideoDecoderFactory(
                null != profile.getEglBase() ? profile.getEglBase().getEglBaseContext() : null
        );
    }

    /**
     * Only detaches the checker. Subclasses free their native state first and call this last, as
     * EvneTroImpl.destroy does.
     */
    public void destroy() {
        threadChecker.detachThread();
    }

    /**
     * Default no-op bodies follow: an engine that does not override one ignores the call, and
     * getPlayoutVolume reports 0.
     */
    public void callOrAnswer(VideoCapturer videoCapturer, SurfaceTextureHelper surfaceTextureHelper, VRtcCallProfile callProfile) {
    }

    public void setPlayoutVolume(int volume) {
    }

    public int getPlayoutVolume() {
        return 0;
    }

    public void addRemoteDescription(String handle_id, String sdpType, String sdpDesc) {
    }

    public void addIceCandidate(String handle_id, String sdpMid, int sdpMLineIndex, String candidate) {
    }

    public void deliverData(String handle_id, String label, ByteBuffer buffer) {
    }

    public void hangup(String handle_id) {
    }

    public void setRemoteStreamVolume(String handle_id, int volume) {
    }

    /**
     * Acts on the Java audio module directly, not through native code, and does nothing if the
     * module is null.
     */
    public void setPlayoutMute(boolean mute) {
        threadChecker.checkIsOnValidThread();
        if (this.audioDeviceModule != null) {
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    public void setRecordingMute(boolean mute) {
        threadChecker.checkIsOnValidThread();
        if (this.audioDeviceModule != null) {
            audioDeviceModule.setMicrophoneMute(mute);
        }
    }

    /**
     * Throws if no profile is stored. The constructor rejects a null profile, so this passes
     * unless the protected field is later set to null.
     */
    public VRtcProfile profile() {
        VRtcProfile prof = this.profile;
        if (prof == null) {
            throw new NullPointerException("call create first...");
        }
        return prof;
    }
}
