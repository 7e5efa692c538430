/*
 * Runs the platform's ping once (ping6 for an IPv6 address) with the options' TTL and a
 * whole-second wait, and reads its merged stdout and stderr as UTF-8. It then turns the output and
 * exit code into a PingResult that keeps the full output either way.
 */
package app.ping.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings once with the system's ping command and reads the round trip time from its output.
 */
public class CommandPinger {
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    public static PingResult ping(InetAddress ia, PingOptions options) throws IOException, InterruptedException {
        String command = ia instanceof Inet6Address ? "ping6" : "ping";
        // The timeout is in milliseconds, but ping's -W takes whole seconds, rounded down and at
        // least 1. For example, 2500 gives 2 and 500 gives 1.
        int seconds = Math.max(1, options.getTimeout() / 1000);
        Process process = new ProcessBuilder(command, "-c", "1", "-W", String.valueOf(seconds), "-t",
                String.valueOf(options.getTtl()), ia.getHostAddress()).redirectErrorStream(true).start();
        String output = read(process.getInputStream());
        // The output is read to end of stream before waiting, so the process's output is drained
        // before its exit code is taken.
        int exit = process.waitFor();
        PingResult pingResult = new PingResult(ia);
        pingResult.fullString = output;
        Matcher time = TIME.matcher(output);
        // Reachable only when ping exits 0 and a time is found. group(0) is the whole "time=12.3"
        // match, and group(1) is just the number, parsed as the round trip time.
        if (exit == 0 && time.find()) {
            pingResult.reachable = true;
            pingResult.result = time.group(0);
            pingResult.timeTaken = Float.parseFloat(time.group(1));
        } else {
            pingResult.reachable = false;
            pingResult.error = "ping exit " + exit;
        }
        return pingResult;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
