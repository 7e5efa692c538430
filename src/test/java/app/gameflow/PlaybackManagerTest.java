/*
 * Tests the PlaybackManager state machine with one recording state class registered for init and
 * prepareArea. It checks the order of lifecycle calls and the StatusChangeEvent posted for each
 * switch. It also checks a switch made from a state's own onStart, that switchTo on an already
 * stopped state has no effect, and that ticks reach the current state through the main looper.
 */
package app.gameflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.EventBus;
import app.event.StatusChangeEvent;
import e.c.b.d.timeout.TimeoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    /**
     * Static because the manager builds the states itself from the registered class; setUp clears
     * it before each test.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Records its calls; the init state hands over to prepareArea from onStart when asked to.
     */
    public static class RecordingState extends BaseApplyState {
        static boolean switchOnStart;
        /**
         * The most recently created state, kept so a test can still call it after the manager has
         * moved on.
         */
        static BaseApplyState last;

        @Override
        public void onCreate() {
            last = this;
            calls.add(getTag() + ".onCreate");
        }

        @Override
        public void onStart() {
            calls.add(getTag() + ".onStart");
            // Only the init instance switches, so prepareArea's own onStart does not trigger
            // another switch.
            if (switchOnStart && state == GameState.init) {
                switchTo(GameState.prepareArea);
            }
        }

        @Override
        public void onStop() {
            calls.add(getTag() + ".onStop");
        }

        @Override
        public void onTick(long time) {
            calls.add(getTag() + ".onTick");
        }
    }

    public static class Changes {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(StatusChangeEvent event) {
            seen.add(event.fromState + "->" + event.toState);
        }
    }

    @Before
    public void setUp() {
        calls.clear();
        RecordingState.switchOnStart = false;
        // One class serves both states, and getTag tells them apart in the recorded calls, e.g.
        // GameStatus_init and GameStatus_prepareArea.
        PlaybackManager.getInstance().register(GameState.init, RecordingState.class);
        PlaybackManager.getInstance().register(GameState.prepareArea, RecordingState.class);
    }

    @After
    public void tearDown() {
        PlaybackManager.releaseInstance();
        EventBus.releaseInstance();
        TimeoutManager.getInstance().clearTimers();
    }

    @Test
    public void entersAndLeavesStatesInOrderAndPostsEachChange() {
        Changes changes = new Changes();
        EventBus.getInstance().register(StatusChangeEvent.class, changes);
        PlaybackManager manager = PlaybackManager.getInstance();

        manager.onInit();
        manager.switchTo(GameState.prepareArea);

        // init is stopped before prepareArea is created, so two states are never started at the
        // same time.
        assertEquals(List.of("GameStatus_init.onCreate", "GameStatus_init.onStart", "GameStatus_init.onStop",
                "GameStatus_prepareArea.onCreate", "GameStatus_prepareArea.onStart"), calls);
        assertEquals(List.of("none->init", "init->prepareArea"), changes.seen);
        assertTrue(manager.isStatus(GameState.prepareArea));
        assertTrue(manager.hasStatus(GameState.init));
        assertFalse(manager.hasStatus(GameState.allocResource));
    }

    @Test
    public void stateSwitchesFromItsOwnStartAndAStoppedStateCannotSwitch() {
        RecordingState.switchOnStart = true;
        PlaybackManager manager = PlaybackManager.getInstance();
        manager.onInit();
        // By the time onInit returns, init has already switched to prepareArea from its onStart,
        // so the last created state is prepareArea.
        BaseApplyState prepare = RecordingState.last;
        assertTrue(manager.isStatus(GameState.prepareArea));

        manager.switchTo(GameState.playing);
        prepare.switchTo(GameState.releasing);
        assertTrue(manager.isPlaying());
        // playing has no registered class in this test, so nothing is recorded for it and the last
        // call stays prepareArea's onStop: the late switchTo from the stopped state added nothing.
        assertEquals("GameStatus_prepareArea.onStop", calls.get(calls.size() - 1));
    }

    @Test
    public void tickReachesTheCurrentStateOnTheMainLooper() throws InterruptedException {
        PlaybackManager.getInstance().onInit();
        // Sleep so that a tick falls due, then drain the main looper, where the tick is delivered.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("GameStatus_init.onTick"));
    }
}
