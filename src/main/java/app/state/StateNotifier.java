package app.state;

import app.datacenter.DataCenter;
import app.datacenter.InputState;
import app.debug.log.AppLogger;

/**
 * Records each change of the input link's state (connected, streaming) in the log.
 */
public class StateNotifier {
    private static StateNotifier instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized StateNotifier getInstance() {
        if (instance == null) {
            instance = new StateNotifier();
        }
        return instance;
    }

    public void notifyChanged() {
        InputState state = DataCenter.getInstance().getInputState();
        // This logs the state as it is at call time, so callers must update it first.
        AppLogger.writeLog(9, "InputState", "connected:" + state.isConnected() + ",streaming:" + state.isStreaming());
    }
}
