/*
 * Times the named steps of a flow, writing each result at level 9 under tag viu_timeline and
 * adding it to the test config's timeline. Three marks share state: lastTime for gaps between
 * steps, splitTime for segments and startTime for the whole run. The first call of any logging
 * method sets all three to now.
 */
package app.debug.log;

import java.util.Calendar;
import java.util.Date;

import app.datacenter.DataCenter;

public class TimelineLog {

    static long splitTime = 0;
    static long startTime = 0;
    static long lastTime = 0;

    private static String getTimestamp() {
        Calendar ca = Calendar.getInstance();
        int _Minute = (int) ca.get(Calendar.MINUTE);
        int _seconds = (int) ca.get(Calendar.SECOND);
        int MILLISECOND = (int) ca.get(Calendar.MILLISECOND);

        return String.format("%02d:%02d.%03d ", _Minute, _seconds, MILLISECOND);
    }

    /**
     * Reports the gap since the previous step and moves only lastTime. For example, steps at 1000
     * ms and 1250 ms log "( 250ms) name"; the timeline copy is prefixed with minute:second.millis.
     */
    public static void logStep(String name) {
        if (lastTime == 0) {
            startTime = splitTime = lastTime = new Date().getTime();
        }

        long now = new Date().getTime();
        int time = (int) (now - lastTime);
        lastTime = now;

        String msg = String.format("(%4dms) %s", time, name);
        AppLogger.writeLog(9, "viu_timeline", msg);


        DataCenter.getInstance().getTestConfig().addTimeline(getTimestamp() + msg);
    }

    public static void resetTimer() {
        splitTime = startTime = lastTime = new Date().getTime();
    }

    /**
     * Time since startTime; no mark moves.
     */
    public static void logTotal() {
        if (lastTime == 0) {
            startTime = splitTime = lastTime = new Date().getTime();
        }
        long now = new Date().getTime();

        int time = (int) (now - startTime);
        String msg = String.format("-- total times:%4dms", time);
        AppLogger.writeLog(9, "viu_timeline", msg);
        DataCenter.getInstance().getTestConfig().addTimeline(msg);
    }

    /**
     * Time since the last logSpend or reset, after which splitTime moves to now.
     */
    public static void logSpend() {
        if (lastTime == 0) {
            startTime = splitTime = lastTime = new Date().getTime();
        }

        long now = new Date().getTime();

        int time = (int) (now - splitTime);
        splitTime = now;

        String msg = String.format("-- spend times:%4dms", time);
        AppLogger.writeLog(9, "viu_timeline", msg);
        DataCenter.getInstance().getTestConfig().addTimeline(msg);
    }
}
