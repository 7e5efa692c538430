/*
 * Decides whether each frame should be dropped, and keeps an integer status per timestamp in a
 * 300-entry LRU cache locked on itself. A frame is dropped when its timestamp is cached and,
 * divided by 1000, lies under 140 behind TimeUtil's time, or when time since the window start
 * exceeds dropCount*42; 8 drops restart the window.
 */
package app.video.stats;

import android.util.LruCache;

public class FrameDropDetector {

    private final LruCache<Long, Object> frameCache = new LruCache<>(300);

    private int dropCount;
    private long startTimeMs;

    private long currentSeconds() {
        return TimeUtil.getCurrentTime();
    }

    public int getFrameStatus(long timestamp) {
        synchronized (frameCache) {
            Object marker = frameCache.get(timestamp);
            // Timestamps never stored, or already evicted, report status 0.
            if (marker == null) {
                return 0;
            } else {
                return (int) marker;
            }
        }
    }

    public void putFrameStatus(long timestamp, int status) {
        synchronized (frameCache) {
            frameCache.put(timestamp, status);
        }
    }

    public boolean shouldDropFrame(long timestamp) {
        long cCurrentTime = currentSeconds();
        if(startTimeMs==0) {
            startTimeMs = cCurrentTime;
        }
        long timeDiff = cCurrentTime - timestamp/1000;
        boolean isCached;
        synchronized (frameCache) {
            isCached = frameCache.get(timestamp) != null;
        }
        boolean shouldDrop = false;

            if(dropCount>=8) {
                startTimeMs = cCurrentTime;
                dropCount = 0;
            }

            // each drop in the current window raises the time threshold by 42
            boolean time = cCurrentTime - startTimeMs > (dropCount*42);
            boolean key = isCached && timeDiff < 140;
        // Example: dropCount 2 gives a threshold of 84, so 90 elapsed drops the frame; right after
        // a restart the threshold is 0, so any elapsed time above 0 drops.
        if(key || time) {
            shouldDrop = true;
        }
        if(shouldDrop) {
            dropCount++;
        }
        return shouldDrop;
    }
}
