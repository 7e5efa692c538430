/*
 * Turns raw log calls into console lines and structured field maps. The console path resolves the
 * tag, appends one caller stack frame and splits long text before handing it to the printer's
 * console method. The structured path fills the caller's map with time, level, thread, code,
 * content and source position, then passes the map to the printer for batching. When printer is
 * null, build starts a worker HandlerThread with a DiskLogPrinter. The thread and handler are
 * static, so the formatter built last holds them and release stops them.
 */
package vlog.core;

import android.os.Handler;
import android.os.HandlerThread;

import app.debug.log.AppLogger;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class LogFormatter implements LogSink {

    private Date date;
    private DateFormat dateFormat;
    private int methodCount;
    private int stackOffset;
    private StringBuilder builder;
    private final LogPrinter printer;
    private final String tagPrefix;
    private static HandlerThread handlerThread;
    private static Handler handler;

    /**
     * Counter prefixed to each structured message as (n); release resets it.
     */
    private int sequence = 0;

    public static FormatterBuilder newBuilder() {
        return new FormatterBuilder();
    }

    private LogFormatter(FormatterBuilder data) {
        date = data.date;
        dateFormat = data.dateFormat;
        methodCount = data.methodCount;
        stackOffset = data.stackOffset;
        printer = data.printer;
        tagPrefix = data.tagPrefix;
        String logDir = data.logDir;
        handlerThread = data.handlerThread;
        handler = data.handler;
        sequence = 0;
    }


    /**
     * 跳过日志框架自身的调用栈,返回调用者之前一层的下标
     */
    private int findCallerIndex(StackTraceElement[] trace) {
        // Skips the first five frames. It returns one below the first frame outside Logger and
        // LoggerBootstrap, so index + 1 is that frame; it returns -1 when no such frame exists.
        for (int i = 5; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if(!name.equals(Logger.class.getName())&&!name.equals(LoggerBootstrap.class.getName()))
                return i - 1;
        }
        return -1;
    }

    public static class FormatterBuilder {
        private FormatterBuilder() {
        }

        Date date;
        DateFormat dateFormat;
        int methodCount = 2;
        int stackOffset = 0;
        LogPrinter printer;
        String tagPrefix = "";
        HandlerThread handlerThread;
        Handler handler;
        String logDir;


        public FormatterBuilder setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public FormatterBuilder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        /**
         * Fills in defaults. Without a printer, it starts LoggerWorkerThread and a LogWriteHandler
         * that rotates files at 1048576 bytes (1 MiB).
         */
        public LogFormatter build() {
            if (date == null) {
                date = new Date();
            }
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd--HH-mm-ss.SSS", Locale.CHINA);
            }
            if (printer == null) {
                handlerThread = new HandlerThread("LoggerWorkerThread");
                handlerThread.start();
                handler = new DiskLogPrinter.LogWriteHandler(handlerThread.getLooper(),logDir,1048576);
                      printer = new DiskLogPrinter(handler);
            }
            return new LogFormatter(this);
        }
        public FormatterBuilder setStackOffset(int val) {
            stackOffset = val;
            return this;
        }
    }


    /**
     * Maps numeric levels 2 to 9 to names; any other value becomes Unknow.
     */
    private String levelName(int logLevel) {
        String liter = null;
        switch (logLevel) {
            case 2:
                liter = "Trace";
                break;
            case 3:
                liter = "Debug";
                break;
            case 4:
                liter = "Info";
                break;
            case 5:
                liter = "Warn";
                break;
            case 6:
                liter = "Error";
                break;
            case 7:
                liter = "Fatal";
                break;
            case 8:
                liter = "Server";
                break;
            case 9:
                liter = "Water";
                break;
            default:
                liter = "Unknow";
        }
        return liter;
    }
    /**
     * Appends exactly one frame, at index offset + methodCount or the nearest lower index that
     * exists. Example: if the first frame outside the logger classes is at 8, offset is 7, and
     * with methodCount 2 the frame at 9 is printed.
     */
    private String buildMessage(int logLevel, String tag, int methodCount, String msg) {

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String thredName = Thread.currentThread().getName();
        long thredId = Thread.currentThread().getId();
        int offset = findCallerIndex(trace) + this.stackOffset;

        // Clamping keeps the last index used at no more than trace.length - 1.
        if (methodCount + offset > trace.length) {
            methodCount = trace.length - offset - 1;
        }

        // A single builder is reused across calls and emptied each time.
        if (builder == null) {
            builder = new StringBuilder();
        } else {
            builder.delete(0, builder.length());
        }

        builder.append(msg);


        for (int i = methodCount; i > 0; i--) {
            int stackIndex = i + offset;
            if (stackIndex >= trace.length) {
                continue;
            }
            builder.append(' ').append("").append(simpleClassName(trace[stackIndex].getClassName())).append(".").append(trace[stackIndex].getMethodName()).append("() ").append(" (").append(trace[stackIndex].getFileName()).append(":").append(trace[stackIndex].getLineNumber()).append(")").append(" thread:").append(thredName+"-"+thredId);
            break;
        }
        return builder.toString();
    }

    /**
     * Examples with prefix App: tag Net gives App-Net, while an empty tag or the tag App gives
     * App. With an empty prefix, the tag is returned alone.
     */
    private String resolveTag(String tag) {
        if (LogUtils.isEmpty(tagPrefix) || LogUtils.isEmpty(tag) || LogUtils.textEquals(tagPrefix, tag)) {
            return (!LogUtils.isEmpty(tag) && !LogUtils.textEquals(tagPrefix, tag)) ? tag : tagPrefix;
        }
        return tagPrefix + '-' + tag;
    }


    // 记录调用处的文件名和行号
    private HashMap<String, String> addStackInfo(LinkedHashMap<String, String> map, int methodCount) {

        // offset + 1 is the first frame outside Logger and LoggerBootstrap, shifted by
        // stackOffset, so LFILE and LLINE name the calling source position.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int offset = findCallerIndex(trace) + this.stackOffset;
        if (methodCount + offset > trace.length) {
            methodCount = trace.length - offset - 1;
        }

        map.put("LFILE", trace[offset+1].getFileName());
        map.put("Timestamp", ""+System.currentTimeMillis());
        map.put("LLINE", String.valueOf(trace[offset+1].getLineNumber()));
        return map;

    }

    private String simpleClassName(String name) {
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }

    private void dispatch(int logLevel, String tag, String msg) {
        printer.print(logLevel, tag, msg);
    }


    /**
     * Keeps Content on one line: a CRLF becomes two spaces and a lone LF becomes one space.
     */
    private String flatten(String content) {
        return content.replace("\r\n", "  ").replace("\n", " ");
    }

    /**
     * Each line is dispatched separately, with a leading space.
     */
    private void printLines(int logLevel, String tag, String msg) {
        String[] lines = msg.split(System.getProperty("line.separator"));

        for (String line : lines) {
            dispatch(logLevel, tag, line=" "+line);
        }
    }



    /**
     * Changes the caller's map in place. ShowFlag is removed, Tag stays, and the fields below are
     * added or overwritten.
     */
    public void print(int logLevel,int persistLevel, String msg, LinkedHashMap<String, String> customMap) {

        String top = buildMessage(logLevel, null, methodCount, msg);

        String tag = null;
        Object tagEntry=0;

        // ShowFlag为1时同时输出到控制台
        int control = 0;
        if(customMap!=null){

            String controlText = (String)customMap.get("ShowFlag");
            customMap.remove("ShowFlag");

            if(controlText!=null&&controlText.length()>0){
                control = Integer.parseInt(controlText);
            }
            tagEntry = customMap.get("Tag");
            if (tagEntry != null) {
                tag = (String) tagEntry;
            }

        }

        if (tag == null) {
            tag = "Default";
        }

        if(control==1) {
            dispatch(logLevel, tag, top);
        }

        // The console echo above can still happen for levels that are not persisted.
        if(logLevel<AppLogger.maxLogFiles){
            return;
        }

        if(customMap==null){
            return;
        }
        // The sequence number goes only into Content, not into the console line built earlier.
        msg = "("+sequence+")"+msg;
        sequence++;

        try {

            final String thredName;
            // A failure here sets the map to null, so nothing is forwarded. Failures in later
            // steps still forward the partly filled map.
            try {
                thredName = Thread.currentThread().getName();
            } catch (Exception ex) {
                customMap = null;
                throw ex;
            }

            // A Time value supplied by the caller is kept. The generated one is URL-encoded, and
            // DiskLogPrinter.writeLog decodes it again.
            if(!customMap.containsKey("Time")) {
                date.setTime(System.currentTimeMillis());
                customMap.put("Time", URLEncoder.encode(dateFormat.format(date), "UTF-8"));
            }
            customMap.put("Level", levelName(logLevel));
            customMap.put("Thread", thredName);

            customMap.put("Code", String.valueOf(persistLevel));

            customMap.put("Content", flatten(msg));
                addStackInfo(customMap, methodCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(customMap!=null) {
            printer.print(logLevel, persistLevel, top, customMap);
        }
    }

    public void print(int logLevel,String tag, String msg) {
        tag = resolveTag(tag);
        msg = buildMessage(logLevel, tag, methodCount, msg);

        // Chunks by byte count in the platform charset. Example: 9000 bytes give parts of 4000,
        // 4000 and 1000.
        byte[] chars = msg.getBytes();
        int len = chars.length;
        int maxSize = 4000;

        if (len <= maxSize) {
                printLines(logLevel, tag, msg);
        } else {
            for (int i = 0; i < len; i += maxSize) {
                int remain = len - i;
                int schedule = Math.min(remain, maxSize);
                String part = new String(chars, i, schedule);
                printLines(logLevel, tag, part);
            }
        }
    }

    /**
     * quitSafely lets messages that are already due run before the worker thread stops. The static
     * references are then dropped.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
        sequence = 0;
    }

}
