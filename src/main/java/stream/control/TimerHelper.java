/*
 * Starts and cancels a timer under the fixed timerIdRetrieve key; each time it fires, it sets the
 * core data play state to 1.
 */
package stream.control;

import app.datacenter.DataCenter;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;

public class TimerHelper {
    public static void cancelTimer() {
        TimeoutManager.getInstance().removeTimer(TimeoutConstants.timerIdRetrieve);
    }

    public static void startTimer() {
        // The fixed key is what lets cancelTimer remove the timer that startTimer added.
        TimeoutManager.getInstance().addTimer(TimeoutConstants.timerIdRetrieve,TimeoutConstants.timerRetrieveIntervalMillis,-1, new TimeoutCallback() {
            @Override
            public void onTimeout(String timerId, long tag) {
                DataCenter.getInstance().getCoreData().setPlayState(1);
            }
        });
    }

}
