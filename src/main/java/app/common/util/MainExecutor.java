package app.common.util;

import java.util.concurrent.Executor;

import app.net.AppExecutors;

/**
 * Runs UI work on the main thread.
 */
public final class MainExecutor {

    /**
     * Hands back the shared main-thread executor; no new one is made.
     */
    public static Executor get() {
        return AppExecutors.getMainThread();
    }
}
