/*
 * Lazily builds and hands out shared executors: a pool for disk work, a pool for network work that
 * can keep adding threads, and one that runs tasks on the main thread. Each getter is synchronized
 * on the class, so the first call creates the instance and every later call returns that same one.
 * Both pools let even their core threads exit after 15 idle seconds, and both getters log the
 * pool's state on every call.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import app.debug.log.AppLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {

    private static Executor diskExecutor;
    private static AtomicBoolean diskInitialized = new AtomicBoolean(false);

    private static Executor networkExecutor = null;
    private static AtomicBoolean networkInitialized = new AtomicBoolean(false);

    private static MainThreadExecutor mainThread;

    /**
     * Twice the processor count plus one; with 4 processors this is 9.
     */
    private static final int maxPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * Processors minus one, clamped to the range 2 to 4; with 8 processors min(7, 4) gives 4, and
     * with 2 processors max(2, 1) gives 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));

    /**
     * The first caller builds the pool; callers are serialised, so none sees it half made.
     */
    public synchronized static Executor getDiskIO() {

        if (diskInitialized.compareAndSet(false, true)) {
            // Tasks beyond the core threads wait in a queue of 64; extra threads up to maxPoolSize
            // start only once that queue is full, and past that ThreadPoolExecutor's default
            // policy rejects the task with RejectedExecutionException.
            diskExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 15L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(64),
                    new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            // Each pool numbers its threads from 1, so the first disk thread is
                            // "Disk IO #1".
                            return new Thread(r, "Disk IO #" + threadNumber.getAndIncrement());
                        }
                    });
            ((ThreadPoolExecutor) diskExecutor).allowCoreThreadTimeOut(true);
        }

        // The pool's toString includes its thread and task counts, so every call logs the current
        // load.
        if (diskExecutor != null) {
            AppLogger.writeLog(3, "AppExecutors", diskExecutor.toString());
        }

        return diskExecutor;
    }

    public synchronized static MainThreadExecutor getMainThread() {
        if (mainThread == null) {
            mainThread = new MainThreadExecutor();
        }
        return mainThread;
    }

    public synchronized static Executor getNetworkIO() {
        if (networkInitialized.compareAndSet(false, true)) {
            // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or
            // starts a new one; with Integer.MAX_VALUE as the maximum, the thread count has no
            // practical bound.
            networkExecutor =
                    new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 15L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new ThreadFactory() {
                                private final AtomicInteger threadNumber = new AtomicInteger(1);

                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "NetWork IO #" + threadNumber.getAndIncrement());
                                }
                            });
            ((ThreadPoolExecutor) networkExecutor).allowCoreThreadTimeOut(true);
        }

        if (networkExecutor != null) {
            AppLogger.writeLog(3, "AppExecutors", networkExecutor.toString());
        }

        return networkExecutor;
    }

    /**
     * Runs the task inline when already on the main thread, so such a task can run ahead of tasks
     * posted earlier; from any other thread it is posted to the main looper's Handler.
     */
    public static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    }

}
