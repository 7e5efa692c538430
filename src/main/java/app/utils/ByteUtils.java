/*
 * Formats bytes as spaced hex and reverses the byte order of short, int and long values, each as a
 * stateless static conversion.
 */
package app.utils;

public class ByteUtils {
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 255 turns a signed byte into 0 to 255, and a one-digit result gets
                // a leading zero, so {0x0A, -1} gives "0a ff " with a trailing space; null or
                // empty input gives "".
                String hex = Integer.toHexString(bytes[i] & 255) + " ";
                if (hex.length() == 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public static short swapShortBytes(short num) {
        // Each byte is masked after shifting, so sign extension cannot leak in; for example 0x1234
        // becomes 0x3412.
        return (short) (((num & 255) << 8) | ((num >> 8) & 255));
    }

    public static int swapIntBytes(int num) {
        return (num & 255) << 24 | ((num >> 8) & 255) << 16 | ((num >> 16) & 255) << 8 | ((num >> 24) & 255);
    }

    public static long swapLongBytes(long value) {
        return (value & 255) << 56 | ((value >> 8) & 255) << 48 | ((value >> 16) & 255) << 40 | ((value >> 24) & 255) << 32 | ((value >> 32) & 255) << 24 | ((value >> 40) & 255) << 16 | ((value >> 48) & 255) << 8 | ((value >> 56) & 255);
    }
}
