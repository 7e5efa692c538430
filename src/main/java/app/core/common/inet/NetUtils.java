package app.core.common.inet;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Tells IP literals from host names and turns literals into address bytes without a lookup.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static boolean isIpv4(String host) {
        return toIpv4Bytes(host) != null;
    }

    public static boolean isIpv6(String host) {
        // The colon check comes first, so a host name never reaches InetAddress.
        return host != null && host.indexOf(':') >= 0 && toIpv6Bytes(host) != null;
    }

    /** The four bytes of a dotted-decimal address, or null when the text is not one. */
    public static byte[] toIpv4Bytes(String host) {
        if (host == null) {
            return null;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is refused.
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Only digits pass, so signs and spaces fail, while leading zeros pass, e.g. "010"
            // reads as 10.
            if (!parts[i].matches("\\d{1,3}")) {
                return null;
            }
            int value = Integer.parseInt(parts[i]);
            if (value > 255) {
                return null;
            }
            // Values 128 to 255 wrap to negative bytes; the bit pattern is what is returned.
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    /** The sixteen bytes of an IPv6 literal (brackets allowed), or null when the text is not one. */
    public static byte[] toIpv6Bytes(String host) {
        if (host == null || host.indexOf(':') < 0) {
            return null;
        }
        try {
            // A text with a colon is parsed as a literal; no name lookup is made.
            InetAddress address = InetAddress.getByName(host);
            // An IPv4-mapped literal comes back as an Inet4Address and is refused.
            return address instanceof Inet6Address ? address.getAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
