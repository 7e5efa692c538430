/*
 * Provides an OkHttp DNS resolver that bounds how long a name lookup may block. Hostnames that
 * NetUtils recognises as IPv4 or IPv6 literals become addresses directly, without a lookup. Other
 * names are resolved by InetAddress.getAllByName on a new thread, and the caller waits at most
 * timeoutMillis for it. Any failure or timeout in that path comes out as UnknownHostException,
 * with the underlying exception as its cause.
 */
package app.net;

import android.util.Log;

import app.debug.DebugFlags;
import app.debug.log.AppLogger;
import app.core.common.inet.NetUtils;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class TimeoutDns implements Dns {

    /**
     * Passed straight to FutureTask.get; zero or a negative value times out at once unless the
     * lookup has already finished.
     */
    private long timeoutMillis;

    public TimeoutDns(long timeout) {
        timeoutMillis = timeout;
    }

    // Literal IP addresses are used as they are; other names are resolved on a separate thread with a timeout.
    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        boolean ipv4 = NetUtils.isIpv4(hostname), ipv6 = NetUtils.isIpv6(hostname);

        AppLogger.writeLog(3, "CustomDnsTimeOut", "lookup:" + hostname + ", ipv4: " + ipv4 + ", ipv6: " + ipv6);

        List<InetAddress> result = null;

        if (ipv4) {
            result = Arrays.asList(InetAddress.getByAddress(hostname, NetUtils.toIpv4Bytes(hostname)));
        } else if (ipv6) {
            byte[] ipv6Bytes = NetUtils.toIpv6Bytes(hostname);
            // A null conversion leaves result null, so the name goes on to normal resolution.
            if (ipv6Bytes != null) {
                result = Arrays.asList(InetAddress.getByAddress(hostname, ipv6Bytes));
            }
        }

        // A literal address gives a one-element list whose host name is the given string.
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                AppLogger.writeLog(3, "CustomDnsTimeOut", "ip host" + String.format("hostName:%s, hostAddress:%s", result.get(i).getHostName(), result.get(i).getHostAddress()));
            }
            return result;
        }

        // The null check comes only after both literal checks.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        } else {
            try {
                FutureTask<List<InetAddress>> taskDns = new FutureTask<>(new Callable<List<InetAddress>>() {
                    @Override public List<InetAddress> call() throws UnknownHostException {
                        List<InetAddress> result = Arrays.asList(InetAddress.getAllByName(hostname));
                        for (int i = 0; i < result.size(); i++) {
                            if (DebugFlags.verboseEnabled) {
                                Log.d("dns", String.format("hostName:%s, hostAddress:%s", result.get(i).getHostName(), result.get(i).getHostAddress()));
                            }
                        }
                        return result;
                    }
                });

                // A new thread per lookup; on timeout it is not stopped and keeps running until
                // getAllByName returns, and its result is discarded.
                Thread threadDns = new Thread(taskDns);
                threadDns.start();

                // A timeout, an interruption, or a lookup failure wrapped in ExecutionException
                // all land in the catch below.
                return taskDns.get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // Every failure, even an UnknownHostException thrown by the lookup itself, is
                // rethrown with this message, and the original is kept as the cause.
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    }
}
