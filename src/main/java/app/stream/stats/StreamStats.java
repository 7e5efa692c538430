/*
 * Time-windowed statistics helpers used by StreamStatsCollector, plus static helpers for rounding,
 * the report window and randomized values. The Expirable classes share one pattern. Samples arrive
 * with a millisecond timestamp, a result is published when a window closes, and checkExpired
 * resets to a default if no update came within the timeout. A start or last-update time of 0 means
 * none yet, so timestamps must come from a clock that never reads 0, and checkExpired must get
 * times from the same clock.
 */
package app.stream.stats;

import app.config.AppConfig;
import app.debug.log.AppLogger;
import app.video.stats.TimeUtil;
import com.draletro.core.datacenter.entity.LaggedDetail;
import java.util.ArrayList;
import java.util.List;

public class StreamStats {

    /**
     * Windowed average where getAverage returns the last completed window, while getMax tracks the
     * window still open.
     */
    public static class LatencyTracker implements Expirable{
        private int windowMs;
        private int timeoutMs;
        private int sampleCount = 0;
        private int sumMs = 0;
        private long windowStartMs = 0;
        private long lastUpdateMs = 0;
        private float averageMs;
        private float maxMs;
        private int defaultMs;

        public LatencyTracker(int windowMs, int timeoutMs) {
            this(windowMs, timeoutMs, 0);
        }

        public LatencyTracker(int windowMs, int timeoutMs, int defaultMs) {
            this.windowMs = windowMs;
            this.timeoutMs = timeoutMs;
            this.defaultMs = defaultMs;
            this.averageMs = defaultMs;
        }

        public float getAverage() {
            return averageMs;
        }

        @Override
        public void checkExpired(long ts) {
            // Strict comparison, so with timeoutMs 2000 a tracker last updated at 1000 still holds
            // at 3000 and resets at 3001.
            if(ts - lastUpdateMs > timeoutMs){
                this.windowStartMs = 0;
                this.averageMs = defaultMs;
                this.maxMs = defaultMs;
                this.sampleCount = 0;
                this.sumMs = 0;
                this.lastUpdateMs = 0;
            }
        }

        public void addSample(long samValue, long now) {
            if(windowStartMs == 0){
                windowStartMs = now;
            }
            // A window closes only when a later sample arrives. For example, with windowMs 2000,
            // samples 10 at 1000 and 20 at 1500, then 30 at 3000, the average becomes 15.0, and 30
            // opens the next window. sampleCount is at least 1 here, because the first call sets
            // windowStartMs to now.
            if(now - windowStartMs >= windowMs){
                averageMs = StreamStats.roundToTenth(sumMs/(float)sampleCount);
                sampleCount = 0;
                sumMs =  0;
                windowStartMs = now;
                maxMs = 0;
            }
            sampleCount++;
            // The long sample is narrowed to int by the compound assignment.
            sumMs += samValue;
            lastUpdateMs = now;
            if (maxMs < samValue) {
                maxMs = samValue;
            }
        }

        public float getMax() {

            return maxMs;
        }
    }

    /**
     * Holds the last value set and falls back to defaultValue once it has not been set for more
     * than timeoutMs. The initial -1 is always replaced by the constructor.
     */
    public static class ExpiringValue implements Expirable{
        private int timeoutMs;
        private int value = -1;
        private int defaultValue;
        private long updatedAtMs;

        public ExpiringValue(int timeoutMs) {
            this(timeoutMs, 0);
        }

        public ExpiringValue(int timeoutMs,int defaultValue) {
            this.timeoutMs = timeoutMs;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
            // Stamped with TimeUtil's clock, so checkExpired must be passed a time from the same
            // clock.
            updatedAtMs = TimeUtil.currentTimeMs();
        }

        @Override
        public void checkExpired(long ts) {
            if(ts - updatedAtMs > timeoutMs){
                value = defaultValue;
                // After expiry the stamp is 0, so the value stays at its default until the next
                // setValue.
                updatedAtMs = 0;
            }
        }
    }

    /**
     * Frames per second over windows of at least intervalMs. Both the frame that opens a window
     * and the one that closes it are counted.
     */
    public static class FpsCounter implements Expirable{
        private long windowStartMs = 0;
        private int intervalMs;
        private int timeoutMs;
        private float fps;
        private int frameCount = 0;
        private long lastTimeMs = 0;

        public FpsCounter(int intervalMs, int timeoutMs) {
            this.intervalMs = intervalMs;
            this.timeoutMs = timeoutMs;
        }

