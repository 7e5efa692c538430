/* Stand-in for the RTC library's (a WebRTC fork's) decoded video frame: its size and its time. */
package io.dormetia;

public class VideoFrame {
    private final int width, height;
    private final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }

    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
