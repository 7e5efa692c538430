package telemetry.stats;

/**
 * Time between successive ticks; the first tick after a reset gives 0.
 */
public class ElapsedTimer {
    private long lastMs;

    public long tick(long nowMs) {
        // 0 means no tick yet, so a tick at time 0 also leaves the timer as if reset.
        long elapsed = lastMs == 0 ? 0 : nowMs - lastMs;
        lastMs = nowMs;
        return elapsed;
    }

    public void reset() {
        lastMs = 0;
    }
}
