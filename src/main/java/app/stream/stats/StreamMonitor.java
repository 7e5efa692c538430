/*
 * Runs a periodic stats loop on its own handler thread. init builds a StreamStatsCollector using
 * the window from StreamStats.getWindowMs, and start schedules message 1. Each tick reschedules
 * itself, takes a fresh report, hands it to every listener, then lets the collector reset stale
 * values. A single lazily created instance holds the listeners, handler and modules. init must run
 * before start or getLagDetector, because the collector and interval exist only after it.
 */
package app.stream.stats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.debug.log.AppLogger;
import app.qos.report.AppDispatchUnit;
import app.qos.report.DxReportUnit;
import app.qos.report.QosReportUnit;
import app.video.stats.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StreamMonitor {

    private Context context;

    private static StreamMonitor instance;

    private Handler handler;
    private int intervalMs;
    private StreamStatsCollector statsCollector;

    private final List<ReportListener> listeners = new ArrayList<>();

    private List<MonitorModule> modules = new ArrayList<>();


    private StreamMonitor() {
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The next tick is queued before the work, so the loop keeps running at intervalMs
            // steps. The report is taken before expiry, so values are reported before a stale
            // reset clears them.
            if(message.what == 1){
                handler.sendEmptyMessageDelayed(1, intervalMs);
                StreamReport report = statsCollector.getReport();
                long ts = TimeUtil.currentTimeMs();
                notifyListeners(ts, report);
                statsCollector.checkExpired(ts);
            }
            return true;
        }
    };

    /**
     * Runs on the monitor thread while holding the listener lock. A listener that adds or removes
     * listeners from inside onReport would change the list during iteration, so it must not do so.
     */
    private void notifyListeners(long rts, StreamReport report) {
        synchronized (listeners) {
            for (ReportListener listener : listeners) {
                listener.onReport(rts, report);
            }
        }
    }

    public static StreamMonitor getInstance(){
        if(instance == null){
            instance = new StreamMonitor();
        }
        return instance;
    }

    public StreamStats.LagDetector getLagDetector() {
        return statsCollector.getLagDetector();
    }

    public StreamMonitor init(Context context) {
        this.context = context.getApplicationContext();
        intervalMs = StreamStats.getWindowMs();
        statsCollector = new StreamStatsCollector(this.context, intervalMs);
        return this;
    }

    public void addListener(ReportListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public StreamStatsCollector getStatsCollector() {
        return statsCollector;
    }

    public void removeListener(ReportListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        AppLogger.writeLog(3, "StreamMonitor", "start");

        // A thread is created only when no handler exists. stop quits the looper and nulls the
        // handler, so the next start builds a new thread.
        if(handler == null) {
            HandlerThread thread = new HandlerThread("stream-monitor");
            thread.start();
            handler = new Handler(thread.getLooper(), callback);
        }
        // Fresh module instances are added on every start and cleared by stop. A module is started
        // only when its isRunning returns true.
        modules.add(new DxReportUnit());
        modules.add(new AppDispatchUnit());
        modules.add(new QosReportUnit());
        for (MonitorModule module : modules) {
            if(module.isRunning()) {
                module.start();
            }
        }
        if(handler != null) {
            handler.sendEmptyMessageDelayed(1, intervalMs);
        }
    }


    public void stop() {
        AppLogger.writeLog(3, "StreamMonitor", "stop");
        if(handler != null) {
            handler.removeMessages(1);
        }
        if(handler != null) {
            handler.getLooper().quit();
            handler = null;
        }

        // Listeners are dropped here, so they must register again after the next start to keep
        // receiving reports.
        synchronized (listeners) {
            listeners.clear();
        }
        for (MonitorModule module : modules) {
            if(module.isRunning()) {
                module.stop();
            }
        }
        modules.clear();
    }

}
