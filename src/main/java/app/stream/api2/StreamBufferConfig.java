/*
 * Picks timing values from TimeoutConstants by the app's qualityLevel: level 2 selects the retry
 * variants, and every other level, 1 included, selects the defaults.
 */
package app.stream.api2;

import app.datacenter.DataCenter;
import e.c.b.d.timeout.TimeoutConstants;

public class StreamBufferConfig {

    /**
     * Level 2 gives timeoutAllocateRetryMillis; any other level gives
     * timeoutFirstFrameRetryMillis.
     */
    public static long getBufferDurationMs() {
        if (DataCenter.getInstance().getAppData().qualityLevel == 2) {
            return TimeoutConstants.timeoutAllocateRetryMillis;
        }
        else if (DataCenter.getInstance().getAppData().qualityLevel == 1) {
            return TimeoutConstants.timeoutFirstFrameRetryMillis;
        }

        return TimeoutConstants.timeoutFirstFrameRetryMillis;
    }


    public static int getQualityLevel() {

        return DataCenter.getInstance().getAppData().qualityLevel;
    }


    /**
     * Returns timeoutStartRetryMillis for level 2 and timeoutStartMillis for any other level.
     */
    public static long getCacheSizeBytes() {

        if (DataCenter.getInstance().getAppData().qualityLevel == 2) {
            return TimeoutConstants.timeoutStartRetryMillis;
        }
        else if (DataCenter.getInstance().getAppData().qualityLevel == 1) {
            return TimeoutConstants.timeoutStartMillis;
        }
        return TimeoutConstants.timeoutStartMillis;
    }
}
