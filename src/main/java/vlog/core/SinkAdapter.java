/*
 * Passes every message unchanged to a LogSink and accepts all levels and tags.
 */
package vlog.core;

import java.util.LinkedHashMap;

public class SinkAdapter implements LogAdapter {
    private LogSink sink;

    public SinkAdapter(LogSink sink) {
        this.sink = sink;
    }

    public boolean isLoggable(int logLevel, String tag) {
        return true;
    }


    @Override
    public void print(int logLevel, String tag, String msg) {
        sink.print(logLevel, tag, msg);
    }

    @Override
    public boolean print(final int logLevel, final int persistFlag,final String msg, final LinkedHashMap<String, String> customMap) {
        sink.print(logLevel, persistFlag, msg, customMap);
        // Always returns false; Logger does not use the value.
        return false;
    }


    @Override
    public void release() {
        sink.release();
    }
}
