/*
 * Contract through which Logger hands messages to each registered output, with a filter check and
 * a release hook.
 */
package vlog.core;

import java.util.LinkedHashMap;

public interface LogAdapter {
    boolean isLoggable(int logLevel,String tag);



    void print(int logLevel, String tag, String msg);

    boolean print(int logLevel, int flag,String msg, LinkedHashMap<String, String> customMap);

    void release();
}
