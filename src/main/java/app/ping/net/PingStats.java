/*
 * Immutable summary of a ping run: the address, the number of pings, the packets lost, and the
 * min, max and average times in milliseconds.
 */
package app.ping.net;

import java.net.InetAddress;

public class PingStats
{

    private final InetAddress address;
    private final long noPings;
    private final long packetsLost;

    private final float averageTimeTaken;
    private final float maxTimeTaken;
    private final float minTimeTaken;

    public PingStats(InetAddress address, long noPings, long packetsLost, float totalTimeTaken, float minTimeTaken, float maxTimeTaken)
    {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;

        // The total is divided by noPings, however many of those pings were lost. For example, a
        // total of 40 over 5 pings gives 8.0. This is float division, so noPings 0 yields NaN or
        // Infinity rather than throwing.
        this.averageTimeTaken = totalTimeTaken / noPings;
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;

    }

    public float getAverageTimeTaken()
    {
        return averageTimeTaken;
    }

    public float getMaxTimeTaken()
    {
        return maxTimeTaken;
    }

    public float getMinTimeTaken()
    {
        return minTimeTaken;
    }

    public long getNoPings()
    {
        return noPings;
    }

    public long getPacketsLost()
    {
        return packetsLost;
    }

    @Override
    public String toString()
    {
        return "PingStats{" + "ia=" + address + ", noPings=" + noPings + ", packetsLost=" + packetsLost + ", averageTimeTaken=" + averageTimeTaken + ", minTimeTaken=" + minTimeTaken + ", maxTimeTaken=" + maxTimeTaken + '}';
    }
}
