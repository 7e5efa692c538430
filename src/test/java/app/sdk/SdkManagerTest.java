/*
 * Drives whole sessions through SdkManager under Robolectric against a local BackendServer.
 * StandIn.startSession registers listeners that append short strings such as "ready", "status a
 * b", "error a b" and "released a b" to heard. Each test waits for those strings, then checks
 * PlaybackManager's states and the requests the back end got, with queueApply and refuseApply
 * changing how the back end answers the apply.
 */
package app.sdk;

import static app.net.StandIn.idle;
import static app.net.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.net.StandIn;
import backend.BackendServer;
import com.draletro.play.api.LightPlayView;

import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session jobs through SdkManager, with the listeners the presenter registers, against the
 * stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    static final String KEY = "test-access-key";
    static final String SECRET = "test-access-secret";
    BackendServer backend;
    /**
     * Listener events as text, appended from whichever thread the SDK calls back on, hence the
     * synchronized list.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        backend.trustInJvm();
        Application app = RuntimeEnvironment.getApplication();
        // Written to the app's files dir before any session starts, so SdkManager finds a config
        // that names this back end and the test key.
        backend.writeConfig(app.getFilesDir(), KEY, SECRET);
    }

    @After
    public void tearDown() throws Exception {
        // The release runs first, then idle() lets its queued work finish before the reporter is
        // cleared below.
        SdkManager.getInstance().release();
        idle();
        // The teardown reports the launch failure after it has cleared the reporter.
        ErrorReporter.getInstance().clear();
        backend.stop();
    }

    /**
     * Starts a session with the test key and secret, its listeners writing into heard.
     */
    void start() {
        StandIn.startSession(KEY, SECRET, heard);
    }

    /**
     * hasStatus checks states the flow passed through, isStatus the current one: a plain start
     * passes prepareArea and allocResource, waits at waitingStartGame, applies once and sends an
     * endpoint request with query cmd=7.
     */
    @Test
    public void initAndPrepareApplyAndLaunchThenTellThePresenterItIsReady() throws Exception {
        start();
        waitFor("onReady", () -> heard.contains("ready"));

        PlaybackManager flow = PlaybackManager.getInstance();
        assertTrue(flow.hasStatus(GameState.prepareArea));
        assertTrue(flow.hasStatus(GameState.allocResource));
        assertTrue(flow.isStatus(GameState.waitingStartGame));
        assertEquals(1, backend.received("/v3/union/apply").size());
        assertTrue(backend.received("/v1/endpoint").stream().anyMatch(r -> "cmd=7".equals(r.query)));
    }

    /**
     * With queueApply(2) the session polls get_rank_info, applies twice and reports status 2002
     * with 700007 before onReady.
     */
    @Test
    public void queuedApplyPollsTheUnionQueueAndGoesOnWithTheQueueStatusShown() throws Exception {
        backend.queueApply(2);
        start();
        waitFor("onReady", () -> heard.contains("ready"));

        assertFalse(backend.received("/v1/uqueue/get_rank_info").isEmpty());
        assertEquals(2, backend.received("/v3/union/apply").size());
        assertTrue(heard.contains("status 2002 700007"));
    }

    /**
     * destroyAll(false, NONE) ends the first session without giving its area back; that session's
     * one apply and the second start's two make three, and the first union release posted carries
     * "type":1.
     */
    @Test
    public void applyWhileTheDevicesLastGameRunsKicksItOutAndAppliesAgain() throws Exception {
        start();
        waitFor("onReady", () -> heard.contains("ready"));
        // The session ends without giving its area back.
        SdkManager.getInstance().destroyAll(false, StreamStatusCode.NONE);
        heard.clear();

        start();
        waitFor("onReady", () -> heard.contains("ready"));
        assertEquals(3, backend.received("/v3/union/apply").size());
        assertTrue(backend.received("/v3/union/release").get(0).body.contains("\"type\":1"));
    }

    @Test
    public void refusedApplyReachesOnErrorWithItsMappedCodeAndEndsTheSession() throws Exception {
        // The refusal code comes back unchanged, paired with 1010, in both onError and the release
        // callback, and onReady never fires.
        backend.refuseApply(3400033);
        start();
        waitFor("onError", () -> heard.contains("error 1010 3400033"));

        waitFor("released", () -> heard.contains("released 1010 3400033"));
        assertFalse(heard.contains("ready"));
    }

    /**
     * The view sits in a real activity layout before attachView; once playing, release posts both
     * the LS /cancel and the union release, reports released 0 0 and returns the flow to none.
     */
    @Test
    public void startedPlayReachesPlayingAndReleasePostsTheUnionReleaseAndTheLsCancel() throws Exception {
        start();
        waitFor("onReady", () -> heard.contains("ready"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightPlayView view = new LightPlayView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        SdkManager.getInstance().attachView(view, activity);
        waitFor("playing", () -> PlaybackManager.getInstance().isPlaying());
        waitFor("status 2040", () -> heard.contains("status 2040 1700002"));

        SdkManager.getInstance().release();
        waitFor("LS cancel", () -> !backend.received("/cancel").isEmpty());
        waitFor("union release", () -> !backend.received("/v3/union/release").isEmpty());
        assertTrue(heard.contains("released 0 0"));
        assertTrue(PlaybackManager.getInstance().isStatus(GameState.none));
    }
}
