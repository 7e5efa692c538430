package internal.cloud.play.monitor.ping;

import app.ping.callback.PingCallback;

/**
 * Keeps the play view that watches the connection while a game streams.
 */
public class PingManager {
    private static final PingManager instance = new PingManager();
    private PingCallback callback;

    public static PingManager getInstance() {
        return instance;
    }

    public void register(PingCallback callback) {
        // Only one callback is kept; a later register replaces the earlier one.
        this.callback = callback;
    }

    public void unregister() {
        // Clears whichever callback is held, not only the caller's.
        callback = null;
    }
}
