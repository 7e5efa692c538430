package telemetry.timing;

/**
 * A period timer driven by tick(): each tick checks whether the period has passed since the start
 * or the last trigger. The listener gets the milliseconds the ended period lasted.
 */
public class PeriodTrigger {

    public interface PeriodTriggerListener {
        void onTriggered(long elapsedMs);

        void onStopped(long elapsedMs);
    }

    private int periodMs;
    private PeriodTriggerListener listener;
    private boolean repeat;
    private boolean running;
    private long periodStartMs;

    /** With repeat false the trigger fires once and then stays quiet. */
    public synchronized void start(int periodMs, PeriodTriggerListener listener, boolean repeat) {
        this.periodMs = periodMs;
        this.listener = listener;
        this.repeat = repeat;
        this.periodStartMs = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        PeriodTriggerListener stopped;
        long elapsed;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            stopped = listener;
            elapsed = System.currentTimeMillis() - periodStartMs;
        }
        // The listener runs outside the lock, so a slow listener does not hold up tick or start on
        // other threads.
        stopped.onStopped(elapsed);
    }

    public void tick() {
        PeriodTriggerListener triggered;
        long elapsed;
        synchronized (this) {
            long now = System.currentTimeMillis();
            elapsed = now - periodStartMs;
            // Stays quiet after stop and after a one-shot trigger has fired.
            if (!running || elapsed < periodMs) {
                return;
            }
            // The next period starts at this tick, not at the due time. A late tick pushes later
            // triggers back, and elapsed can exceed periodMs.
            periodStartMs = now;
            // A one-shot trigger stops here, so a later stop() does not call onStopped.
            running = repeat;
            triggered = listener;
        }
        triggered.onTriggered(elapsed);
    }
}
