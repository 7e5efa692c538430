package app.common.util;

import app.util.log.LogUtil;

/**
 * The screen's log lines, written to the app's log.
 */
public final class AppLog {

    /**
     * Goes straight to LogUtil with no level of its own.
     */
    public static void print(String tag, String msg) {
        LogUtil.log(tag, msg);
    }
}
