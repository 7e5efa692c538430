package app.gameflow;

import app.core.platform.hardware.audio.AudioStatusManager;
import app.debug.log.AppLogger;
import app.event.EventBus;
import app.event.StatusChangeEvent;
import app.launch.area.AreaApplier;
import app.launch.area.AreaLaunchHandler;
import app.launch.area.PlayingState;
import app.launch.area.PrepareAreaState;
import app.launch.area.ReallocState;
import app.launch.area.ReportState;
import app.launch.area.ResourcePrepareState;
import app.launch.area.StartGsmState;
import app.launch.area.StreamMonitorState;
import app.launch.area.VPadAllocState;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The launch state machine: one state object per GameState, switched by the states themselves, by
 * SdkManager's events and by exit codes. Each change is posted as a StatusChangeEvent, and every
 * state entered since init is kept for hasStatus.
 */
public class PlaybackManager {
    private static final String logTag = "PlaybackManager";
    private static PlaybackManager instance;
    private final Map<GameState, Class<? extends BaseApplyState>> states = new EnumMap<>(GameState.class);
    /**
     * Only ever grows, so hasStatus is reset only by a new instance.
     */
    private final Set<GameState> history = EnumSet.noneOf(GameState.class);
    private GameState status = GameState.none;
    private BaseApplyState current;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /**
     * Drops the machine and its tick; the current state is not stopped, since the caller (the
     * teardown) has already stopped every part it drives.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            AppLogger.writeLog(3, logTag, "API-> releaseInstance,state:" + instance.status);
            // The timer's callback holds the old machine, so it must be removed or it keeps
            // ticking that machine's state.
            TimeoutManager.getInstance().removeTimer(TimeoutConstants.timerIdGameFlow);
            instance = null;
        }
    }

    PlaybackManager() {
        registerStates();
    }

    /**
     * The state class of each GameState. A GameState without one is still entered and recorded,
     * it just runs no code of its own.
     */
    private void registerStates() {
        register(GameState.init, ResourcePrepareState.class);
        register(GameState.prepareArea, AreaApplier.class);
        register(GameState.rePrepareArea, PrepareAreaState.class);
        register(GameState.allocResource, AreaLaunchHandler.class);
        register(GameState.waitingStartGame, StartGsmState.class);
        register(GameState.startGsmAndLs, StreamMonitorState.class);
        register(GameState.reEnterGame, ReallocState.class);
        register(GameState.playing, PlayingState.class);
        register(GameState.releasing, ReportState.class);
        register(GameState.directScanCode, VPadAllocState.class);
    }

    public void register(GameState state, Class<? extends BaseApplyState> stateClass) {
        states.put(state, stateClass);
    }

    /**
     * Enters init and starts the tick that drives the current state's onTick.
     */
    public void onInit() {
        switchTo(GameState.init);
        // The callback is bound to this instance; only releaseInstance's removeTimer stops it.
        TimeoutManager.getInstance().addTimer(TimeoutConstants.timerIdGameFlow,
                TimeoutConstants.timerGameFlowIntervalMillis, -1, new TimeoutCallback() {
                    @Override
                    public void onTimeout(String key, long timeout) {
                        tick();
                    }
                });
    }

    /**
     * Shares the lock with switchTo, so a tick never runs during a switch or on a state already
     * stopped.
     */
    private synchronized void tick() {
        if (current != null) {
            current.onTick(System.currentTimeMillis());
        }
    }

    public void switchTo(GameState next) {
        switchTo(next, null);
    }

    /**
     * Stops the current state, records the new one, posts the change, then creates and starts the
     * new state with the given params. A state may switch again from its own onCreate or onStart.
     */
    public synchronized void switchTo(GameState next, LinkedHashMap<String, Object> params) {
        GameState from = status;
        AppLogger.writeLog(9, logTag, "switch state " + from + " -> " + next);
        if (current != null) {
            current.onStop();
            // A cleared manager turns later switchTo calls from the old state into no-ops.
            current.manager = null;
            current = null;
        }
        status = next;
        // Recorded even when the state has no class, so hasStatus still sees it.
        history.add(next);
        BaseApplyState state = createState(next);
        if (state != null) {
            state.manager = this;
            state.state = next;
            state.params = params;
            current = state;
        }
        // Posted under this lock, and greenrobot delivers on the posting thread, so subscribers
        // run inside the switch and should not block.
        EventBus.getInstance().post2(new StatusChangeEvent(from, next));
        AudioStatusManager.getInstance().refresh();
        // A subscriber to the change event may already have switched again; then this state is
        // neither created nor started.
        if (state != null && current == state) {
            state.onCreate();
        }
        // onCreate may itself switch away; then onStart is skipped.
        if (state != null && current == state) {
            state.onStart();
        }
    }

    synchronized void switchFrom(BaseApplyState from, GameState next, LinkedHashMap<String, Object> params) {
        // An identity compare, so a stale object of the same GameState is still refused.
        if (from != current) {
            AppLogger.writeLog(6, logTag, "drop switch to " + next + " from a stopped state " + from.getTag());
            return;
        }
        switchTo(next, params);
    }

    private BaseApplyState createState(GameState state) {
        Class<? extends BaseApplyState> stateClass = states.get(state);
        if (stateClass == null) {
            return null;
        }
        try {
            // Each state class needs a no-argument constructor; without one this throws after the
            // old state is stopped and the new status recorded.
            return stateClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create state " + state, e);
        }
    }

    public synchronized GameState getStatus() {
        return status;
    }

    public synchronized boolean isStatus(GameState state) {
        return status == state;
    }

    /**
     * True once the state has been entered since init, whether or not it is still current.
     */
    public synchronized boolean hasStatus(GameState state) {
        return history.contains(state);
    }

    public boolean isPlaying() {
        return isStatus(GameState.playing);
    }

    public boolean isReleasing() {
        return isStatus(GameState.releasing);
    }
}
