package telemetry.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Long samples (delays in ms) with their average and percentile.
 */
public class LongStats {
    private final List<Long> values = new ArrayList<>();

    public synchronized void addValue(long value) {
        values.add(value);
    }

    public synchronized long average() {
        if (values.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (long value : values) {
            sum += value;
        }
        // Integer division truncates: samples 5 and 6 average 5.
        return sum / values.size();
    }

    /** The smallest sample that at least the given fraction of samples do not exceed. */
    public synchronized long percentile(float fraction) {
        if (values.isEmpty()) {
            return 0;
        }
        List<Long> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int index = (int) Math.ceil(sorted.size() * fraction) - 1;
        // This uses the same index as IntervalStats.percentile: 3 samples at 0.5 give ceil(1.5) -
        // 1 = 1, the middle one.
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }
}
