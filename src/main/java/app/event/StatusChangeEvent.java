package app.event;

import app.gameflow.GameState;

/**
 * The launch flow moved from one state to another.
 */
public class StatusChangeEvent {
    /**
     * fromState is none on a fresh machine's first switch, to init.
     */
    public GameState fromState;
    public GameState toState;

    public StatusChangeEvent(GameState fromState, GameState toState) {
        this.fromState = fromState;
        this.toState = toState;
    }
}
