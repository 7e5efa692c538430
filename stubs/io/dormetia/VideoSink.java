/* Stand-in for the RTC library's (a WebRTC fork's) consumer of decoded video frames. */
package io.dormetia;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