        public float getFps() {
            return fps;
        }

        @Override
        public void checkExpired(long ts) {
            if(ts - lastTimeMs > timeoutMs){
                windowStartMs = 0;
                frameCount = 0;
                fps = 0;
                lastTimeMs = 0;
            }
        }

        public void onFrame(long now){
            if(windowStartMs == 0){
                windowStartMs = now;
            }
            frameCount++;
            long current = now;
            long tick = now - windowStartMs;
            // For example, with intervalMs 2000 a window opening at 1000 and closing at 3000 on
            // the 61st frame gives 61 * 1000 / 2000 = 30.5.
            if(tick >= intervalMs){
                fps = roundToTenth((float) (frameCount * 1000) / tick);
                windowStartMs = current;
                frameCount = 0;
            }
            lastTimeMs = now;
        }

    }

    /**
     * Estimates receive bitrate from byte counts over windows of at least windowMs.
     */
    public static class ThroughputEstimator implements Expirable {
        private long windowStartMs = 0;
        private int windowMs;
        private int timeoutMs;
        private int kbps;
        private int bytesInWindow = 0;
        private long lastUpdateMs = 0;

        public ThroughputEstimator(int windowMs, int timeoutMs) {
            this.windowMs = windowMs;
            this.timeoutMs = timeoutMs;
        }

        public int getKbps() {
            return kbps;
        }

        @Override
        public void checkExpired(long now){
            if(now - lastUpdateMs > timeoutMs){
                bytesInWindow = 0;
                windowStartMs = 0;
                kbps = 0;
            }
        }

        public void addBytes(long now, int rev) {
            if(windowStartMs == 0){
                windowStartMs = now;
            }

            long update = now;
            long tick = now - windowStartMs;
            if(tick >= windowMs){
                // Bytes times 8 divided by milliseconds is bits per millisecond, which equals
                // kbit/s. For example, 500000 bytes over 2000 ms gives 2000 kbps. The bytes from
                // the call that closes the window are counted in the next window.
                kbps = bytesInWindow * 8 / (int) tick;
                windowStartMs = update;
                bytesInWindow = 0;
            }
            bytesInWindow += rev;
            lastUpdateMs = now;
        }
    }

    /**
     * Counts long gaps between frames per window of just over one second and publishes the counts
     * when the window rolls over.
     */
    public static class LagEstimator {

        private long windowStartMs = 0;
        private long lastTimeMs = 0;
        private int lagCount = 0;
        private int frameChanges = 0;
        private int lastValue = 0;
        private int lagResult;
        private int frameResult;

        public int getLaggedCount() {
            // 帧数达到20则不输出
            if(frameResult < 20){
                return lagResult;
            }
            return 0;
        }

        public void update(long now, int seq) {
            if(windowStartMs == 0){
                windowStartMs = now;
            }
            // 如果两帧差大于100ms，认为卡了一帧
            if(lastTimeMs != 0 && now - lastTimeMs > 100) {
                // A gap counts toward the lag count only once seq exceeds 120.
                if(seq > 120) {
                    lagCount++;
                }
            }

            long insertMs = now;
            lastTimeMs = insertMs;
            // frameChanges counts only calls whose seq differs from the previous call, so repeated
            // sequence numbers add nothing.
            if(seq != lastValue) {
                frameChanges++;
            }
            lastValue = seq;
            if(now - windowStartMs > 1000) {
                lagResult = lagCount;
                frameResult = frameChanges;
                windowStartMs = now;
                // Clearing lastTimeMs means the gap straddling a window boundary is not counted in
                // either window.
                lastTimeMs = 0;

                AppLogger.writeLog(3, "LaggedEstimator", "mResultLaggedCount: " + lagResult + ", mResultFrameCount： " + frameResult);
                lagCount = 0;
                frameChanges = 0;
            }
        }

        public boolean isLagging() {
            // For example, 15 distinct frames with 2 long gaps gives true, and getLaggedCount
            // returns 2. With 25 frames both report nothing.
            if(frameResult < 20 && lagResult > 0){
                return true;
            }
            return false;
        }
    }

    // 100ms 200ms 500ms
    public static class LagDetector {
        /**
         * Graded gap records since the last drain. Access goes through the synchronized methods.
         */
        private List<LaggedDetail> details = new ArrayList<>();

        private int lastSeq;
        private long lastTimeMs = 0;
        private boolean enabled = false;

