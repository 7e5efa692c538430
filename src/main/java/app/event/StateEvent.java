package app.event;

/**
 * Asks the launch flow to move on: prepare the game, start playing, or start the direct
 * scan-code connection.
 */
public class StateEvent {
    public enum Stage {
        PREPARE,
        STARTPLAY,
        STARTDIRECTCONNECT
    }

    /**
     * One event asks for exactly one stage.
     */
    public Stage state;

    public StateEvent(Stage state) {
        this.state = state;
    }
}
