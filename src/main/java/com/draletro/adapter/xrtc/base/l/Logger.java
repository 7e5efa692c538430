/*
 * Formats each message as the bracketed tag, two spaces and the text. It passes that, with a
 * numeric level, to the static sink when one is set and to AppLogger otherwise. The gate always
 * reports enabled, so every level is printed.
 */
package com.draletro.adapter.xrtc.base.l;

import app.debug.log.AppLogger;

/**
 * Logging helper that prefixes messages with their tag and forwards them
 * to the installed sink, or to AppLogger under the "X-RTC" tag.
 */
public class Logger {

    private static app.callback.Logger logSink = null;

    private static class LogGate {
        static boolean isEnabled() {
            return true;
        }
    }

    private static String formatMessage(String tag, String message){
        return "[" + tag + "]  " + message;
    }

    private static void print(int level, String tag, String message) {
        // Read once into a local so the null check and the call use the same reference even if the
        // field changes meanwhile.
        app.callback.Logger sink = logSink;
        String formatted = formatMessage(tag, message);
        if (sink != null) {
            sink.log(level, formatted);
        } else {
            AppLogger.writeLog(level, "X-RTC", formatted);
        }
    }

    public static void debug(String tag, String message) {
        if (LogGate.isEnabled()) {
            print(3, tag, message);
        }
    }

    /**
     * Splits into 600-character pieces: a 1500-character message goes out as 600, 600 and 300,
     * while a message of 600 or fewer, including an empty one, is logged in one call.
     */
    public static void logLong(String tag, String message) {
        // split long messages into 600-character chunks
        while (message.length() > 600) {
            log(tag, message.substring(0, 600));
            message = message.substring(600);
        }
        log(tag, message);
    }


    public static void info(String tag, String message) {
        if (LogGate.isEnabled()) {
            print(4, tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (LogGate.isEnabled()) {
            print(5, tag, message);
        }
    }

    public static void log(String tag, String message) {
        if (LogGate.isEnabled()) {
            print(9, tag, message);
        }
    }
}
