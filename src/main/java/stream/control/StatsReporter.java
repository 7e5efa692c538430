/*
 * Reports received-byte counts from two MoonBridge counters, indices 2 and 4. The single instance
 * seeds a TimestampTracker for each counter at construction. The task started by start adds the
 * two trackers' getDelta results for the current counters and dispatches the total as a
 * "receiveBytes" JSON object through AppListenerHelper. reset drops the instance so that the next
 * getInstance seeds the trackers again.
 */
package stream.control;

import android.util.Log;

import com.limelight.lightstream.jni.MoonBridge;

import app.net.TaskScheduler;
import app.video.stats.TimestampTracker;

import org.json.JSONException;
import org.json.JSONObject;

import app.debug.log.AppLogger;

/**
 * 每秒统计 receiveBytes 并上报
 */
public class StatsReporter {
    private static StatsReporter instance;
    private TimestampTracker tracker4;
    private TimestampTracker tracker2;
    private TaskScheduler.ScheduledTask statsTask;

    private StatsReporter() {
        tracker4 = new TimestampTracker();
        tracker4.setLastValue(MoonBridge.getReceiveBytes(4));
        tracker2 = new TimestampTracker();
        tracker2.setLastValue(MoonBridge.getReceiveBytes(2));
    }

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public static void reset(){
        // Only the reference is dropped; a scheduled task is not cancelled, so call stop before
        // reset.
        instance = null;
    }

    public void start(){
        AppLogger.writeLog(Log.DEBUG, "StatsReportHelper", "Scheduler RUN StatsReport Start");
        // Each call replaces statsTask, and stop cancels only the latest task, so call start once
        // per stop.
        statsTask = TaskScheduler.newTask();
        statsTask.schedule(1000, new TaskScheduler.Task () {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("receiveBytes", tracker2.getDelta(MoonBridge.getReceiveBytes(2)) + tracker4.getDelta(MoonBridge.getReceiveBytes(4)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppListenerHelper.getInstance().dispatchUrl(jsonObject.toString());
            }
        });
    }

    public void stop(){
        AppLogger.writeLog(Log.DEBUG, "StatsReportHelper", "StatsReport Stop");
        if (statsTask != null) {
            statsTask.cancel();
            statsTask = null;
        }
    }
}
