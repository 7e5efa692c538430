/* Stand-in for the RTC library's (a WebRTC fork's) audio device interface. */
package io.dormetia.audio;

public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
