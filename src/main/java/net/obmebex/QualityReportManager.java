/*
 * Runs the quality-report lifecycle: init must come before start. init replaces the recorder,
 * schedules a config refresh on the calling thread's Handler and clears the sender's failure
 * count. start refuses unless init ran and the current config enables the system; it then starts
 * the recorder and a repeating timer that flushes it. stop stops the recorder once, and release
 * clears the init flag.
 */
package net.obmebex;

import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;

public class QualityReportManager {
    static String tag = "QualityReportManager";
    private static QualityReportManager instance;

    public static QualityReportManager getInstance() {
        if (instance == null) {
            synchronized (QualityReportManager.class) {
                if (instance == null) {
                    AppLogger.writeLog(9, tag, "new QualityReportManager");
                    instance = new QualityReportManager();
                }
            }
        }
        return instance;
    }

    boolean initialized = false;
    boolean started = false;
    QualityRecorder recorder = new QualityRecorder();

    public QualityRecorder getRecorder() {
        return recorder;
    }

    /**
     * Callers that fetched the recorder before this call keep the old instance. The config fetch
     * is asynchronous, so a start right after init may still see the previous config.
     */
    public synchronized void init() {
        initialized = true;

        AppLogger.writeLog(9, tag, "init success, EnabledSystem:" + true);

        //reset report components

        recorder = new QualityRecorder();

        //update remote config
        QualityReportDataCenter.getInstance().postUpdate();

        QualityReportSender.getInstance().resetFailureCount();
    }

    public synchronized void start() {
        if (!initialized) {
            AppLogger.writeLog(6, tag, "start fail, system not init");
            return;
        }
        // The enable check uses whatever config is loaded at the time of this call.
        if (!QualityReportDataCenter.getInstance().getConfig().isEnabledSystem()) {
            AppLogger.writeLog(9, tag, "start fail, system not enabled");
            return;
        }
        started = true;
        AppLogger.writeLog(9, tag, "start success");

        recorder.start();

        TimeoutManager.getInstance().addTimer("QualityReportManager", 20, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String s, long l) {
                recorder.flush();
            }
        });

    }

    public synchronized void stop() {
        // A second stop, or a stop without a successful start, does nothing.
        if (!started) return;
        started = false;
        AppLogger.writeLog(9, tag, "stop");

        recorder.stop();
    }

    public synchronized void release() {
        QualityReportDataCenter.getInstance().reset();
        // After release, start refuses until init is called again; started is left as it was.
        initialized = false;
    }



}
