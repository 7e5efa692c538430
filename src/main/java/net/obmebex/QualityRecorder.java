/*
 * Sends stream-quality measurements to two collectors, a platform one and a detail one, each only
 * while that collector is running; all public methods synchronize on the recorder. start turns on
 * the collectors the current remote config enables and starts RttSender, whose callbacks feed
 * round-trip times, or -1 on timeout, into whichever collectors are running. Per-frame stage
 * timestamps are kept in TimingEntry objects, cached by frame id. finishEntry turns pairs of these
 * timestamps into durations for the detail collector. flush pauses both collectors and lets
 * RttSender ping if due; stop halts all three.
 */
package net.obmebex;

import android.util.LruCache;

import app.datacenter.DataCenter;
import app.utils.DeviceUtils;
import quality.report.DetailReportCollector;
import quality.report.PlatformReportCollector;
import telemetry.timing.RttSender;

public class QualityRecorder {

    /**
     * Start/end pairs for each frame stage; a field left at 0 means the stage was not seen, which
     * elapsed treats as missing.
     */
    public class TimingEntry {
        long requestStart;
        long requestEnd;
        long connectStart;
        long connectEnd;
        long transferStart;
        long transferEnd;
        long netStart;
        long netEnd;
        long firstFrameStart;
        long firstFrameEnd;
        long lastTimestamp;
        long lastAdjusted;
    }

    PlatformReportCollector platformStats = new PlatformReportCollector();
    DetailReportCollector detailStats = new DetailReportCollector();
    /**
     * Holds at most 300 frames and evicts the least recently used first, so a frame whose timing
     * is not finished before about 300 newer frames are touched loses its timestamps and restarts
     * empty.
     */
    LruCache<Integer, TimingEntry> entryCache = new LruCache<>(300);

    /**
     * Returns -1 when either side is 0 or the order is reversed, e.g. 1000 to 1040 gives 40, 1040
     * to 1000 gives -1, and equal times give 0.
     */
    long elapsed(long start, long end) {
        if (start == 0 || end == 0 || end < start) {
            return -1;
        }
        return end - start;
    }

    synchronized TimingEntry getEntry(int frameId) {
        // Frame id 0 gets no entry; every setter and finishEntry skip a null result.
        if (frameId == 0) {
            return null;
        }

        TimingEntry entry = null;
        try {
            entry = entryCache.get(frameId);
        } catch (Exception e) {
        }
        if (entry == null) {
            entry = new TimingEntry();
            // Caching on first use lets the setters and finishEntry for one frame share one
            // object.
            entryCache.put(frameId, entry);
        }
        return entry;
    }


    public synchronized void start() {
        // The config is read at call time, so a remote update that arrived earlier changes which
        // collectors start.
        if (QualityReportDataCenter.getInstance().getConfig().isPlatformEnabledSystem()) {
            platformStats.start();
        }
        if (QualityReportDataCenter.getInstance().getConfig().isDetailEnabledSystem()) {
            detailStats.start();
        }
        // RttSender starts even when neither collector is enabled; each callback checks isRunning
        // at the moment it fires.
        RttSender.getInstance().start(QualityReportDataCenter.getInstance().getConfig().RTT_PING_INTERVAL_MS,
                QualityReportDataCenter.getInstance().getConfig().RTT_PING_TIMOUT_MS,
                new RttSender.RttSenderListener() {
                    @Override
                    public void onTimeout() {
                        if (platformStats.isRunning()) {
                            // -1 marks a ping that timed out, not a real delay.
                            platformStats.recordRtt(-1);
                        }
                        if (detailStats.isRunning()) {
                            detailStats.setRtt(-1);
                        }
                    }

                    @Override
                    public void onSend(long now) {
                        if (platformStats.isRunning()) {
                            platformStats.recordRttSent(now);
                        }
                    }

                    @Override
                    public void onDelay(long now, int delay) {
                        if (platformStats.isRunning()) {
                            platformStats.recordRtt(delay);
                        }
                        if (detailStats.isRunning()) {
                            detailStats.setRtt(delay);
                        }
                    }
                });
    }

    public synchronized void reportDecodeFps(int FrameId, int FrameNum) {
        // One timestamp is taken and given to both collectors, so they record the same time.
        long now = DeviceUtils.currentTimeMillis();
        if (platformStats.isRunning()) {
            platformStats.recordFrameBytes(FrameId, FrameNum, now);
        }
        if (detailStats.isRunning()) {
            detailStats.recordFrameReceive(FrameId, FrameNum, now);
        }
    }

