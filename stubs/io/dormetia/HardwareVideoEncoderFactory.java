/* Stand-in for the RTC library's (a WebRTC fork's) hardware encoder factory; this client only receives video. */
package io.dormetia;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8, boolean enableH264HighProfile) {
    }
}
