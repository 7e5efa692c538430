/* Stand-in for the RTC library's (a WebRTC fork's) decoded video frame: its size and its time. */
package io.dormetia;

public class VideoFrame {
    final int width, height;
    final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }
}
