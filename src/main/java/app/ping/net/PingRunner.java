package app.ping.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Pings one address a given number of times, one after the other on the calling thread: each
 * ping's result goes to the listener, then the round's totals.
 */
public class PingRunner {
    public interface Listener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private final PingOptions options = new PingOptions();
    private int times = 1;

    private PingRunner(String address) {
        this.address = address;
    }

    public static PingRunner forAddress(String address) {
        return new PingRunner(address);
    }

    public void setTimeoutMillis(int timeoutMillis) {
        options.setTimeout(timeoutMillis);
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * A ping that errs or gets no answer counts as lost; min and max stay 0 when none came back.
     */
    public void start(Listener listener) {
        InetAddress ia;
        try {
            // Resolving the name may block on DNS. On failure only onError is called.
            ia = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            listener.onError(e);
            return;
        }
        long lost = 0;
        float total = 0;
        float min = 0;
        float max = 0;
        // With times 0 or less nothing is pinged, and onFinished gets all-zero counts.
        for (int i = 0; i < times; i++) {
            PingResult result = Pinger.pingSafe(ia, options);
            listener.onResult(result);
            // Lost counts the pings that erred or got no reply. total sums only the times of the
            // others.
            if (result.hasError() || !result.reachable) {
                lost++;
                continue;
            }
            total += result.timeTaken;
            // A min of 0 means no reply has come back yet.
            min = (min == 0 || result.timeTaken < min) ? result.timeTaken : min;
            max = Math.max(max, result.timeTaken);
        }
        listener.onFinished(new PingStats(ia, times, lost, total, min, max));
    }
}
