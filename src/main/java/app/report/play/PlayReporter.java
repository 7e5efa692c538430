package app.report.play;

import app.util.log.LogUtil;

/**
 * Reports that play has started (status 2040) to the app's log, with the time it came.
 */
public class PlayReporter {

    public void reportStart() {
        // This only logs. Before LogUtil.init it leaves no trace.
        LogUtil.log("PlayReporter", "play start " + System.currentTimeMillis());
    }
}
