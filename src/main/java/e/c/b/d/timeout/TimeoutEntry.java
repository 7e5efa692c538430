/*
 * Holds one timer's mutable state for TimeoutManager: its key and callback, its period, the time
 * counted so far, the repeats left and a pause flag.
 */
package e.c.b.d.timeout;

public class TimeoutEntry {
    public String key;
    public TimeoutCallback listener;
    public long timeoutMillis;
    public long elapsedMillis;
    public int repeatCount;
    public boolean paused = false;

    public TimeoutEntry(String key, long timeoutMillis, int repeatCount, TimeoutCallback listener) {
        this.key = key;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
        this.repeatCount = repeatCount;
        this.elapsedMillis = 0;
    }

    public void resetElapsed(){
        this.elapsedMillis = 0;
    }

    /**
     * Non-positive values are ignored, so the old period stays; elapsed time is kept, so a shorter
     * period may fire on the next tick.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        if (timeoutMillis > 0) {
            this.timeoutMillis = timeoutMillis;
        }
    }
}
