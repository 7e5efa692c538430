/*
 * Gathers per-frame, per-packet and engine-pushed metrics into the StreamStats trackers and
 * holders. getReport snapshots them into a StreamReport and also pushes several values into
 * DataCenter's stream data. checkExpired forwards to every Expirable in list, while the lag
 * detector and estimator are handled separately. StreamMonitor calls getReport and then
 * checkExpired on each tick from its thread.
 */
package app.stream.stats;

import android.content.Context;
import android.util.LruCache;

import app.datacenter.DataCenter;
import app.video.stats.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StreamStatsCollector implements Expirable {
    private StreamStats.LagDetector lagDetector;
    private StreamStats.LagEstimator lagEstimator;
    /**
     * Keys are render timestamps marked by markPacket. Only the 500 most recent are kept, and the
     * value is a shared placeholder, so only key presence matters.
     */
    private final LruCache<Long, Object> packetTimes = new LruCache<>(500);
    private List<Expirable> list = new ArrayList<>();

    private Object placeholder = new Object();
    private int windowMs;
    private int lastSeq;
    private int revLossFrame;
    private int lostFrames;
    private int framesThisSecond;
    private int framesLastSecond;
    private long lastSampleMs;
    private StreamStats.LatencyTracker receiveTimeTracker;
    private StreamStats.LatencyTracker rttTracker;
    private StreamStats.ExpiringValue decodeLatencyHolder;
    private StreamStats.LatencyTracker renderLatencyTracker;
    private StreamStats.LatencyTracker dequeTimeTracker;
    private StreamStats.FpsCounter fpsCounter;
    private StreamStats.ExpiringValue bePlayDelayHolder;
    private StreamStats.ExpiringValue rttHolder;
    private StreamStats.ExpiringValue frameDelayHolder;
    private StreamStats.ExpiringValue renderFpsHolder;
    private StreamStats.ExpiringValue dequeueHolder;
    private StreamStats.ThroughputEstimator bitrateEstimator;
    private StreamStats.ExpiringValue decodeFpsHolder;
    private StreamStats.ExpiringValue renderLatencyHolder;
    private StreamStats.ExpiringValue packetLossHolder;
    private int streamStatus;

    public StreamStatsCollector(Context context, int windowMs) {
        context.getApplicationContext();
        this.windowMs = windowMs;
        // Windowed trackers use the report window as both window and timeout, so each one resets
        // after a full window with no samples.
        this.receiveTimeTracker = new StreamStats.LatencyTracker(this.windowMs, this.windowMs);
        this.rttTracker = new StreamStats.LatencyTracker(this.windowMs, this.windowMs);
        // With a 200 ms timeout, a decode latency is cleared on any tick where it was set more
        // than 200 ms before the expiry pass.
        this.decodeLatencyHolder = new StreamStats.ExpiringValue(200);
        this.renderLatencyTracker = new StreamStats.LatencyTracker(this.windowMs, this.windowMs);
        this.dequeTimeTracker = new StreamStats.LatencyTracker(this.windowMs, this.windowMs);
        this.fpsCounter = new StreamStats.FpsCounter(this.windowMs, this.windowMs);

        this.bePlayDelayHolder = new StreamStats.ExpiringValue(10000, 499);
        this.rttHolder = new StreamStats.ExpiringValue(6000, 0);
        this.frameDelayHolder = new StreamStats.ExpiringValue(4000);
        this.renderFpsHolder = new StreamStats.ExpiringValue(4000);
        this.dequeueHolder = new StreamStats.ExpiringValue(4000);
        this.bitrateEstimator = new StreamStats.ThroughputEstimator(this.windowMs, this.windowMs);
        this.decodeFpsHolder = new StreamStats.ExpiringValue(4000);
        this.renderLatencyHolder = new StreamStats.ExpiringValue(4000);
        this.packetLossHolder = new StreamStats.ExpiringValue(4000);
        this.lagDetector = new StreamStats.LagDetector();
        this.lagEstimator = new StreamStats.LagEstimator();


        // Only holders added here are ever expired, so a new Expirable field must also be added to
        // this list.
        list.add(receiveTimeTracker);
        list.add(rttTracker);
        list.add(decodeLatencyHolder);
        list.add(renderLatencyTracker);
        list.add(dequeTimeTracker);
        list.add(fpsCounter);
        list.add(bePlayDelayHolder);
        list.add(rttHolder);
        list.add(frameDelayHolder);
        list.add(renderFpsHolder);
        list.add(dequeueHolder);
        list.add(bitrateEstimator);
        list.add(decodeFpsHolder);
        list.add(renderLatencyHolder);
        list.add(packetLossHolder);
    }

    private void fillReport(StreamReport report) {
        report.bePlayDelay = bePlayDelayHolder.getValue();
        report.rtt = rttHolder.getValue();
        // The decode latency comes from the rttTracker average fed by recordRtt, and the
        // decodeLatencyHolder value is used only when that average is 0 or below.
        report.decodeLatency = (float) rttTracker.getAverage();
        report.windowMs = rttTracker.getMax();
        if(report.decodeLatency <= 0){
            report.decodeLatency = decodeLatencyHolder.getValue();
        }
        report.receiveTimeMs = getReceiveTime();
        report.renderLatency = renderLatencyTracker.getAverage();
        report.maxDelay = renderLatencyTracker.getMax();
        report.dequeTimeMs = getDequeTime();
        report.receiveFps = fpsCounter.getFps();
        // When no frames were counted in the last window, receiveFps takes the renderLatencyHolder
        // value, and the same value is pushed to DataCenter.
        if(report.receiveFps == 0) {
            report.receiveFps = renderLatencyHolder.getValue();
            DataCenter.getInstance().getStreamData().setRenderLatency(renderLatencyHolder.getValue());
        }
        report.decodeFps = decodeFpsHolder.getValue();
        report.renderFps = report.decodeFps;
        report.revLossFrame = lostFrames;
        report.revLossFramesPerSec = framesLastSecond;
        report.rtBitrateKbps = bitrateEstimator.getKbps();
        // A positive bitrate is stored in dequeueHolder before the line that copies dequeueHolder
        // into DataCenter, so that copy carries this tick's bitrate.
        if(report.rtBitrateKbps > 0){
            setDequeueDelay(report.rtBitrateKbps);
        }
        // Draining is destructive, so each report carries only the lag records since the previous
        // getReport.
        report.laggedDetails = lagDetector.drainDetails();
        report.lagging = lagEstimator.isLagging();
        report.laggedFrameCount = lagEstimator.getLaggedCount();
        report.streamStatus = streamStatus;

        DataCenter.getInstance().getStreamData().setFrameDelay(frameDelayHolder.getValue());
        DataCenter.getInstance().getStreamData().setRenderFps(renderFpsHolder.getValue());
        DataCenter.getInstance().getStreamData().dequeueDelay = dequeueHolder.getValue();
        // The packet loss value, in units of 1/10000, goes to both DataCenter loss fields.
        DataCenter.getInstance().getStreamData().lossRate = packetLossHolder.getValue();
        DataCenter.getInstance().getStreamData().packetLossRate = packetLossHolder.getValue();
    }

    private float getDequeTime() {
        return dequeTimeTracker.getAverage();
    }

    private static long now() {
        return TimeUtil.currentTimeMs();
    }

    private float getReceiveTime() {
        return receiveTimeTracker.getAverage();
    }

    public StreamStats.LagDetector getLagDetector() {
        return lagDetector;
    }

    public void recordDequeTime(int ms) {
        dequeTimeTracker.addSample(ms, now());
    }

    /**
     * Called once per received frame with its sequence number and its byte count.
     */
    public void onFrame(int newSeq, int inc) {
        long now = now();
        if(lastSampleMs == 0){
            lastSampleMs = now;
        }
        // The bucket rolls before this frame's gap is counted, so a gap found on the rollover call
        // goes into the new second.
        if(now - lastSampleMs >= 1000){
            framesLastSecond = framesThisSecond;
            framesThisSecond = 0;
            lastSampleMs = now;
        }
        // For example, with lastSeq 10 and newSeq 14, 3 frames are added as lost. An equal or
        // lower seq adds none. With lastSeq starting at 0, a first seq of 5 counts 4.
        if(newSeq  > lastSeq + 1){
            framesThisSecond += (newSeq - lastSeq - 1);
            lostFrames += (newSeq - lastSeq - 1);
        }

        // A repeated sequence number is not counted toward fps, but its bytes and timing still
        // reach the bitrate estimator and both lag helpers.
        if(newSeq != lastSeq){
            fpsCounter.onFrame(now);
        }
        bitrateEstimator.addBytes(now, inc);
        lagDetector.onFrame(now, newSeq);
        lagEstimator.update(now, newSeq);
        lastSeq = newSeq;
    }

    @Override
    public void checkExpired(long ts) {
        for(Expirable e : list){
            e.checkExpired(ts);
        }
    }

    public void recordRenderDelay(long rts, long now) {
        synchronized (packetTimes) {
            // Timestamps never marked, or already evicted from the cache, are ignored.
            if (packetTimes.get(rts) == null) {
                return;
            }
            // now is in nanoseconds, rts in microseconds
            long nowRealMs = now / 1000000L;
            long sendUs = rts;
            long diff = (nowRealMs - sendUs / 1000);
            // For example, rts 5000000 µs and now 5040000000 ns give 5040 - 5000 = 40 ms. Outside
            // the range 1 to 999 ms, the delay is recomputed against TimeUtil's clock and added
            // whatever its value.
            if(diff > 0 && diff < 1000){
                renderLatencyTracker.addSample(diff, now());
            }else{
                nowRealMs = now();
                sendUs = rts;
                diff = (nowRealMs - sendUs / 1000);
                renderLatencyTracker.addSample(diff, nowRealMs);
            }
        }
    }

    public StreamReport getReport() {
        StreamReport report = new StreamReport();
        fillReport(report);
        return report;
    }

    public void recordReceiveDelay(int ms) {
        receiveTimeTracker.addSample(ms, now());
    }

    public void recordRtt(long ms) {
        rttTracker.addSample(ms, now());
    }

    public void setBePlayDelay(int ms) {
        bePlayDelayHolder.setValue(ms);
    }

    public void markPacket(long pts) {
        synchronized (packetTimes) {
            packetTimes.put(pts, placeholder);
        }
    }

    public void setDecodeLatency(int ms) {
        decodeLatencyHolder.setValue(ms);
    }

    public void setRtt(int ms) {
        // Values of 500 or more are stored as 0, so 499 is kept and 500 becomes 0.
        if(ms >= 500){
            rttHolder.setValue(0);
        }else {
            rttHolder.setValue(ms);
        }
    }

    /**
     * fillReport also calls this with the current bitrate in kbps.
     */
    public void setDequeueDelay(int bps) {
        dequeueHolder.setValue(bps);
    }

    public void setRenderFps(int fps) {
        renderFpsHolder.setValue(fps);
    }

    public void setFrameDelay(int delay) {
        frameDelayHolder.setValue(delay);
    }

    public void setRenderLatency(int delay) {
        renderLatencyHolder.setValue(delay);
    }

    public void setDecodeFps(int fps) {
        decodeFpsHolder.setValue(fps);
    }

    /**
     * The stream's packet loss as the engine gives it (1/10000).
     */
    public void setPacketLoss(int loss) {
        packetLossHolder.setValue(loss);
    }

    /**
     * The stream status the engine last gave; it goes out with each report.
     */
    public void setStreamStatus(int status) {
        streamStatus = status;
    }
}
