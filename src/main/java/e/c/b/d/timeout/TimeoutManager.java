/*
 * Runs keyed countdown timers from one shared java.util.Timer whose ticks are posted to the
 * Android main looper, so every elapsed-time update and every tick-driven callback runs on the
 * main thread. addTimer stores an entry and starts the ticker on first use; each tick measures the
 * wall-clock time since the previous tick, adds it to each counting entry, and fires entries that
 * reached their period, then removes or rearms them. The entry map is the shared state, and every
 * public instance method and the tick body synchronize on the manager. clearTimers stops the
 * ticker and drops all entries; the next addTimer starts a fresh one.
 */
package e.c.b.d.timeout;

import android.os.Handler;
import android.os.Looper;

import app.debug.log.AppLogger;
import app.datacenter.DataCenter;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TimeoutManager {
    private static TimeoutManager instance;
    String tag;
    private ConcurrentHashMap<String, TimeoutEntry> entries;
    private long tickIntervalMillis; // 定时器刷新频率（毫秒）
    private long lastTickMillis; // 上次定时器执行时间（毫秒）
    private Timer timer;
    private TimerTask timerTask;
    private boolean running;


    public TimeoutManager() {
        tag = "TimeoutManager";
        tickIntervalMillis = 100;
        lastTickMillis = 0;
        running = false;
        entries = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

    /**
     * Lazily created under the class lock; the constructor is public, so separate instances with
     * their own ticker and map can also exist.
     */
    public static TimeoutManager getInstance() {
        synchronized (TimeoutManager.class) {
            if (instance == null) {
                instance = new TimeoutManager();
            }
        }
        return instance;
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                public void run() {
                    // Timer runs this on its own background thread; posting hands the tick to the
                    // main thread, so advanceTimers and every listener run there.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            long currentMillis = System.currentTimeMillis();
                            // Measured from the wall clock rather than assumed to be
                            // tickIntervalMillis: if the main thread delays a post so 250 ms pass,
                            // every counting entry gains 250, not 100.
                            long elapseMillis = currentMillis - lastTickMillis;
                            advanceTimers(elapseMillis);
                            lastTickMillis = currentMillis;
                        }
                    });
                }
            };
        }

        if (timer != null && timerTask != null) {
            running = true;
            // Set just before scheduling so the first tick, which runs at delay 0, adds only a few
            // milliseconds instead of the time since the epoch.
            lastTickMillis = System.currentTimeMillis();
            timer.schedule(timerTask, 0, tickIntervalMillis);
        }
    }

    // 清除所有定时器
    public synchronized void clearTimers() {
        AppLogger.writeLog(9, tag, "clean timers");
        // Both are nulled after cancel because a cancelled TimerTask cannot be scheduled again and
        // a cancelled Timer rejects new tasks; startTimer then builds fresh ones on the next
        // addTimer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (entries != null) {
            entries.clear();
        }
        running = false;
    }

    /**
     * Called once per tick on the main thread with the milliseconds since the last tick.
     * ConcurrentHashMap's weakly consistent iterator lets the loop remove entries, and lets
     * callbacks add or remove timers, without ConcurrentModificationException; callbacks run while
     * this method holds the lock, so their own calls into the manager re-enter on the same thread.
     */
    private synchronized void advanceTimers(long elapseMillis) {
        if (entries != null) {
            for (Iterator<TimeoutEntry> iterator = entries.values().iterator(); iterator.hasNext(); ) {
                TimeoutEntry entry = iterator.next();
                TimeoutCallback listener = null;
                if (entry != null) {
                    // 暂停的定时事件在宿主处于后台时不计数
                    boolean continueCount = !entry.paused || !DataCenter.getInstance().getHostData().isInBackground();
                    if (continueCount) {
                        entry.elapsedMillis += elapseMillis;
                    }

                    if (entry.elapsedMillis >= entry.timeoutMillis) {

                        listener = entry.listener;
                        // Repeat counts work out as: 0 or 1 fires once and is removed, n above 1
                        // fires n times, and a negative value is never decremented and never
                        // reaches 0, so it repeats until removed.
                        if (entry.repeatCount > 0) {
                            entry.repeatCount -= 1;
                        }

                        if (entry.repeatCount == 0) {
                            iterator.remove();
                        } else {
                            // Rearming resets to 0 rather than subtracting the period, so any
                            // overshoot is dropped: with period 1000 and elapsed 1080, the next
                            // firing needs a full 1000 again.
                            entry.resetElapsed();
                        }
                        // The listener runs after the entry was removed or rearmed, so a callback
                        // that calls addTimer with the same key is not undone by this loop's
                        // remove or reset.
                        if (listener != null) {
                            listener.onTimeout(entry.key, entry.timeoutMillis);
                        }
                    }

                }
            }
        }
    }

    /**
     * Changes only the period; elapsed time, repeats and the pause flag are kept, and an unknown
     * key is ignored.
     */
    public synchronized void updateTimeout(String key, long timeout) {
        if (entries != null && entries.containsKey(key)) {
            TimeoutEntry entry = entries.get(key);
            entry.setTimeoutMillis(timeout);
        }
    }

    /**
     * Replaces any entry with the same key by a new one with elapsed 0 and paused cleared. With
     * immediate set, the listener is called right away on the caller's thread, before the entry
     * exists, and again each time the period elapses.
     */
    public synchronized void addTimer(String key, long timeoutMillis, int repeatCount, TimeoutCallback listener, boolean immediate) {
        if (immediate) {
            listener.onTimeout(key, timeoutMillis);
        }
        // The ticker starts lazily with the first timer and keeps running after the map empties,
        // until clearTimers stops it.
        if (!running) {
            startTimer();
        }
        TimeoutEntry entry = new TimeoutEntry(key, timeoutMillis, repeatCount, listener);
        if (entries.containsKey(key)) {
            entries.replace(key, entry);
        } else {
            entries.put(key, entry);
        }
    }

    public synchronized void addTimer(String key, long timeoutMillis, int repeatCount, TimeoutCallback listener) {
        addTimer(key, timeoutMillis, repeatCount, listener, false);
    }

    // 添加新的定时事件
    public synchronized void addTimer(String key, long timeoutMillis, TimeoutCallback listener) {
        // Repeat count 0 makes this a one-shot timer: it fires once and is removed.
        addTimer(key, timeoutMillis, 0, listener);
    }

    // 检查定时事件是否存在
    public synchronized boolean hasTimer(String key) {
        return entries != null && entries.containsKey(key);
    }

    // 暂停定时事件
    public synchronized void pauseTimer(String key) {
        // A paused entry stops counting only while DataCenter reports the host in the background;
        // in the foreground it keeps counting.
        if (entries != null && entries.containsKey(key)) {
            TimeoutEntry entry = entries.get(key);
            entry.paused = true;
        }
    }

    public synchronized void removeTimer(String key) {
        // Null or empty keys return early; ConcurrentHashMap rejects null keys, so
        // containsKey(null) would throw.
        if (entries == null || key == null || key.length() <= 0) {
            return;
        }
        if (entries != null && entries.containsKey(key)) {
            entries.remove(key);
        }
    }

}
