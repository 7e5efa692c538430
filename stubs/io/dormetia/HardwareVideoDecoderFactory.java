/* Stand-in for the RTC library's (a WebRTC fork's) hardware decoder factory, handed to its native code. */
package io.dormetia;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
    public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
    }
}
