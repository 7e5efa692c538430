/*
 * Singleton stall detector: recordTimestamp stores the latest timestamp and, while enabled,
 * registers one TimeoutManager timer under the class-name key, passing catonTimeMs. On each
 * timeout the callback compares the stored timestamp with the one seen at the previous timeout
 * and, if unchanged, dispatches catonTimeMs through AppListenerHelper. reset removes the timer,
 * zeroes state and clears the singleton so the next getInstance reads the cloud config again.
 */
package app.video.stats;

import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import stream.control.AppListenerHelper;

public class CatonMonitor {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile CatonMonitor instance;

    private long currentTimeMs;
    private long lastTimeMs;
    private long catonTimeMs;
    private boolean disabled;
    /**
     * Without a cloud config, disabled stays false and catonTimeMs stays 0, so no timer is
     * scheduled.
     */
    private CatonMonitor() {
        if(CloudConfigHolder.getInstance().getCloudConfig()!=null) {
            catonTimeMs = CloudConfigHolder.getInstance().getCloudConfig().getBody().getCatonTimeMs();
            AppLogger.writeLog(9, "CatonFrameHelper", "caton time :"+catonTimeMs+" ms");
            // A configured 0 falls back to 200 ms.
            if(catonTimeMs==0) {
                catonTimeMs = 200;
            }
            disabled = false;
        }
    }

    public static CatonMonitor getInstance() {
        if (instance == null) {
            synchronized (CatonMonitor.class) {
                if (instance == null) {
                    instance = new CatonMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * A fixed key lets hasTimer in scheduleCheck see a timer already added, so repeated calls add
     * at most one.
     */
    private String getKey() {
        String  name = CatonMonitor.class.getName();
        return name;
    }

    private void scheduleCheck() {
        if (catonTimeMs > 0 && !TimeoutManager.getInstance().hasTimer(getKey())) {
            TimeoutManager.getInstance().addTimer(
                getKey(),
                    catonTimeMs,
                    -1,
                    new TimeoutCallback() {
                        @Override
                        public void onTimeout(String key, long time) {
                            // no new timestamp since the last check: report a stall
                            if(currentTimeMs == lastTimeMs) {
                                AppListenerHelper.getInstance().dispatchTimeEvent(catonTimeMs);
                            }
                            // Remembered for the next timeout; because lastTimeMs starts at 0, a
                            // nonzero timestamp never reports a stall on the first timeout.
                            lastTimeMs = currentTimeMs;
                        }
                    });
        }
    }

    public void reset() {
        disabled = true;
        TimeoutManager.getInstance().removeTimer(getKey());
        currentTimeMs = 0;
        lastTimeMs = 0;
        catonTimeMs = 0;
        disabled = true;
        instance = null;
    }

    public void recordTimestamp(long timestamp) {
        if(disabled) {
            return;
        }
        currentTimeMs = timestamp;
        scheduleCheck();
    }
}
