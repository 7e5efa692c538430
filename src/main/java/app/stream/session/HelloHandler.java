/*
 * Keeps one connect timer under a single fixed key in the shared TimeoutManager. startHello adds
 * the timer with its callback only when no timer holds that key yet, and calls pauseTimer on it at
 * once. stopHello removes the timer. When the timer fires, the subclass's onHelloTimeout runs. The
 * key is a constant, so all instances share this one timer.
 */
package app.stream.session;

import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;

import app.debug.log.AppLogger;

public abstract class HelloHandler {

    public void startHello() {
        if (!TimeoutManager.getInstance().hasTimer(TimeoutConstants.timeoutLsConnectKey)) {
            AppLogger.writeLog(9, "LsHello", "LsHello start");
            TimeoutManager.getInstance().addTimer(TimeoutConstants.timeoutLsConnectKey, TimeoutConstants.timeoutLsConnectMillis, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long timeout) {
                    AppLogger.writeLog(9, "LsHello", "LsHello onFinalTimeout");
                    onHelloTimeout();
                }
            });
            TimeoutManager.getInstance().pauseTimer(TimeoutConstants.timeoutLsConnectKey);
        }
    }

    public abstract void onHelloTimeout();

    public void stopHello() {
        if (TimeoutManager.getInstance().hasTimer(TimeoutConstants.timeoutLsConnectKey)) {
            AppLogger.writeLog(9, "LsHello", "LsHello end");
            TimeoutManager.getInstance().removeTimer(TimeoutConstants.timeoutLsConnectKey);
        }
    }
}
