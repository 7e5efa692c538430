/*
 * Watches connectivity broadcasts and reacts only when the network type really changes. register
 * records the current type and installs one receiver for CONNECTIVITY_ACTION. When a broadcast
 * brings a different type, the receiver reports a status code and posts a sticky DataEvent, which
 * GsmStatusController logs. When the new type is no network, it also sends a TimeSpan with start
 * 499 to the net-status listeners and sets the collected play delay to 499. unregister removes the
 * receiver, and releaseInstance unregisters before dropping the singleton.
 */
package stream.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.debug.log.AppLogger;
import app.net.NetworkUtil;
import app.stream.api2.TimeSpan;
import app.stream.stats.StreamMonitor;
import app.event.DataEvent;
import app.event.EventBus;
import net.renvatec.NetConfig;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class NetworkStatusHelper {
    Context context = null;
    private static NetworkStatusHelper instance = null;
    /**
     * The baseline for detecting a change. register overwrites it with the live type before
     * listening, so a broadcast that repeats the same type, such as WIFI to WIFI, is ignored.
     */
    NetConfig.NetworkType networkType = NetConfig.NetworkType.NETWORK_NONE;
    private BroadcastReceiver receiver;

    public static NetworkStatusHelper getInstance() {
        if (instance == null) {
            instance = new NetworkStatusHelper();
            AppLogger.writeLog(3, "NetworkStatusHelper", "API-> createInstance");
        }

        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            AppLogger.writeLog(3, "NetworkStatusHelper", "API-> releaseInstance");
            instance.unregister();
            instance = null;
        }
    }

    public void unregister(){
        // Does nothing if register was never called. Exceptions from unregisterReceiver are
        // swallowed and leave both fields set.
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
                context = null;
            } catch (Exception e) {

            }
        }
    }

    public void register(Context cxt) {
        // A second register while a receiver exists is ignored, even when the context passed in is
        // different.
        if (receiver == null) {
            networkType = NetworkUtil.getNetworkType(cxt);
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetConfig.NetworkType newType = NetworkUtil.getNetworkType(context);
                        AppLogger.writeLog(3, "NetworkStatusHelper", "network changed: " + newType.name());
                        // For example, WIFI to MOBILE reports the mobile code and posts the event,
                        // while MOBILE to MOBILE does nothing.
                        if (newType != networkType) {
                            networkType = newType;
                            reportNetworkCode(newType);
                            EventBus.getInstance().postSticky(
                                    new DataEvent(newType));
                            if (newType == NetConfig.NetworkType.NETWORK_NONE) {
                                TimeSpan timeSpan = new TimeSpan();
                                // The same 499 goes both to the listeners, where dispatchNetStatus
                                // logs it as delay, and to the stats collector's play delay.
                                timeSpan.start = 499;
                                AppListenerHelper.getInstance().dispatchNetStatus(timeSpan);
                                StreamMonitor.getInstance().getStatsCollector().setBePlayDelay(499);
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            cxt.registerReceiver(receiver, filter);
            this.context = cxt;
        }
    }

    private void reportNetworkCode(NetConfig.NetworkType newType) {
        // Only these three network types report a code; any other value reports nothing.
        switch(newType){
            case NETWORK_MOBILE:
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_STATUS_NETWORK_MOBILE);
                break;
            case NETWORK_WIFI:
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_STATUS_NEYWORK_WIFI);
                break;
            case NETWORK_NONE:
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_STATUS_NETWORK_NONE);
                break;
        }
    }
}
