/*
 * Process-wide debug switches; showLogs gates the logcat fallback and the ShowFlag header.
 */
package app.debug;

public class DebugFlags {

    public static boolean showLogs = false;
    public static boolean verboseEnabled = false;


}
