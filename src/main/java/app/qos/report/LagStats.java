/*
 * Accumulates lag events as per-level counts plus total and maximum duration in milliseconds until
 * reset.
 */
package app.qos.report;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

public class LagStats {

    private int[] levelCounts = new int[4];
    private int totalLagMs = 0;
    private int maxLagMs = 0;

    public int averageLagMs() {
        int count = 0;
        for (int value : levelCounts) {
            count += value;
        }
        if (count == 0) {
            return 0;
        }

        // Integer mean over all levels, e.g. 100 + 50 + 40 ms over 3 events gives 63.
        return totalLagMs / count;
    }

    public void record(List<LaggedDetail> details) {
        if (details != null) {
            for (LaggedDetail d : details) {
                // mLevel indexes a four-slot array, so it must lie in 0..3; a null list is
                // ignored.
                levelCounts[d.mLevel]++;
                totalLagMs += d.mDurationMs;
                maxLagMs = Math.max(maxLagMs, d.mDurationMs);
            }
        }
    }

    public int[] getLevelCounts() {
        // Returns the internal array itself; reset swaps in a new array, so a reference taken
        // earlier keeps the old counts.
        return levelCounts;
    }

    public int getTotalLagMs() {
        return totalLagMs;
    }

    public int getMaxLagMs() {
        return maxLagMs;
    }

    public void reset() {
        levelCounts = new int[4];
        totalLagMs = 0;
        maxLagMs = 0;
    }
}
