/*
 * Runs the reports kept beside a session under Robolectric against a local BackendServer, and
 * checks both what reaches the back end's report paths and what the AppListenerHelper override
 * records. The monitors and reporters are process-wide singletons, so tearDown stops or releases
 * each one and the back end after every test. The recording lists may be filled from other threads
 * while a test polls them, which is why checks wait with StandIn.waitFor instead of reading at
 * once.
 */
package app.qos.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.event.EventBus;
import app.event.NetworkQualityEvent;
import app.event.StatusChangeEvent;
import app.gameflow.GameState;
import app.net.StandIn;
import app.stream.stats.StreamMonitor;
import app.video.stats.CatonMonitor;
import backend.BackendServer;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import net.dalvito.DalviToReporter;
import stream.control.AppListenerHelper;
import stream.status.codes.StreamStatusCode;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reports that run beside a session, each through its own classes against the stand-in back end, with the host
 * app's end of AppListenerHelper recording what it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUnitsTest {
    BackendServer backend;
    Context context;
    /**
     * JSON messages handed to the host app's dispatchMessage, in arrival order.
     */
    final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Totals passed to dispatchTimeEvent, one per reported stall, in milliseconds.
     */
    final List<Long> stalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh back end per test, so its received-request lists start empty.
        backend = new BackendServer().start();
        // The Dx unit's report host is written in the code; the device's proxy setting brings it here.
        backend.proxyInJvm();
        context = StandIn.configure(backend);
        // Replaces the listener singleton with a recorder before any unit runs; tearDown releases
        // it so the next test installs its own.
        AppListenerHelper.instance = new AppListenerHelper() {
            @Override
            public void dispatchMessage(String msg) {
                messages.add(msg);
            }

            @Override
            public void dispatchTimeEvent(long totalMs) {
                stalls.add(totalMs);
            }
        };
    }

    /**
     * Stops the monitors and drops every singleton before the back end goes down, so the next test
     * starts from new instances.
     */
    @After
    public void tearDown() throws Exception {
        StreamMonitor.getInstance().stop();
        CatonMonitor.getInstance().reset();
        DalviToReporter.releaseInstance();
        TimeoutManager.getInstance().clearTimers();
        AppListenerHelper.releaseInstance();
        DataCenter.releaseInstance();
        backend.stop();
    }

    /**
     * One start sends a Dx report to user_info with ctrl=gaming and hands the host app a message
     * with stream_format; the stop sends the QoS period report (event 4800000) with a period of at
     * least 3, and the lag detail it kept goes up only on the following start, as event 4800001.
     */
    @Test
    public void theMonitorsUnitsReportAndTheLagDetailsGoUpOnTheNextStart() throws Exception {
        DataCenter.getInstance().getAppData().vendorName = "phytent";
        StreamMonitor monitor = StreamMonitor.getInstance();
        monitor.start();
        StandIn.waitFor("a Dx report", () -> !backend.received("/api/v1.0/user_info/").isEmpty());
        assertTrue(new JSONObject(messages.get(0)).has("stream_format"));
        assertTrue(backend.received("/api/v1.0/user_info/").get(0).query.contains("ctrl=gaming"));

        monitor.stop();
        StandIn.waitFor("the QoS period report", () -> !backend.received("/v1/qos/period").isEmpty());
        JSONObject period = new JSONObject(backend.received("/v1/qos/period").get(0).body);
        assertEquals(4800000, period.getInt("event"));
        assertTrue(new JSONObject(period.getString("desc")).getInt("period") >= 3);

        // The next start sends the lag file the last one kept.
        monitor.start();
        StandIn.waitFor("the QoS detail report", () -> !backend.received("/v1/qos/detail").isEmpty());
        JSONObject detail = new JSONObject(backend.received("/v1/qos/detail").get(0).body);
        assertEquals(4800001, detail.getInt("event"));
        assertTrue(new JSONObject(detail.getString("desc")).has("laggedDetail"));
    }

    /**
     * Plants an empty detail_ file in files/lagged_detail; the next start must delete it rather
     * than send it.
     */
    @Test
    public void anEmptyLagFileLeftByAnEarlierSessionIsDroppedOnTheNextStart() throws Exception {
        File dir = new File(context.getFilesDir(), "lagged_detail");
        assertTrue(dir.mkdirs());
        // The name carries a time 60000 ms before now, placing it in an earlier session.
        File old = new File(dir, "detail_" + (System.currentTimeMillis() - 60000));
        assertTrue(old.createNewFile());
        StreamMonitor.getInstance().start();
        StandIn.waitFor("the empty lag file dropped", () -> !old.exists());
    }

    @Test
    public void aStallIsReportedOnceNoFrameCameWithinTheStallTime() throws Exception {
        // A monitor made now reads the stall time from the loaded cloud config (none given: 200 ms).
        CatonMonitor.getInstance().reset();
        // A single frame and no more lets the gap grow past the stall time, so exactly one stall
        // reaches the listener, its total equal to that time.
        CatonMonitor.getInstance().recordTimestamp(1);
        StandIn.waitFor("a stall", () -> !stalls.isEmpty());
        assertEquals(200L, (long) stalls.get(0));
    }

    /**
     * Moves the game state to playing, posts a quality sample, shortens the reporter's period
     * timer to 100 ms and waits 500 ms, then leaves playing for releasing.
     */
    @Test
    public void theDelayAndLossLineIsKeptWhilePlayingAndReportedOnRelease() throws Exception {
        AppLogger.init(new File(context.getCacheDir(), "lplogs").getPath());
        DalviToReporter.init();
        EventBus bus = EventBus.getInstance();
        bus.post2(new StatusChangeEvent(GameState.startGsmAndLs, GameState.playing));
        // The 3 and 42 reappear in the line checked below as loss 3% and delay 42ms.
        bus.post2(new NetworkQualityEvent(3, 42, -1));
        // A line comes every 120 s; the timer wheel is told to end this period sooner.
        TimeoutManager.getInstance().updateTimeout(TimeoutConstants.buildClassId(DalviToReporter.class.getName() + "DalviTo"), 100);
        long until = System.currentTimeMillis() + 500;
        StandIn.waitFor("a line", () -> System.currentTimeMillis() > until);
        bus.post2(new StatusChangeEvent(GameState.playing, GameState.releasing));

        // The status code keeps its debug message as URL-encoded Base64 of UTF-8 text; undoing
        // both layers gives the line that ends with the delay and loss.
        String sent = new String(Base64.decode(URLDecoder.decode(StreamStatusCode.CODE_DELAY_LOSS_REPORT.mReportCodeDebugMsg, "UTF-8"), 0), "UTF-8");
        assertTrue(sent, sent.endsWith(" 延迟: 42ms , 丢包率: 3%"));
        // The report reaches the back end inside a /v1/logger upload whose body names
        // Code=3200006.
        StandIn.waitFor("the report in the log upload", () -> backend.received("/v1/logger").stream()
                .anyMatch(r -> r.body.contains("Code=3200006")));
    }
}
