/*
 * Returns the difference between each timestamp and the previous one; the first call compares
 * against 0.
 */
package app.video.stats;

public class TimestampTracker {
    private int lastValue;

    public int getDelta(int timestamp) {
        int cDelta = timestamp - lastValue;
        lastValue = timestamp;
        return cDelta;
    }

    public void setLastValue(int timestamp) {
        lastValue = timestamp;
    }
}
