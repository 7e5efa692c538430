/* Stand-in for the RTC library's (a WebRTC fork's) Java audio device, whose native side can't be had: mute states. */
package io.dormetia.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private static long modules;
    private final long pointer = ++modules;
    private boolean speakerMute;
    private boolean microphoneMute;

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onAudioRecordInitError(String errorMessage);

        void onAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onAudioTrackInitError(String errorMessage);

        void onAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onAudioRecordStart();

        void onAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onAudioTrackStart();

        void onAudioTrackStop();
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        // This is only a per-instance counter (1 for the first module made), where WebRTC returns
        // a native module's address.
        return pointer;
    }

    @Override
    public void release() {
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static class Builder {
        /**
         * These builder setters drop their callbacks, so none of them is ever called.
         */
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }
}
