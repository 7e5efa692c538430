/*
 * Holds ping settings: a fixed TTL of 128 and a timeout in milliseconds with a floor of 1000.
 */
package app.ping.net;

public class PingOptions
{
    private int ttl = 128;
    private int timeout = 1000;

    public int getTtl()
    {
        return ttl;
    }

    public void setTimeout(int timeout)
    {
        // setTimeout(500) stores 1000, while setTimeout(3000) keeps 3000.
        this.timeout = Math.max(timeout, 1000);
    }

    public int getTimeout()
    {
        return timeout;
    }
}
