/*
 * Batches structured log entries and ships them off the caller's thread. print appends each entry
 * to shared static buffers under one lock and posts a delayed message to a worker Handler.
 * LogWriteHandler drains the buffers on its looper, uploads the batch by HTTP POST and, when debug
 * logs are shown, appends a plain-text copy to log files that rotate by size and date. Failed
 * uploads are retried through ResendCallback and ResendRunnable, which call back into upload with
 * a rising attempt number. The shared buffers are touched only while holding lock, because caller
 * threads extend them and the worker thread resets them.
 */
package vlog.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.debug.DebugFlags;
import app.debug.log.AppLogger;
import app.net.HttpClientHolder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DiskLogPrinter implements LogPrinter {



    /**
     * Last non-empty server address seen by upload. It is static, so an empty config value later
     * on still reuses it.
     */
    private static String uploadUrl;

    /**
     * Worker handler that receives the 1002 flush message; the builder passes a LogWriteHandler
     * here.
     */
    private final Handler handler;


    public DiskLogPrinter(Handler handler) {
        this.handler = handler;
    }

    /**
     * Guards pendingLog, pendingDebugLog, pendingCount and sendScheduled. print writes them on
     * caller threads and handleMessage swaps them out on the worker thread.
     */
    private static Object lock = new Object();


    /**
     * 待发送的log
     */
    public static String pendingLog = "";

    /**
     * 写入本地日志文件的文本
     */
    public static String pendingDebugLog = "";

    /**
     * Number of entries in the current batch. Once it is above 30, further entries are dropped
     * until the worker drains the batch, so one batch holds at most 31 entries.
     */
    public static int pendingCount = 0;
    /**
     * True while a flush message is queued. It takes the result of sendMessageDelayed, so a post
     * that fails is tried again by the next print.
     */
    public static boolean sendScheduled = false;


    @Override
    public void print(int logLevel, int flag,String msg, HashMap<String, String> customMap) {

        // Levels below AppLogger.maxLogFiles are neither uploaded nor written to disk.
        if (logLevel < AppLogger.maxLogFiles){
            return;
        }

        String mark = LogUtils.toText(customMap);

        synchronized (lock) {
            if(pendingCount>30){
                return;
            }

            pendingLog += mark + "\n";

            if (DebugFlags.showLogs) {
                // Time is normally URL-encoded by LogFormatter; writeLog decodes the whole debug
                // text before writing it.
                String t = (String) customMap.get("Time");
                pendingDebugLog += t + " " + msg + "\n";
            }
            pendingCount++;

            // 合并多条日志,延迟100ms后统一发送
            if (pendingCount == 1 || !sendScheduled) {
                // Only the first entry of a batch, or one that follows a failed post, schedules a
                // flush. Later entries just extend the buffers that the queued message will drain.
                Message msg2 = handler.obtainMessage(1002);
                sendScheduled = handler.sendMessageDelayed(msg2, 100);

            }
        }


    }



    /**
     * Content type sent with every upload body.
     */
    private static final MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Console echo used by LogFormatter. It is active only when DebugFlags.verboseEnabled is set,
     * and levels above 7, such as 8 and 9, are printed at priority 5, which android.util.Log
     * treats as WARN.
     */
    public void print(final int logLevel, final String tag, String msgnew) {

        if (DebugFlags.verboseEnabled) {
            Log.println(logLevel > 7 ? 5 : logLevel, tag, msgnew);
        }

    }


    /**
     * Runs on the worker looper, where it drains the batch, uploads it and writes the debug text
     * file. Its static fields are shared by every instance.
     */
    static class LogWriteHandler extends Handler {
        /**
         * Highest number found in existing log file names when the handler is built. It is static
         * and never lowered, so it only grows across instances.
         */
        private static int logFileIndex;
        private static Date date;
        private static DateFormat dateFormat;
        /**
         * Date part of new file names. It is computed once, on the first write, and reused after
         * that.
         */
        private static String dateStamp;
        private final String logDirPath;
        private final int maxFileSize;

        private OkHttpClient httpClient;

        /**
         * Resets the shared batch state so no stale entries from an earlier printer survive, then
         * scans the directory. For a name such as x_3.log, the text between the first underscore
         * and the last dot (3) is parsed. Names containing gsclient are skipped, and so are names
         * whose number part is not numeric.
         */
        LogWriteHandler(Looper looper, String logDirPath, int maxFileSize) {
            super(looper);
            pendingLog = "";
            pendingDebugLog = "";
            pendingCount = 0;
            sendScheduled = false;



            File filePath = logDirFile = new File(logDirPath);
            if (!filePath.exists()) {
                logDirFile.mkdirs();
            }

            File[] files = filePath.listFiles();
            if (files != null) {
                for( File f: files){
                    String name = f.getName();
                    if(name!=null&&name.length()>2&&name.contains(".log")&&!name.contains("gsclient")){
                        String num = name.substring(name.indexOf("_")+1,name.lastIndexOf(".")).toString();
                        try {

                            int i = Integer.parseInt(num);
                            if(i>logFileIndex){
                                logFileIndex = i;
                            }

                        }catch (Exception ex){
                            //ignore
                        }

                    }
                }
            }

            this.logDirPath = logDirPath;
            this.maxFileSize = maxFileSize;
        }

        /**
         * Number of batches currently in a retry chain, raised and lowered by ResendCallback. Once
         * it reaches 50, new failures are no longer retried.
         */
        int retryCount = 0;


        private File logDirFile;

        /**
         * 返回当前可写入的日志文件,超过大小或日期不同时新建下一个序号的文件
         */
        private File findValidLogFile(String logDirPath, final String curDate) {
            // Picks the most recently modified matching file. Example with curDate D: if the
            // newest file is D_2.log and is under maxFileSize, it is reused; at or over the limit,
            // D_3.log is created. If the newest file lacks D, or none exists, numbering restarts
            // at D_1.log.
            if(logDirFile==null){
                logDirFile = new File(logDirPath);
            }
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
            File logFile = null;

            int index = logFileIndex;

            File[] files = logDirFile != null ? logDirFile.listFiles() : null;

            if (files != null) {
                // Sorts in ascending order of lastModified, so the scan from the end meets the
                // most recently written file first.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff > 0)
                            return 1;
                        else if (diff == 0)
                            return 0;
                        else
                            return -1;
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                });
            }
            File lastLogFile = null;
            if (files != null&&files.length > 0) {
                for(int i=files.length - 1; i>=0; i--){
                    if(files[i]!=null&&files[i].getName().contains(".log")&&!files[i].getName().contains("gsclient")) {
                        logFile = lastLogFile = files[i];
                        break;
                    }
                }
            }

            if (lastLogFile == null || (lastLogFile != null && (logFile.length() >= maxFileSize || !logFile.getName().contains(curDate)) && logFile.getName().contains(".log"))) {

                // The date is the same, so numbering continues from that file's own number. If the
                // number cannot be parsed, index keeps logFileIndex.
                if(lastLogFile != null && lastLogFile.getName().contains(curDate)){

                    String name = lastLogFile.getName();
                    if(name.contains(".log")){
                        name=name.substring(name.indexOf("_")+1,name.lastIndexOf("."));
                        if(name!=null&&name.length()>0){
                            try {
                                index = Integer.parseInt(name);
                            }catch(Exception ex){

                            }
                        }
                    }
                }else{
                    index = 0;
                }
                index++;
                logFile = new File(logDirFile, String.format("%s_%s.log", curDate, index));
            }
            return logFile;


        }

        /**
         * Appends the text unchanged, since each batch entry already ends with a newline.
         */
        private void prepareLogLineFormat(FileWriter writer, String msg) throws java.io.IOException {
            writer.append(msg);
        }


        /**
         * Appends the debug batch to the chosen file. FileWriter's append mode creates the file
         * when findValidLogFile returned a new name.
         */
        void writeLog(String msg) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            FileWriter writer = null;

            if(dateStamp==null){

                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                }
                if (date == null) {
                    date = new Date();
                }
                dateStamp =  dateFormat.format(date).toString();

            }


            File logFile = findValidLogFile(logDirPath, dateStamp);

            try {
                // Decoding restores the URL-encoded Time values. Any exception, including one from
                // decoding, ends the write with no retry.
                msg = URLDecoder.decode(msg, "UTF-8");
                writer = new FileWriter(logFile, true);
                prepareLogLineFormat(writer, msg);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }





        /**
         * Sends one batch asynchronously. retry is the attempt number: 1 for a fresh batch, raised
         * by one by ResendRunnable on each resend.
         */
        void upload(final String msg,final int retry) {

            if (TextUtils.isEmpty(msg)) return;

            String url =  AppConfig.getInstance().getLogServerUrl();
            if(!TextUtils.isEmpty(url)){
                uploadUrl  = url;
            }
            // Only an address starting with http is used; otherwise the batch is discarded.
            if(TextUtils.isEmpty(uploadUrl) ||uploadUrl==null||!uploadUrl.startsWith("http")) {
                return;
            }

            if(httpClient==null){
                httpClient = HttpClientHolder.getInstance().getClient();
            }

            RequestBody body = RequestBody.create(mediaType, msg);

            final Request.Builder builder = new Request.Builder();
            builder.url(uploadUrl);
            builder.post(body);
            Request request = builder.build();

            // The callback keeps the text and the attempt number, so a failure can resend the same
            // body.
            httpClient.newCall(request).enqueue(new ResendCallback(this, retry, msg));

        }



        @Override
        public void handleMessage(Message message) {
            // 1002 is the flush message posted by DiskLogPrinter.print.
            if (message.what == 1002) {


                    String logData;
                String debugLogTxt;
                // Taking the buffers out under the lock lets print start a new batch straight
                // away, while this one is sent outside the lock.
                synchronized (lock) {
                    logData = pendingLog;
                    debugLogTxt = pendingDebugLog;
                    pendingLog = "";
                    pendingDebugLog = "";
                    pendingCount = 0;
                    sendScheduled = false;
                }


                    upload(logData, 1);


                if(DebugFlags.showLogs) {
                    writeLog(debugLogTxt);
                }
            }
        }
    }
}
