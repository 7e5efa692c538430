package telemetry.timing;

import app.video.stats.TimeUtil;
import e.c.b.packet.PacketCreator;
import player.control.PlayerController;

/**
 * Round-trip probes for the quality reports: a time-sync packet every interval while a flush
 * drives sendIfDue(); the host echoes it and PacketParser hands the echo back here.
 */
public class RttSender {

    public interface RttSenderListener {
        void onTimeout();

        void onSend(long now);

        void onDelay(long now, int delayMs);
    }

    private static final RttSender instance = new RttSender();

    private int intervalMs;
    private int timeoutMs;
    private RttSenderListener listener;
    private long lastSendMs;
    /** Send time of the probe still waiting for its echo, 0 when none is. */
    private long pendingSendMs;

    public static RttSender getInstance() {
        return instance;
    }

    public synchronized void start(int intervalMs, int timeoutMs, RttSenderListener listener) {
        this.intervalMs = intervalMs;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        lastSendMs = 0;
        pendingSendMs = 0;
    }

    public synchronized void stop() {
        listener = null;
        pendingSendMs = 0;
    }

    public synchronized void sendIfDue() {
        if (listener == null) {
            return;
        }
        long now = TimeUtil.getCurrentTime();
        // A probe unanswered for timeoutMs is dropped before the next one goes out, so its late
        // echo no longer matches.
        if (pendingSendMs != 0 && now - pendingSendMs >= timeoutMs) {
            pendingSendMs = 0;
            listener.onTimeout();
        }
        // lastSendMs is 0 after start, so the first flush sends at once.
        if (now - lastSendMs < intervalMs) {
            return;
        }
        lastSendMs = now;
        pendingSendMs = now;
        PlayerController.getInstance().getSender().sendRaw(PacketCreator.createTimestampPacket(now));
        listener.onSend(now);
    }

    /** An echo of another probe than the pending one (or one already timed out) is ignored. */
    public synchronized void onRttReceived(long sendTime, long now, int seq) {
        // An echo is matched only by its send time against the single pending probe.
        if (listener == null || pendingSendMs == 0 || sendTime != pendingSendMs) {
            return;
        }
        pendingSendMs = 0;
        // The delay is now minus the send time: a probe sent at 1000 and echoed at 1045 gives 45.
        listener.onDelay(now, (int) (now - sendTime));
    }
}
