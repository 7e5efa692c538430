package app.gameflow;

import java.util.LinkedHashMap;

/**
 * One state of the launch flow. PlaybackManager makes a fresh instance on each entry and calls
 * onCreate and onStart, then onTick every 100 ms while it is current, and onStop when it leaves.
 */
public abstract class BaseApplyState {
    /**
     * Set on entry and cleared on leave; null means this state is no longer current.
     */
    PlaybackManager manager;
    GameState state;
    LinkedHashMap<String, Object> params;

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onTick(long time);

    public void switchTo(GameState next) {
        switchTo(next, null);
    }

    /**
     * Only the current state hands over; a call from a state that has already left is dropped.
     */
    public void switchTo(GameState next, LinkedHashMap<String, Object> params) {
        if (manager != null) {
            manager.switchFrom(this, next, params);
        }
    }

    public Object getParam(String key) {
        // Null when no params were passed or the key is absent.
        return params == null ? null : params.get(key);
    }

    public String getTag() {
        return "GameStatus_" + state;
    }
}