    public synchronized void setFirstFrameEnd(int frameId, long time) {
        // Timing entries are stored only while the detail collector runs; calls made before start
        // or after stop are dropped.
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.firstFrameEnd = time;
            }
        }
    }

    public synchronized void reportVideoOpDelay(long rtt) {
        if (detailStats.isRunning()) {
            detailStats.recordOpDelay(rtt);
        }
        if (platformStats.isRunning()) {
            platformStats.recordOpDelay(rtt);
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        if (platformStats.isRunning()) {
            platformStats.clearSamples(enabled);
        }
        if (detailStats.isRunning()) {
            detailStats.resetRenderDelay(enabled);
        }
    }

    public synchronized void stop() {
        RttSender.getInstance().stop();
        if (platformStats.isRunning()) {
            platformStats.stop();
        }
        if (detailStats.isRunning()) {
            detailStats.stop();
        }
    }

    /**
     * The loss rank the collectors sample once a second.
     */
    public synchronized void recordPacketLoss(int loss) {
        DataCenter.getInstance().getStreamData().lossRank = loss;
    }

    public synchronized void reportRenderFps(int fps) {
        if (platformStats.isRunning()) {
            platformStats.setRenderFps(fps);
        }
        if (detailStats.isRunning()) {
            detailStats.setRenderFps(fps);
        }
    }

    public synchronized void recordCount(int kbps) {
        // A negative rate is clamped to 0 before either collector sees it.
        if (kbps < 0) kbps = 0;

        if (platformStats.isRunning()) {
            platformStats.setNetworkKbps(kbps);
        }
        if (detailStats.isRunning()) {
            detailStats.setNetworkKbps(kbps);
        }
    }

    public synchronized void recordFrameTime(int frameNum, int frameLast) {

        if (platformStats.isRunning()) {
            // Each collector gets its own clock read, so the two recorded times can differ
            // slightly.
            platformStats.recordIdr(frameNum, frameLast, DeviceUtils.currentTimeMillis());
        }
        if (detailStats.isRunning()) {
            detailStats.recordFrameType(frameNum, frameLast, DeviceUtils.currentTimeMillis());
        }
    }

    public synchronized void setFirstFrameStart(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.firstFrameStart = time;
            }
        }
    }

    public synchronized void setConnected(boolean enabled) {
        if (platformStats.isRunning()) {
            platformStats.resetSamples(enabled);
        }
        if (detailStats.isRunning()) {
            detailStats.resetDelays(enabled);
        }
    }

    public synchronized void flush() {
        if (platformStats.isRunning()) {
            platformStats.pause();
        }
        if (detailStats.isRunning()) {
            detailStats.pause();
        }
        // The RTT check runs after both collectors are paused.
        RttSender.getInstance().sendIfDue();
    }

    public synchronized void recordPacket(int frameId) {
        if (detailStats.isRunning()) {
            detailStats.recordFrameEncode(frameId, DeviceUtils.currentTimeMillis());
        }
    }

    public synchronized void setRequestEnd(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.requestEnd = time;
            }
        }
    }

    public synchronized void reportFrameRendered(int frameId) {
        // While the host data says reports are suppressed, rendered frames are ignored by both
        // collectors.
        if (DataCenter.getInstance().getHostData().isReportSuppressed()) {
            return;
        }
        if (platformStats.isRunning()) {
            platformStats.recordFrameDelay(frameId, DeviceUtils.currentTimeMillis());
        }
        if (detailStats.isRunning()) {
            detailStats.recordFrameTime(frameId, DeviceUtils.currentTimeMillis());
        }
    }

    public synchronized void setRequestStart(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.requestStart = time;
            }
        }
    }

    public synchronized void setConnectEnd(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.connectEnd = time;
            }
        }
    }

    public synchronized void setConnectStart(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.connectStart = time;
            }
        }
    }

    public synchronized void setTransferEnd(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.transferEnd = time;
            }
        }
    }

    public synchronized void setTransferStart(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.transferStart = time;
            }
        }
    }

    /**
     * Up to seven stage durations are computed from the frame's entry, and each is recorded only
     * when elapsed does not return -1. The entry stays in the cache afterwards.
     */
    public synchronized void finishEntry(int frameId, long timeOut) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                // fall back to the current time when the given timestamp is out of range
                entry.lastAdjusted = (timeOut < entry.lastTimestamp || timeOut - entry.lastTimestamp > 1000) ? DeviceUtils.nanoTimeMillis() : timeOut;
                // Every record from this call is stamped with this one wall-clock time, kept apart
                // from lastAdjusted.
                long ts = DeviceUtils.currentTimeMillis();

                long value = elapsed(entry.requestStart, entry.requestEnd);
                if (value != -1) {
                    detailStats.recordEncodeDelay(ts, frameId, value);
                }

                value = elapsed(entry.connectStart, entry.connectEnd);
                if (value != -1) {
                    detailStats.recordPackDelay(ts, frameId, value);
                }

                value = elapsed(entry.transferStart, entry.transferEnd);
                if (value != -1) {
                    detailStats.recordReceiveDelay(ts, frameId, value);
                }

                value = elapsed(entry.netStart, entry.netEnd);
                if (value != -1) {
                    detailStats.recordUnpackDelay(ts, frameId, value);
                }

                value = elapsed(entry.firstFrameStart, entry.firstFrameEnd);
                if (value != -1) {
                    detailStats.recordDecodeDelay(ts, frameId, value);
                }

                // With lastTimestamp 5000, a timeOut of 5300 is kept and gives a render delay of
                // 300; a timeOut of 6200 (more than 1000 later) or 4900 (earlier) is replaced by
                // DeviceUtils.nanoTimeMillis before subtracting.
                value = elapsed(entry.lastTimestamp, entry.lastAdjusted);
                if (value != -1) {
                    detailStats.recordRenderDelay(ts, frameId, value);
                }

                // This span runs from the start of transfer to the adjusted end, so it covers
                // several stages at once.
                value = elapsed(entry.transferStart, entry.lastAdjusted);
                if (value != -1) {
                    detailStats.recordSdkDelay(ts, frameId, value);
                }
            }
        }
    }

    public synchronized void setLastTimestamp(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                // This value is also the reference for finishEntry's range check, so it must be
                // set before finishEntry if timeOut is to be kept.
                entry.lastTimestamp = time;
            }
        }
    }

    public synchronized void setNetEnd(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.netEnd = time;
            }
        }
    }

    public synchronized void setNetStart(int frameId, long time) {
        if (detailStats.isRunning()) {
            TimingEntry entry = getEntry(frameId);
            if (entry != null) {
                entry.netStart = time;
            }
        }
    }
}
