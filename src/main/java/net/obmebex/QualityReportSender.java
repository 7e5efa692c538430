/*
 * Posts JSON reports over HTTP, each on a new thread, optionally gzip-compressed, and counts
 * failures in a row. Once failureCount reaches failTryLimit, later sends are dropped before any
 * thread is started. A successful response sets the count to 0, as does resetFailureCount, which
 * QualityReportManager.init calls.
 */
package net.obmebex;

import android.text.TextUtils;

import app.debug.log.AppLogger;
import app.net.HttpClientHolder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class QualityReportSender {
    static String tag = "QualityReportSender";
    private static QualityReportSender instance;

    public static QualityReportSender getInstance() {
        if (instance == null) {
            synchronized (QualityReportSender.class) {
                if (instance == null) {
                    AppLogger.writeLog(9, tag, "new QualityReportSender");
                    instance = new QualityReportSender();
                }
            }
        }
        return instance;
    }

    /**
     * Incremented on each failed send and also on each dropped call past the limit; set to 0 on
     * success or reset.
     */
    int failureCount = 0;

    public void resetFailureCount(){
        failureCount=0;
    }

    public void send(final String url, final JSONObject jsonData, final boolean compress, final int failTryLimit) {
        if (jsonData == null) {
            AppLogger.writeLog(6, tag, "send fail, jsonData is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, tag, "send fail, url is null");
            return;
        }

        // With a limit of 3, three failures leave the count at 3; the next call logs once and
        // makes it 4, and later calls are dropped silently as it keeps rising, until
        // resetFailureCount runs.
        if (failureCount >= failTryLimit) {
            if (failureCount == failTryLimit)
                AppLogger.writeLog(6, tag, "send fail too many count :" + failureCount);
            failureCount++;
            return;
        }
        // Each accepted send gets a fresh thread, because doSend blocks on the HTTP call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSend(url, jsonData, compress);
            }
        }).start();

    }

    private void doSend(String url, JSONObject jsonData, boolean compress) {
        try {
            String jsonString = jsonData.toString();

            AppLogger.writeLog(2, tag, "report:" + jsonString);

            RequestBody body;
            Request.Builder requestBuilder;

            if (compress) {
                byte[] bytesData = jsonString.getBytes();
                int compressLengthArg0 = bytesData.length;
                // 压缩的内容
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(baos);
                gzip.write(bytesData);
                // finish writes the gzip trailer into baos; reading the bytes before this would
                // give an incomplete stream.
                gzip.finish();
                byte[] gzip_result = baos.toByteArray();

                int compressLengthArg1 = gzip_result.length;
                AppLogger.writeLog(2, tag, String.format("send quliaty gzip, size compress:%d(bytes) -> %d(bytes)", compressLengthArg0, compressLengthArg1));

                body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), gzip_result);
                requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                // This header tells the server the body is gzip; the media type still names JSON.
                requestBuilder.header("Content-Encoding", "gzip");
            } else {
                AppLogger.writeLog(2, tag, String.format("send quliaty, size:%d(bytes)", jsonString.length()));

                body = RequestBody.create(MediaType.parse("application/json"), jsonString);
                requestBuilder = new Request.Builder();
                requestBuilder.url(url);

            }
            requestBuilder.post(body);
            Request request = requestBuilder.build();

            OkHttpClient.Builder build = HttpClientHolder.getInstance().getClient().newBuilder();
            // Sends use 2-second timeouts, shorter than the config fetch.
            build.readTimeout(2, TimeUnit.SECONDS);
            build.connectTimeout(2, TimeUnit.SECONDS);
            OkHttpClient client = build.build();
            if (client == null) {
                AppLogger.writeLog(6, tag, "send fail, okHttpClient is null");
                failureCount++;
                return;
            }

            // execute blocks this worker thread until the response or a timeout.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                AppLogger.writeLog(2, tag, "send success：" + response.toString());
                failureCount = 0;
            } else {
                AppLogger.writeLog(6, tag, "send fail:" + response.toString());
                failureCount++;
            }
            // Closing the response releases its connection.
            response.close();
        } catch (Exception e) {
            AppLogger.writeLog(6, tag, "send exception:" + e.toString());
            // Any exception, including timeouts and gzip errors, counts as one failure.
            failureCount++;
        }

    }
}
