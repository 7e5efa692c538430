package app.stream;

import static app.net.StandIn.idle;
import static app.net.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.platform.hardware.audio.AudioStatusManager;
import app.datacenter.DataCenter;
import app.datacenter.StreamStats;
import app.debug.DebugFlags;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.net.StandIn;
import app.sdk.SdkManager;
import app.stream.api2.StreamFacade;
import backend.BackendServer;
import backend.StreamHost;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.Orientation;
import net.obmebex.QualityReportDataCenter;
import net.obmebex.QualityReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import player.control.PlayerController;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A launched session on each stream protocol, through SdkManager as the presenter drives it, against the stand-in
 * back end and the engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamSessionTest {
    BackendServer backend;
    /**
     * Filled by the session's listener and polled by waitFor, hence the synchronized list.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        backend.trustInJvm();
        // play() starts the session with this same key and secret, so the two must match.
        backend.writeConfig(RuntimeEnvironment.getApplication().getFilesDir(), "test-access-key", "test-access-secret");
        StandIn.addHardwareAvcDecoder();
    }

    @After
    public void tearDown() throws Exception {
        // Releasing and idling first lets the teardown it posts run while the back end is still
        // up.
        SdkManager.getInstance().release();
        idle();
        backend.stop();
    }

    void play(int protocol) throws Exception {
        // The three protocol tests differ only in this number.
        backend.streamProtocol(protocol);
        StandIn.startSession("test-access-key", "test-access-secret", heard);
        // The view is attached only after the session has reported ready.
        waitFor("onReady", () -> heard.contains("ready"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightPlayView view = new LightPlayView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        SdkManager.getInstance().attachView(view, activity);
        // Status 2040 with 1700002 is the notice these tests take as the stream running, and the
        // playback state must agree.
        waitFor("status 2040", () -> heard.contains("status 2040 1700002"));
        assertTrue(PlaybackManager.getInstance().isStatus(GameState.playing));
    }

    /** A mouse move, a key and a touch through the InputSender, as the host decodes them. */
    void sendInputAndCheckItArrives() throws Exception {
        StreamHost host = StreamHost.get();
        // Cleared first, so the packets looked up below can only be this method's.
        host.clear();
        PlayerController.InputSender sender = PlayerController.getInstance().getSender();
        sender.sendSticks((short) 12, (short) -7);
        sender.sendButtonFlags((short) 0x41, (byte) 3, (byte) 0);
        sender.sendTriggersAndSticks((byte) 1, (byte) 0, (short) 300, (short) 200);
        // Three sends give at least three packets, and packet() then picks each one by subtype,
        // whatever their order.
        waitFor("the input at the host", () -> host.received().size() >= 3);
        ByteBuffer move = packet(host, 8).payload();
        // Subtype 8 carries the two stick shorts, 12 and -7, at offsets 4 and 6.
        assertEquals(12, move.getShort(4));
        assertEquals(-7, move.getShort(6));
        // Subtype 10 carries the byte argument 3 as its first payload byte.
        assertEquals(3, packet(host, 10).payload[0]);
        ByteBuffer touch = packet(host, 35).payload();
        // Subtype 35 carries 300 and 200 at offsets 4 and 6.
        assertEquals(300, touch.getShort(4));
        assertEquals(200, touch.getShort(6));
    }

    static StreamHost.Packet packet(StreamHost host, int subtype) {
        for (StreamHost.Packet p : host.received()) {
            // Returns the first packet of type 0x0206 with that subtype; on failure, the message
            // lists everything received.
            if (p.type == 0x0206 && p.subtype == subtype) {
                return p;
            }
        }
        throw new AssertionError("no packet " + subtype + " in " + host.received());
    }

    @Test
    public void protocol1ReachesPlayingAndTakesInputOnTheControlChannel() throws Exception {
        play(1);
        sendInputAndCheckItArrives();
    }

    @Test
    public void protocol2ReachesPlayingAndTakesInputThroughTheBridge() throws Exception {
        play(2);
        sendInputAndCheckItArrives();
    }

    @Test
    public void protocol3ReachesPlayingAndTakesInputThroughTheLiteEngine() throws Exception {
        play(3);
        sendInputAndCheckItArrives();
    }

    @Test
    public void hostNoticesReachRotationCursorImeAndVibrator() throws Exception {
        play(2);
        // Vibration is switched on before the rumble, and the four host notices go out back to
        // back without waiting on one another.
        SdkManager.getInstance().setVibrate(true);
        StreamHost host = StreamHost.get();
        host.rotate(1);
        host.cursor(true);
        host.ime(1);
        host.rumble(0, 0x8000, 0);
        ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        // The toast and the vibration arrive asynchronously, so both are awaited before any
        // assertion.
        waitFor("the notices", () -> ShadowToast.getTextOfLatestToast() != null && vibrator.isVibrating());
        // Rotation 1 maps to portrait, the cursor notice sets hideLocalCursor, ime 1 gives the
        // toast, and the 0x8000 rumble gives a 500 ms vibration.
        assertEquals(Orientation.PORTRAIT, DataCenter.getInstance().getStreamData().orientation);
        assertTrue(DataCenter.getInstance().getAppData().hideLocalCursor);
        assertEquals("当前是中文输入法", ShadowToast.getTextOfLatestToast());
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void engineStatsReachTheCollectorAndTheStreamInfo() throws Exception {
        play(1);
        waitFor("the engine's stats", () -> {
            // the stream monitor's tick runs on the clock that the main looper advances
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DataCenter.getInstance().getStreamData().renderFps > 0;
        });
        // getOption returns the stream info as a map of strings, and its resolution must equal the
        // host's frame size.
        HashMap<String, String> info = (HashMap<String, String>) SdkManager.getInstance()
                .getOption("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
        assertEquals(StreamHost.WIDTH + "x" + StreamHost.HEIGHT, info.get("screen_resolution"));
        assertTrue(Integer.parseInt(info.get("FPS")) > 0);
    }

    @Test
    public void aDroppedConnectionIsReportedAndReconnected() throws Exception {
        play(2);
        // Launches are counted before the drop, so the wait below needs a new one.
        int launches = backend.received("/launch").size();
        StreamHost.get().drop();
        // The reconnect counts as done once a new launch was requested and the host has exactly
        // one open session again.
        waitFor("the reconnect", () -> backend.received("/launch").size() > launches
                && StreamHost.get().openSessions() == 1);
        // The drop must also have been reported under CODE_STREAM_TERMINATE_ALL.
        assertTrue(ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_STREAM_TERMINATE_ALL));
    }

    @Test
    public void aManualResumeRefusedOfflineLeavesTheNextOneFree() throws Exception {
        play(2);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, setActive(true) refuses and returns false.
        assertFalse(PlayerController.getInstance().setActive(true));
        shadowOf(network).setActiveNetworkInfo(online);
        int launches = backend.received("/launch").size();
        // Back online, the next resume must be accepted and reach the back end as a new launch, so
        // the refused attempt left nothing blocking it.
        assertTrue(PlayerController.getInstance().setActive(true));
        waitFor("the resumed launch", () -> backend.received("/launch").size() > launches);
    }

    /** The session's quality reports: their config fetched from the stand-in, then both reports when it ends. */
    @Test
    public void qualityReportsReachTheStandInWithWhatTheCollectorsGathered() throws Exception {
        // The report config's host is written in the code; the device's proxy setting brings it to the stand-in.
        backend.proxyInJvm();
        play(1);
        // The config that init fetched is checked once, on arrival, against the uuid and IP known then; that reply
        // races the apply's, so the session's reports may be off. Fetch it again now that both are known, and start
        // the reports as PlayingState does.
        QualityReportManager.getInstance().init();
        // Two fetches in all, the one at launch and this one; the config must also have the system
        // enabled before start().
        waitFor("the config fetched again", () -> backend.received("/v1/config/groove/29/config_release").size() == 2
                && QualityReportDataCenter.getInstance().getConfig().isEnabledSystem());
        QualityReportManager.getInstance().start();
        // About 2.5 s of wall time lets the collectors take samples, and waitFor polls until the
        // deadline passes.
        long until = System.currentTimeMillis() + 2500;
        waitFor("samples", () -> System.currentTimeMillis() > until);
        // Releasing the SDK ends the session, and the test then waits for both reports.
        SdkManager.getInstance().release();
        waitFor("both reports", () -> !backend.received("/v1/quality/platform").isEmpty()
                && !backend.received("/v1/quality/detail").isEmpty());

        // Each report carries its own event id, and its content must hold figures the collectors
        // gathered, such as frames and RTT sends.
        assertEquals(2, backend.received("/v1/config/groove/29/config_release").size());
        JSONObject platform = new JSONObject(backend.received("/v1/quality/platform").get(0).body);
        assertEquals(4800000, platform.getInt("event_id"));
        assertTrue(platform.toString(), platform.getJSONObject("content").getInt("fps_total") > 0);
        assertTrue(platform.getJSONObject("content").getInt("rtt_send_count") > 0);
        JSONObject detail = new JSONObject(backend.received("/v1/quality/detail").get(0).body);
        assertEquals(4800001, detail.getInt("event_id"));
        assertTrue(detail.getJSONObject("content").getJSONArray("fps_render").length() > 0);
    }

    /** The ping monitor that the launch starts pings the access server and keeps the round's figures. */
    @Test
    public void thePingMonitorFillsThePingStats() throws Exception {
        play(2);
        StreamStats stats = DataCenter.getInstance().getStreamData();
        // pingMinTime turns positive once a round has finished.
        waitFor("a round of pings", () -> stats.pingMinTime > 0);
        assertEquals(0, stats.pingPacketsLost);
        assertTrue(stats.pingMaxTime >= stats.pingMinTime);
    }

    /** Whether audio may play follows the app going to the background and back, and muting. */
    @Test
    public void audioFollowsPauseResumeAndMute() throws Exception {
        play(1);
        List<Boolean> enabled = new CopyOnWriteArrayList<>();
        // The listener records each enable or disable in order, and the copy-on-write list accepts
        // appends from any thread.
        AudioStatusManager.getInstance().setListener(enabled::add);
        SdkManager.getInstance().reset();
        // Each idle lets the previous call's change land before the next call, so the three values
        // arrive in call order: reset, pause, mute.
        idle();
        SdkManager.getInstance().pause();
        idle();
        StreamFacade.getInstance().setAudioEnabled(false);
        idle();
        assertEquals(Arrays.asList(false, true, false), enabled);
    }

    /** The debug broadcasts switch the local log and the stream-info overlay. */
    @Test
    public void debugBroadcastsSwitchTheLocalLogAndTheStreamInfo() throws Exception {
        play(2);
        Context app = RuntimeEnvironment.getApplication();
        LightPlayView view = DataCenter.getInstance().getInputState().playView;
        // The overlay's text view is found by its tag under the play view's root.
        TextView info = view.getRootView().findViewWithTag("streamInfoText");
        app.sendBroadcast(new Intent("android.lightplay.writeToLocalLog_open"));
        idle();
        // Without DUMP the broadcast has no effect, and the log stays off.
        assertFalse("a sender without DUMP", DebugFlags.showLogs);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP); // as adb's shell holds it
        app.sendBroadcast(new Intent("android.lightplay.writeToLocalLog_open"));
        app.sendBroadcast(new Intent("android.lightplay.showStreamInfo_open"));
        // The overlay's text gains "IP:" once it has stream figures.
        waitFor("the stream info", () -> info.getText().toString().contains("IP:"));
        assertTrue(DebugFlags.showLogs);
        assertTrue(view.isStreamInfoVisible());

        app.sendBroadcast(new Intent("android.lightplay.writeToLocalLog_close"));
        app.sendBroadcast(new Intent("android.lightplay.showStreamInfo_close"));
        // The two close broadcasts switch both off again.
        idle();
        assertFalse(DebugFlags.showLogs);
        assertFalse(view.isStreamInfoVisible());
    }
}
