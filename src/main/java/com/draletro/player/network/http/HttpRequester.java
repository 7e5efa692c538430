/*
 * Sends a JSON string as a blocking HTTP POST and returns the response body as text, or throws
 * when the address is empty or the status is not successful. The OkHttp client comes from the
 * shared HttpClientHolder, and which one is used depends only on whether the address starts with
 * "https". On a failed status the address, JSON and response line are logged at level 6. For
 * addresses containing "launch", "restartGame" or "printScreen" a matching stream status code is
 * reported before the exception is thrown.
 */
package com.draletro.player.network.http;

import android.text.TextUtils;

import app.debug.error.StreamException;
import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.net.HttpClientHolder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class HttpRequester {

    /**
     * Blocks the calling thread until the response arrives; network errors from execute surface as
     * IOException without logging or reporting, while a non-2xx status becomes a StreamException.
     */
    public String postJson(String url, String json) throws StreamException, IOException {
        if(TextUtils.isEmpty(url)){
            throw new StreamException("address null , request failed");
        }

        // the client is chosen by the address scheme
        OkHttpClient client;
        if (url.startsWith("https")) {
            client = HttpClientHolder.getInstance().getHttpsClient();
        } else {
            client = HttpClientHolder.getInstance().getClient();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();
        Response response = client.newCall(request).execute();
        ResponseBody resBody = response.body();

        if (response.isSuccessful()) {
            // string() reads the whole body into memory and closes it.
            return resBody.string();
        } else {
            String msg = "URL:" + url + " ,json:" + json + " ,body:" + "body:" + response.toString();
            AppLogger.writeLog(6, "NvHTTP", "execute fail," + msg);
            // Only the first matching word reports, so an address containing both "launch" and
            // "restartGame" reports the launch code; addresses with none of the words report
            // nothing.
            if (!TextUtils.isEmpty(url) && url.contains("launch")) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_LAUNCH_EXECUTE_FAILED, msg);
            } else if (!TextUtils.isEmpty(url) && url.contains("restartGame")) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED, msg);
            }else if (!TextUtils.isEmpty(url) && url.contains("printScreen")) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED, msg);
            }
            throw new StreamException("connect fail");
        }
    }



}
