/*
 * Static text helpers for the log package: emptiness and equality checks that accept null, and
 * conversion of throwables and values to text.
 */
package vlog.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Text helpers of the log pipeline.
 */
final class LogUtils {

    private LogUtils() {
    }

    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    static boolean textEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static String stackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    static String toText(Object object) {
        // Object arrays print their elements, nested ones too, rather than a type and hash;
        // primitive arrays fall through to String.valueOf.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return String.valueOf(object);
    }
}
