/*
 * Fixed-level wrappers that write under tag Lime: info at 6, debug at 4, warn at 8 and error at 5.
 */
package app.debug.log;

public class LimeLog {


    public static void info(String msg) {
        AppLogger.writeLog(6, "Lime",msg);
    }

    public static void debug(String msg) {
        AppLogger.writeLog(4, "Lime",msg);
    }


    public static void warn(String msg) {
        AppLogger.writeLog(8, "Lime",msg);
    }


    public static void error(String msg) {
        AppLogger.writeLog(5, "Lime",msg);
    }

}
