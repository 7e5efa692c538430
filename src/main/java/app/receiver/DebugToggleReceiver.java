/*
 * Lets debug switches be changed at runtime through broadcasts. register stores the application
 * context and one receiver in static fields. onReceive maps each of six actions either to a static
 * flag in DebugFlags or to a command sent to the stream controller. unregister removes the
 * receiver, and does so only after register has set the instance.
 */
package app.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.debug.DebugFlags;
import app.stream.api2.StreamFacade;

public class DebugToggleReceiver extends BroadcastReceiver {
    /**
     * Kept so that unregister can reach the same context the receiver was registered with.
     */
    static Context appContext;
    static DebugToggleReceiver instance;

    /**
     * Does nothing when no receiver is stored. Clearing the field afterwards makes a repeated call
     * a no-op rather than passing an unknown receiver to unregisterReceiver, which throws.
     */
    public static void unregister() {
        if (DebugToggleReceiver.instance != null) {
            appContext.unregisterReceiver(DebugToggleReceiver.instance);
            DebugToggleReceiver.instance = null;
        }
    }

    public static void register(Context ctx) {
        if (ctx == null) {
            return;
        }

        // Uses the application context so the receiver does not keep a short-lived caller, such as
        // an Activity, alive.
        appContext = ctx.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.lightplay.writeToLocalLog_open");
        filter.addAction("android.lightplay.writeToLocalLog_close");
        filter.addAction("android.lightplay.showOnTerminate_open");
        filter.addAction("android.lightplay.showOnTerminate_close");
        filter.addAction("android.lightplay.showStreamInfo_open");
        filter.addAction("android.lightplay.showStreamInfo_close");
        DebugToggleReceiver.instance = new DebugToggleReceiver();
        // Only a sender that holds DUMP (adb's shell, the system) can switch these; other apps can't.
        appContext.registerReceiver(DebugToggleReceiver.instance, filter, Manifest.permission.DUMP, null);
    }


    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // equalsIgnoreCase accepts the actions in any letter case. A null action matches no
        // branch, so nothing changes.
        if ("android.lightplay.writeToLocalLog_open".equalsIgnoreCase(action)) {
            DebugFlags.showLogs = true;
        } else if ("android.lightplay.writeToLocalLog_close".equalsIgnoreCase(action)) {
            DebugFlags.showLogs = false;
        } else if ("android.lightplay.showOnTerminate_open".equalsIgnoreCase(action)) {
            DebugFlags.verboseEnabled = true;
        } else if ("android.lightplay.showOnTerminate_close".equalsIgnoreCase(action)) {
            DebugFlags.verboseEnabled = false;
        } else if ("android.lightplay.showStreamInfo_open".equalsIgnoreCase(action)) {
            // Open and close send the same command string and differ only in the boolean: true for
            // open, false for close.
            StreamFacade.getController().sendCommand("8DF20A61-298E-4696-A1ED-22C51E47CDCF2005", true, null, null, null);
        } else if ("android.lightplay.showStreamInfo_close".equalsIgnoreCase(action)) {
            StreamFacade.getController().sendCommand("8DF20A61-298E-4696-A1ED-22C51E47CDCF2005", false, null, null, null);
        }
    }
}
