/* Stand-in for the RTC library's per-frame timing (capture on the host through decode here), in ms. */
package io.dormetia;

public class VideoTiming {
    private final long capture, encodeStart, encodeFinish, packetizationFinish;
    private final long receiveStart, receiveFinish, decodeStart, decodeFinish;

    public VideoTiming(long capture, long encodeStart, long encodeFinish, long packetizationFinish, long receiveStart,
            long receiveFinish, long decodeStart, long decodeFinish) {
        this.capture = capture;
        this.encodeStart = encodeStart;
        this.encodeFinish = encodeFinish;
        this.packetizationFinish = packetizationFinish;
        this.receiveStart = receiveStart;
        this.receiveFinish = receiveFinish;
        this.decodeStart = decodeStart;
        this.decodeFinish = decodeFinish;
    }

    public long getCaptureTimeMs() {
        return capture;
    }

    public long getEncodeStartMs() {
        return encodeStart;
    }

    public long getEncodeFinishMs() {
        return encodeFinish;
    }

    public long getPacketizationFinishMs() {
        return packetizationFinish;
    }

    public long getReceiveStartMs() {
        return receiveStart;
    }

    public long getReceiveFinishMs() {
        return receiveFinish;
    }

    public long getDecodeStartMs() {
        return decodeStart;
    }

    public long getDecodeFinishMs() {
        return decodeFinish;
    }

    @Override
    public String toString() {
        return "capture=" + capture + " encode=" + encodeStart + "-" + encodeFinish + " packetized=" + packetizationFinish
                + " receive=" + receiveStart + "-" + receiveFinish + " decode=" + decodeStart + "-" + decodeFinish;
    }
}
