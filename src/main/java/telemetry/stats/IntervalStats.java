package telemetry.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Integer samples of one report period (per-second counts, or the intervals between ticks), with
 * the figures the platform report takes from them.
 */
public class IntervalStats {
    private final List<Integer> intervals = new ArrayList<>();
    private long lastTickMs;

    public synchronized void addInterval(int value) {
        intervals.add(value);
    }

    /** Adds the time since the previous tick; the first tick only marks the start. */
    public synchronized void tick(long nowMs) {
        if (lastTickMs != 0) {
            // The gap is cast to int, so gaps longer than Integer.MAX_VALUE ms, about 24 days,
            // would wrap.
            intervals.add((int) (nowMs - lastTickMs));
        }
        lastTickMs = nowMs;
    }

    public synchronized List<Integer> getIntervals() {
        // The copy lets callers iterate outside the lock while ticks keep adding samples.
        return new ArrayList<>(intervals);
    }

    public synchronized void reset() {
        intervals.clear();
        lastTickMs = 0;
    }

    public synchronized int total() {
        int sum = 0;
        for (int value : intervals) {
            sum += value;
        }
        return sum;
    }

    public synchronized int average() {
        // Integer division truncates: samples 3 and 4 average 3.
        return intervals.isEmpty() ? 0 : total() / intervals.size();
    }

    /** The smallest sample that at least the given fraction of samples do not exceed. */
    public synchronized int percentile(float fraction) {
        if (intervals.isEmpty()) {
            return 0;
        }
        List<Integer> sorted = new ArrayList<>(intervals);
        Collections.sort(sorted);
        // With 4 samples and fraction 0.5 the index is ceil(2) - 1 = 1, the second smallest. The
        // clamp keeps fractions of 0 or less, or above 1, inside the list.
        int index = (int) Math.ceil(sorted.size() * fraction) - 1;
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }

    /** Samples that fell from the previous one by at least the given fraction of it. */
    public synchronized int countJumps(float fraction) {
        int count = 0;
        for (int i = 1; i < intervals.size(); i++) {
            int previous = intervals.get(i - 1);
            // previous > 0 skips zero and negative samples, whose threshold would not be positive.
            // With fraction 0.5, 40 then 20 counts as a jump; 40 then 21 does not.
            if (previous > 0 && previous - intervals.get(i) >= previous * fraction) {
                count++;
            }
        }
        return count;
    }

    public synchronized int countAtMost(int limit) {
        int count = 0;
        for (int value : intervals) {
            if (value <= limit) {
                count++;
            }
        }
        return count;
    }
}
