/*
 * Collects the latest delay and packet-loss values from network-quality events. While a game is in
 * the playing state, a repeating timer appends a timestamped line of those values to a text buffer
 * every reportIntervalMs. When the state moves to releasing, the timer is removed and any buffered
 * text is passed through DeviceUtils.urlEncodeBase64 and reported under one status code. The
 * started flag makes startSampling and flushReport run at most once per playing/releasing cycle.
 * The lock guards the buffer, which the timer callback and flushReport share.
 */
package net.dalvito;

import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import e.c.b.d.timeout.TimeoutCallback;
import app.event.EventBus;
import app.event.NetworkQualityEvent;
import app.event.StatusChangeEvent;
import app.gameflow.GameState;
import app.stream.api2.TimeSpan;
import app.utils.DeviceUtils;
import stream.control.AppListenerHelper;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public class DalviToReporter {
    private static DalviToReporter instance;
    /**
     * start holds the latest delay in ms, capped at 499, and end holds the latest loss rate; each
     * event overwrites them, so a timer tick samples only the newest values, not an average.
     */
    TimeSpan lossStats = new TimeSpan();
    /**
     * 120000 ms is two minutes between samples; it is read only when the timer is added, so a
     * change takes effect on the next playing cycle.
     */
    public long reportIntervalMs = 120000;

    private StringBuilder pendingReport = new StringBuilder();
    private final Object lock = new Object();
    private AtomicBoolean started = new AtomicBoolean(false);


    public static void init() {
        // Repeated calls while an instance exists do nothing, so the event bus never gets a second
        // registration.
        if (instance == null) {
            AppLogger.writeLog(3, "NetworkReport", "API-> createInstance");
            instance = new DalviToReporter();
            EventBus.getInstance().register(StatusChangeEvent.class, instance);
            EventBus.getInstance().register(NetworkQualityEvent.class, instance);
        }

    }

    public static void releaseInstance() {
        if (instance != null) {
            AppLogger.writeLog(3, "NetworkReport", "API-> releaseInstance");
            EventBus.getInstance().unregister(StatusChangeEvent.class, instance);
            EventBus.getInstance().unregister(NetworkQualityEvent.class, instance);
            instance = null;
        }

    }

    private void flushReport() {
        // Only a true-to-false switch flushes, so a releasing event without an earlier playing
        // event, or a second releasing event, sends nothing.
        if (started.compareAndSet(true, false)) {
            TimeoutManager.getInstance().removeTimer(getTaskName());
            synchronized (lock) {
                if (pendingReport.length() > 0) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_DELAY_LOSS_REPORT, DeviceUtils.urlEncodeBase64(pendingReport.toString()));
                }
                // The buffer is cleared even when it was empty, so the next cycle starts fresh.
                pendingReport.setLength(0);
            }

        }
    }

    private void startSampling() {
        // Only a false-to-true switch adds the timer, so entering playing again without a release
        // does not create a second timer.
        if (started.compareAndSet(false, true)) {
            TimeoutManager.getInstance().addTimer(getTaskName(), reportIntervalMs, -1, new TimeoutCallback() {
                @Override
                public void onTimeout(String taskName, long timeoutMillis) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String timeStr = sdf.format(date);
                    // A tick can still fire after flushReport cleared the flag; this check keeps
                    // it from refilling the already reported buffer.
                    if (started.get()) {
                        synchronized (lock) {
                            if (pendingReport.length() > 0) {
                                // Entries are joined by single spaces, e.g. delay 120 and loss 3
                                // give "<time> 延迟: 120ms , 丢包率: 3%".
                                pendingReport.append(" ");
                            }
                            pendingReport.append(timeStr);
                            pendingReport.append(" 延迟: ");
                            pendingReport.append(lossStats.start);
                            pendingReport.append("ms");

                            pendingReport.append(" , 丢包率: ");
                            pendingReport.append(lossStats.end);
                            pendingReport.append("%");
                        }
                    }
                }
            });
        }

    }

    String getTaskName() {
        // The same name is used to add and to remove the timer, so both calls must build it the
        // same way.
        return TimeoutConstants.buildClassId(DalviToReporter.class.getName() + "DalviTo");
    }

    @Subscribe
    public void onEvent(StatusChangeEvent event) {
        GameState newgameState = event.toState;
        // States other than playing and releasing are ignored.
        if (newgameState == GameState.playing) {
            startSampling();
        } else if (newgameState == GameState.releasing) {
            flushReport();
        }
    }

    @Subscribe
    public void onEvent(NetworkQualityEvent event) {
        // Negative values count as missing and leave the previous value in place.
        if (event.packetLossRate >= 0) {
            lossStats.end = event.packetLossRate;
        }
        if (event.delay >= 0) {
            // the reported delay is capped at 499 ms
            lossStats.start = Math.min(event.delay, 499);
            // Listeners are told only when a valid delay arrives, so an event with a loss rate
            // alone is stored but not dispatched; e.g. a delay of 650 is dispatched as 499.
            AppListenerHelper.getInstance().dispatchNetStatus(lossStats);
        }
    }
}