        private int level1Ms;
        private int level2Ms;
        private int level3Ms;

        public LagDetector() {
            this(100, 200, 500);
        }

        /**
         * Thresholds are checked from level3 down, so they should ascend, as the defaults of 100,
         * 200 and 500 ms do.
         */
        public LagDetector(int level1Ms, int level2Ms, int level3Ms) {
            this.level1Ms = level1Ms;
            this.level2Ms = level2Ms;
            this.level3Ms = level3Ms;
        }

        /**
         * Swaps in a new list, so the caller owns the returned records and each record is handed
         * out once.
         */
        public synchronized List<LaggedDetail> drainDetails() {
            List<LaggedDetail> temp = details;
            details = new ArrayList<>();
            return temp;
        }

        public void setThresholds(int l1, int l2, int l3){
            AppLogger.writeLog(3, "LaggedDetector", "LagLevelConfig: L1 = " + l1 + ", L2 = " + l2 + ", L3 = " + l3);
            this.level1Ms = l1;
            this.level2Ms = l2;
            this.level3Ms = l3;
        }

        public synchronized void onFrame(long now, int newSeq) {
            // Nothing is recorded until markStart has been called.
            if(!enabled){
                return;
            }
            if(lastTimeMs != 0){
                long diff = now - lastTimeMs;

                // For example, with the defaults a 250 ms gap is level 2. A 50 ms gap where seq
                // jumps from 10 to 13 is level 0. The record's time is wall-clock time, while diff
                // uses the caller's clock.
                if(diff >= level3Ms){
                    long ts = System.currentTimeMillis();
                    details.add(new LaggedDetail(ts, 3, (int) diff, newSeq));
                }else if(diff >= level2Ms){
                    long ts = System.currentTimeMillis();
                    details.add(new LaggedDetail(ts, 2, (int) diff, newSeq));
                }else if(diff >= level1Ms){
                    long ts = System.currentTimeMillis();
                    details.add(new LaggedDetail(ts, 1, (int) diff, newSeq));
                }else if(newSeq - lastSeq > 1){
                    long ts = System.currentTimeMillis();
                    details.add(new LaggedDetail(ts, 0, (int) diff, newSeq));
                }
            }
            lastTimeMs = now;
            lastSeq = newSeq;
        }

        public void markStart() {
            AppLogger.writeLog(3, "LaggedDetector", "markStart");
            enabled = true;
        }
    }

        /**
         * Truncates toward zero rather than rounding. For example, 15.67 becomes 15.6 and -1.25
         * becomes -1.2.
         */
        public static float roundToTenth(float f){
            return ((int)(f * 10))/10f;
        }

    /**
     * Serves as both the StreamMonitor tick period and the window of the collector's trackers.
     */
    public static int getWindowMs() {
        if(AppConfig.getInstance().isFastStatsRefresh()) {
            // 加快产生数据的刷新频率
            return 1000;
        }
        return 2000;
    }

    /**
     * Returns one of 20 values from 2.0 to 3.9 in steps of 0.1.
     */
    public static float randomGain() {
        int i = (int) (Math.random() * 20);
        return 2f + i / 10f;
    }

    /**
     * Returns one of 10 values from 1.0 to 1.9 in steps of 0.1.
     */
    public static float randomJitter() {
        int i = (int) (Math.random() * 10);
        return 1f + i /10f;
    }

    public static float toDelayMs(float f) {
        // Inputs from 0.5 to 300 map to 5 + f/10, so 120 gives 17.0. Any other input, including
        // NaN, gives a random value from 80 up to just under 105. The result is truncated to a
        // tenth.
        if(f >= 0.5f && f <= 300) {
            f = 5f + f / 10f;
        } else {
            f = (float) (80 + (Math.random() * 25));
        }
        return roundToTenth(f);
    }


    /**
     * Integer mean of non-negative samples since the last take. Negative samples are ignored.
     */
    public static class SumCountAverager {
        private int sum;
        private int count;

        /**
         * Takes the mean and resets. For example, adding 3, 4 and -1 gives sum 7 and count 2, so
         * the result is 3. An empty averager returns 0.
         */
        public int takeAverage() {
            if(count == 0){
                sum = 0;
                return 0;
            }
            int v = sum/count;
            sum = 0;
            count = 0;
            return v;
        }

        public void add(int v) {
            if(v >= 0) {
                sum += v;
                count++;
            }
        }
    }
}
