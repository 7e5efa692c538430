/*
 * Drives reconnect attempts on a timer whose delay grows through NetConfig.reconnectCodes, in
 * seconds. A network-closed notice starts the cycle unless a timer is already pending. Each firing
 * raises the count, schedules the next timer and calls onReconnect, so retries continue until a
 * connected notice or endReconnect removes the timer. On connect the handler also registers for
 * DataEvent, and any event other than NETWORK_NONE restarts the cycle from the first delay.
 * enabled gates every public entry point.
 */
package app.stream.session;

import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;

import app.debug.log.AppLogger;
import app.event.DataEvent;
import app.event.EventBus;
import net.renvatec.NetConfig;

import org.greenrobot.eventbus.Subscribe;

public abstract class ReconnectHandler {

    int reconnectCount = 0;
    boolean enabled = true;

    String getTimerKey() {
        // Includes the runtime class name, so each subclass gets its own timer while instances of
        // one subclass share it.
        return TimeoutConstants.buildClassId(this.getClass().getName() + "LsReconnect");
    }

    private void cancelReconnectTimer() {
        TimeoutManager.getInstance().removeTimer(getTimerKey());
    }

    boolean isTimerScheduled() {
        return TimeoutManager.getInstance().hasTimer(getTimerKey());
    }

    void startReconnect() {
        reconnectCount = 0;
        AppLogger.writeLogWithCode(8, "LsReconnect", 0, "API-> start reconnect");
        scheduleReconnect();
    }

    void scheduleReconnect() {
        cancelReconnectTimer();
        long delay = getReconnectDelay();
        AppLogger.writeLogWithCode(3, "LsReconnect", 0, String.format("startReconnectTimer(), count:%d,period:%d", reconnectCount, delay));
        TimeoutManager.getInstance().addTimer(getTimerKey(), delay, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long timeout) {
                // The next timer is scheduled before onReconnect runs, so the cycle keeps going
                // whatever onReconnect does.
                reconnectCount++;
                scheduleReconnect();
                AppLogger.writeLogWithCode(3, "LsReconnect", 0, "request reconnect");
                onReconnect();
            }
        });
    }

    /**
     * Takes the entry at reconnectCount, clamped to the last entry, times 1000. For example, with
     * entries 1, 2 and 5, the third and every later attempt wait 5000 ms.
     */
    long getReconnectDelay() {
        return (reconnectCount < NetConfig.reconnectCodes.length ? NetConfig.reconnectCodes[reconnectCount] : NetConfig.reconnectCodes[NetConfig.reconnectCodes.length - 1]) * 1000L;
    }

    public abstract void onReconnect();

    void endReconnect() {
        AppLogger.writeLogWithCode(8, "LsReconnect", 0, "API-> end reconnect");
        cancelReconnectTimer();
        EventBus.getInstance().unregister(DataEvent.class, this);
    }

    public void onNetworkConnected3() {
        if (!enabled) {
            return;
        }
        AppLogger.writeLogWithCode(3, "LsReconnect", 0, "API-> onNetworkConnected()");
        EventBus.getInstance().register(DataEvent.class, this);
        cancelReconnectTimer();
    }

    public void onNetworkClosed3() {
        if (!enabled) {
            return;
        }
        if (isTimerScheduled()) {
            return;
        }
        AppLogger.writeLogWithCode(3, "LsReconnect", 0, "API-> onNetworkClosed()");
        startReconnect();
    }

    public void stopReconnect() {
        if (!enabled) {
            return;
        }
        endReconnect();
    }

    @Subscribe
    public void onEvent(DataEvent dataEvent) {
        if (!enabled) {
            return;
        }
        if (dataEvent.data != NetConfig.NetworkType.NETWORK_NONE) {
            AppLogger.writeLog(9, "LsReconnect", "CB-> onNetworkChanged(),state:" + dataEvent.data);
            startReconnect();
        }
    }
}
