/*
 * Formats diagnostics as text: an exception's printed stack trace, and an int array in a
 * bracketed, comma-separated form.
 */
package stream.hevc;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class TraceUtils {

    public static String stackTraceToString(Exception e) {
        StringWriter writer = null;
        PrintWriter printWriter = null;
        // Returned unchanged if printing the stack trace throws before info is reassigned.
        String info = "printStackTrace()转换错误";
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            printWriter.flush();
            writer.flush();

            info = writer.toString();
        } catch (Exception e2) {
            // 转换失败时返回默认信息
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (printWriter != null) printWriter.close();
        }
        return info;
    }

    public static String arrayToString(int[] ints) {
        StringBuilder strb = new StringBuilder();
        strb.append("[");
        for (int i = 0; i < ints.length; i++) {
            // Only the first element goes in without a leading comma, so {1, 2} gives "[1, 2]" and
            // an empty array gives "[]".
            if (0 == i) {
                strb.append(ints[i]);
            } else {
                strb.append(", ").append(ints[i]);
            }
        }
        strb.append("]");
        return strb.toString();
    }

}
