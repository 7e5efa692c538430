/*
 * Sends each log call to every registered LogAdapter. A tag set through tag is kept per thread and
 * used by that thread's next write. Messages go through String.format only when arguments are
 * given, a throwable's stack trace is appended, and empty text is replaced. Printing and release
 * are synchronized on the instance, so adapters receive one call at a time from a given Logger.
 */
package vlog.core;

import android.util.Log;

import app.debug.DebugFlags;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class Logger implements LoggerApi{


    /**
     * Used as a set: each adapter is its own key, so adding the same adapter twice keeps one
     * entry.
     */
    private final ConcurrentHashMap<LogAdapter,LogAdapter> adapters
            = new ConcurrentHashMap<>();

    /**
     * Tag set by tag and consumed by the next write on the same thread.
     */
    private final ThreadLocal<String> pendingTag = new ThreadLocal<>();


    /****************************非public 的工具函数*********************************/

    private synchronized void write(final int logLevel, final Throwable throwable, String msg, Object... args) {
        String tag = consumeTag();
        msg = format(msg, args);
        print(logLevel, tag, msg, throwable);
    }

    private String consumeTag() {
        String tag = pendingTag.get();
        if (tag != null) {
            pendingTag.remove();
        }
        return tag;
    }


    public LoggerApi tag(String tag) {
        if (tag != null) {
            pendingTag.set(tag);
        }
        return this;
    }



    /**
     * With no args the message is returned untouched, so a literal % in plain text is not parsed.
     */
    public String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }

        return String.format(msg, args);
    }





    public void clear() {
        adapters.clear();
    }


    /**
     * The field-map path skips isLoggable and goes to every adapter.
     */
    public synchronized void print(final int logLevel, final int persistFlag,final String msg,final LinkedHashMap<String, String> customMap) {
        if (adapters.size() > 0) {
            for (LogAdapter adapter : adapters.values()) {
                adapter.print(logLevel, persistFlag, msg, customMap);
            }
        } else {
            if (DebugFlags.verboseEnabled) {
                Log.e(customMap.get("Tag"), "logAdapters is empty!!!!  " + msg);
            }
        }
    }

    /**
     * Example: a message boom with an exception becomes boom : followed by the stack trace text. A
     * null message uses the trace alone.
     */
    public synchronized void print(int logLevel, String tag, String msg, Throwable throwable) {
            if (throwable != null && msg != null) {
                msg += " : " + LogUtils.stackTraceString(throwable);
            }
            if (throwable != null && msg == null) {
                msg = LogUtils.stackTraceString(throwable);
            }
            if (LogUtils.isEmpty(msg)) {
                msg = "Empty/NULL log message";
            }

        if (adapters.size() > 0) {
            for (LogAdapter adapter : adapters.values()) {
                if (adapter.isLoggable(logLevel, tag)) {
                    adapter.print(logLevel, tag, msg);
                }
            }
        } else {
            if (DebugFlags.verboseEnabled) {
                Log.e(tag, "logAdapters is empty!!!!  " + msg);
            }
        }

    }

    public void addAdapter(LogAdapter adapter) {
        adapters.put(adapter,adapter);
    }




    public void debug(final Object object) {
        String text = LogUtils.toText(object);
        write(3, null, text);
    }





    public void error(Throwable t, String msg, Object... args) {
        write(6, t, msg, args);
    }



    /**
     * Each adapter is released before the set is cleared.
     */
    public synchronized void releaseAll() {
        for (LogAdapter adapter : adapters.values()) {
            adapter.release();
        }
        clear();
    }

    /**
     * Logs at level 6, the same as error with no throwable.
     */
    public void log(String msg, Object... args) {
        error(null,msg,args);
    }

    public void warn(String msg, Object... args) {
        write(5, null, msg, args);
    }



}
