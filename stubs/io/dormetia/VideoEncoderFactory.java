/* Stand-in for the RTC library's (a WebRTC fork's) video encoder factory type, handed to its native code. */
package io.dormetia;

public interface VideoEncoderFactory {
}
