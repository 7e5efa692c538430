package app.util.log;

import android.util.Log;

/**
 * The app's log: once init has run, each message goes to logcat under the tag the app sets at
 * start, prefixed with the caller's own tag.
 */
public final class LogUtil {
    private static String tag = "LogUtil";
    /**
     * False until init, so earlier messages are dropped, not kept for later.
     */
    private static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void setTag(String appTag) {
        // The tag is read on each log call, so a change affects only later messages.
        tag = appTag;
    }

    public static void log(String callerTag, String msg) {
        if (enabled) {
            Log.d(tag, callerTag + ": " + msg);
        }
    }
}
