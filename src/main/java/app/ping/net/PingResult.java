/*
 * Mutable outcome of pinging one address: whether it answered, the elapsed milliseconds and an
 * optional error text, which hasError reports. Pinger.ping leaves fullString and result null.
 */
package app.ping.net;

import java.net.InetAddress;

public class PingResult
{

    public final InetAddress address;

    public boolean reachable;
    public String error = null;

    /**
     * Stays 0 when Pinger.ping returns early for a null address or catches an IOException.
     */
    public float timeTaken;

    public String fullString;
    public String result;

    public PingResult(InetAddress ia)
    {
        this.address = ia;
    }

    public float getTimeTaken()
    {
        return this.timeTaken;
    }

    public boolean hasError()
    {
        return error != null;
    }

    @Override
    public String toString()
    {
        return "PingResult{" + "ia=" + address + ", isReachable=" + reachable + ", error='" + error + '\'' + ", timeTaken=" + timeTaken + ", fullString='" + fullString + '\'' + ", result='" + result + '\'' + '}';
    }
}
