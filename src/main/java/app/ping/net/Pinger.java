/*
 * Pings a single address and returns a PingResult. ping times InetAddress.isReachable with the
 * options' TTL and timeout and turns failures into error text. pingChecked hands the work to
 * CommandPinger and lets its exceptions through. pingSafe tries pingChecked first.
 */
package app.ping.net;

import java.io.IOException;
import java.net.InetAddress;

public class Pinger
{

    public static PingResult ping(InetAddress ia, PingOptions options)
    {
        PingResult pingResult = new PingResult(ia);
        // A null address is unreachable but has no error text, so hasError is false and timeTaken
        // is 0.
        if (ia == null)
        {
            pingResult.reachable = false;
            return pingResult;
        }
        try
        {
            long start = System.nanoTime();
            // A null interface lets isReachable use any interface. The nanoTime difference becomes
            // milliseconds, so 2,500,000 ns gives 2.5.
            boolean isReachable = ia.isReachable(null, options.getTtl(), options.getTimeout());
            long time = System.nanoTime() - start;
            float timeInMs = time / 1000000f;
            pingResult.timeTaken = timeInMs;
            pingResult.reachable = isReachable;
            if (!isReachable)
            {
                // A false return without an exception is recorded as a timeout, and the measured
                // wait is still kept.
                pingResult.error = "Timed Out";
            }
        } catch (IOException e)
        {

            pingResult.reachable = false;
            pingResult.error = "IOException: " + e.getMessage();
        }
        return pingResult;
    }

    public static PingResult pingChecked(InetAddress ia, PingOptions options) throws IOException, InterruptedException
    {
        return CommandPinger.ping(ia, options);
    }

    // Falls back to InetAddress.isReachable when the checked ping fails
    public static PingResult pingSafe(InetAddress ia, PingOptions options)
    {
        try
        {
            return pingChecked(ia, options);
        } catch (InterruptedException e)
        {
            // An interruption skips the fallback and gives an unreachable result marked
            // "Interrupted".
            PingResult pingResult = new PingResult(ia);
            pingResult.reachable = false;
            pingResult.error = "Interrupted";
            return pingResult;
        } catch (Exception e)
        {
            return ping(ia, options);
        }
    }
}
