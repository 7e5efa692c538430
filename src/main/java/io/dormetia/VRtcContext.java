/*
 * Holds process-wide static hooks that callers set and read through static methods: an optional
 * log writer, a rotation angle and an optional event reporter. With no writer, logWrite falls back
 * to the Android log. With no reporter, eventReport does nothing.
 */
package io.dormetia;

import android.util.Log;

public class VRtcContext {
    /**
     * Levels 2 to 7 match the VERBOSE to ASSERT priorities of android.util.Log; SERVER and WATER
     * lie beyond that range.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    public static final int SERVER = 8;
    public static final int WATER = 9;

    private static LoggerWriter sLoggerWriter;

    public interface LoggerWriter {
        void write(String file,int level,String message);
    }

    /**
     * The tag becomes the writer's file argument. The fallback always uses Log.d, so the level is
     * ignored and every message is logged at debug.
     */
    public static void logWrite(String tag,int level,String msg) {
        if(sLoggerWriter != null) {
            sLoggerWriter.write(tag,level,msg);
        } else {
            Log.d(tag,msg);
        }
    }

    public static void setLoggerWriter(LoggerWriter loggerWriter){
        sLoggerWriter = loggerWriter;
    }

    private static int sRotateDegree =0;
    public static int getRotateDegree(){
        return sRotateDegree;
    }
    public static void setRotateDegree(int degree){
        sRotateDegree = degree;
    }

    private static EventReporter sEventReporter;
    public static void setEventReporter(EventReporter reporter){
        sEventReporter = reporter;
    }

    public interface EventReporter {
        void report(VRTCEngineEvent event,Object objects);
    }
    public enum VRTCEngineEvent{
        EVENT_RECEIVE_FIRST_FRAME("RTC收到第一帧"),
        EVENT_CODEC_CREATE("RTC创建解码器"),
        EVENT_RECEIVE_FRAME("RTC收到帧"),
        EVENT_RECEIVE_VIDEO_OP_DELAY("RTC收到操控延迟数据");

        private final String description;

        VRTCEngineEvent(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    public static void eventReport(VRTCEngineEvent event,Object data){
        if(sEventReporter != null){
            sEventReporter.report(event,data);
        }
    }
}
