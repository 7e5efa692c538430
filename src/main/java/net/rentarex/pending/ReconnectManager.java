/*
 * Drives reconnection with a growing delay after a link closes or fails to connect. startReconnect
 * resets the retry count, and scheduleReconnect adds a timer that, when it fires, counts the
 * attempt, schedules the next one and asks the subclass to reconnect. The chain runs until
 * stopReconnect removes the timer, which onNetworkConnected does on success. A global watchdog,
 * started only on close, reports a reconnect timeout unless a connection removes it first. While
 * connected, network-type events restart the retry chain on any change other than no network.
 */
package net.rentarex.pending;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.event.DataEvent;
import app.event.EventBus;
import net.renvatec.NetConfig;
import org.greenrobot.eventbus.Subscribe;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public abstract class ReconnectManager {

    String tag = "Reconnect";
    /**
     * Attempts made since the last startReconnect; it selects the delay step and is reported on
     * success.
     */
    int retryCount = 0;
    boolean enabled = true;

    public ReconnectManager(NetConfig.LogicType linkType) {
        tag = linkType + "_Reconnect";
    }

    /**
     * stop reconnect
     */
    public void stop() {
        if (!enabled) {
            return;
        }
        stopReconnect();
        // Undoes the event registration made in onNetworkConnected.
        EventBus.getInstance().unregister(DataEvent.class, this);
    }

    /**
     * called when network opened
     */
    public void onNetworkConnected(long connectStatisTime) {
        if (!enabled) {
            return;
        }
        AppLogger.writeLogWithCode(3, tag, 0, "API-> onNetworkConnected()");

        //开启网络监控
        EventBus.getInstance().register(DataEvent.class, this);

        // retryCount is not reset here; it keeps the attempt count until the next startReconnect.
        if (retryCount > 0) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_RECONNECT_SUCCESS,"",0, 0, retryCount + "", connectStatisTime);
        }

        stopReconnect();
        stopReconnectWatchdog();
    }

    void stopReconnect() {
        if (isReconnectScheduled()) {
            AppLogger.writeLogWithCode(8, tag, 0, "API-> end reconnect");
            stopReconnectTimer();
        }
    }

    long computeDelay() {
        // Clamps the index to the table's last entry, so later attempts keep the largest step;
        // with entries {1, 2, 4} and retryCount 5, the index is 2 and the delay 4000 ms.
        int mid = (retryCount < NetConfig.heartbeatCmdIds.length) ? retryCount : (NetConfig.heartbeatCmdIds.length - 1);
        return NetConfig.heartbeatCmdIds[mid] * 1000;
    }

    private void startReconnectWatchdog() {
        TimeoutManager.getInstance().addTimer(TimeoutConstants.timerIdReconnect, TimeoutConstants.timerReconnectMillis, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long triggerTime) {
                // Picks one of two status codes by whether the core data reports a connection when
                // the watchdog fires.
                if (DataCenter.getInstance().getCoreData().isConnected()) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT, "websocket重连超时");
                } else {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT, "websocket重连超时");
                }

            }
        });
    }

    private void stopReconnectWatchdog() {
        TimeoutManager.getInstance().removeTimer(TimeoutConstants.timerIdReconnect);
    }

    String reconnectKey() {
        return TimeoutConstants.buildClassId(getClass().getName() + tag);
    }

    private void stopReconnectTimer() {
        TimeoutManager.getInstance().removeTimer(reconnectKey());
    }

    boolean isReconnectScheduled() {
        return TimeoutManager.getInstance().hasTimer(reconnectKey());
    }

    /**
     * called when network closed
     */
    public void onNetworkClosed() {
        if (!enabled) {
            return;
        }
        // A scheduled retry means the chain is already running, so repeated close events do not
        // restart it or reset the count.
        if (isReconnectScheduled()) {
            return;
        }
        AppLogger.writeLogWithCode(3, tag, 0, "API-> onNetworkClosed()");
        // Only the close path also starts the watchdog; a connect failure only starts the retry
        // chain.
        startReconnect();

        //START RECONNECT OVER TIME COUNTER
        startReconnectWatchdog();
    }

    /**
     * called when network connect failed
     */
    public void onNetworkConnectFail(){
        if (!enabled) {
            return;
        }
        if (isReconnectScheduled()) {
            return;
        }
        AppLogger.writeLogWithCode(3, tag, 0, "API-> onNetworkConnectFail()");
        startReconnect();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        AppLogger.writeLogWithCode(8, tag, 0, "API-> enable reconnect " + enabled);
        if (!enabled) {
            // Only the retry timer is removed; the event subscription and the watchdog are left in
            // place.
            stopReconnect();
        }
        this.enabled = enabled;
    }

    abstract public void onReconnect();

    void startReconnect() {
        retryCount = 0;
        AppLogger.writeLogWithCode(8, tag, 0, "API-> start reconnect");
        scheduleReconnect();
    }

    void scheduleReconnect() {
        // Removing the old timer first leaves at most one retry timer under this key.
        stopReconnectTimer();

        long interval = computeDelay();
        AppLogger.writeLogWithCode(3, tag, 0, String.format("startReconnectTimer(), count:%d,period:%d",retryCount,interval));

        TimeoutManager.getInstance().addTimer(reconnectKey(), interval, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long triggerTime) {
                // The next attempt is scheduled with the incremented count before onReconnect
                // runs, so retries continue until stopReconnect is called.
                retryCount++;
                scheduleReconnect();
                AppLogger.writeLogWithCode(3, tag, 0, "request reconnect");
                onReconnect();
            }
        });
    }

    @Subscribe
    public void onEvent(DataEvent event) {
        if (!enabled) {
            return;
        }
        // Any network type other than none restarts the chain from retryCount 0, even while a
        // retry is already scheduled.
        if (event.data != NetConfig.NetworkType.NETWORK_NONE) {
            AppLogger.writeLog(9, tag, "CB-> onNetworkChanged(),state:" + event.data);
            startReconnect();
        }
    }
}
