/*
 * Plain snapshot of one reporting window, filled field by field by StreamStatsCollector.getReport
 * and passed to each ReportListener.
 */
package app.stream.stats;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

public class StreamReport {
    public long bePlayDelay;
    public long rtt;
    public float decodeLatency;
    public float receiveTimeMs;
    public float renderLatency;
    public float maxDelay;
    public float dequeTimeMs;
    public float receiveFps;
    public float decodeFps;
    public float renderFps;
    /**
     * revLossFrame is the running total of sequence gaps; revLossFramesPerSec is the count from
     * the last completed one-second bucket.
     */
    public int revLossFrame;
    public int revLossFramesPerSec;
    public int rtBitrateKbps;
    public float windowMs;
    public List<LaggedDetail> laggedDetails;
    public boolean lagging;
    public int laggedFrameCount;
    public int streamStatus;

    @Override
    public String toString() {
        // Lists only a subset of the fields: maxDelay, windowMs, revLossFramesPerSec and the lag
        // fields are left out.
        return "["+
                "BEDelay=" + bePlayDelay +
                ", RTT=" + rtt +
                ", DecodeLatency=" + decodeLatency +
                ", ReceiveTimeMs=" + receiveTimeMs +
                ", RenderLatency=" + renderLatency +
                ", DequeTimeMs=" + dequeTimeMs +
                ", ReceiveFps=" + receiveFps +
                ", DecodeFps=" + decodeFps +
                ", RenderFps=" + renderFps +
                ", RevLossFrame=" + revLossFrame +
                ", RTBitrateKbps=" + rtBitrateKbps +
                ", StreamStatus=" + streamStatus +
                ']';
    }
}
