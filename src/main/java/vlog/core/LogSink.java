/*
 * Formatting stage between SinkAdapter and a LogPrinter, with plain and field-map print forms and
 * a release hook.
 */
package vlog.core;

import java.util.LinkedHashMap;

public interface LogSink {
    void print(int level, String tag, String msg);

    void print(int level, int persistFlag,String msg, LinkedHashMap<String, String> customMap);


    void release();
}
