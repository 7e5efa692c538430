package app.common.util;

/**
 * Number parsing with a fallback.
 */
public final class NumberUtils {

    /**
     * A missing or non-numeric value gives def, e.g. parseInt("25", 0) is 25 and parseInt(null, 0) is 0.
     */
    public static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
