/*
 * Wraps an OkHttp client with 3-second connect and read timeouts for GET requests whose outcome
 * comes back as text. get enqueues the call on OkHttp's threads. It then passes the body, or the
 * error message, to a StringCallback on the main looper through a Handler. Transport failures are
 * retried up to the limit set through the Builder. The retry counter is kept on the client
 * instance.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.stream.api2.StreamFacade;

public class NetworkClient<T> {
    OkHttpClient client;
    private int maxRetries;
    /**
     * Never reset, so retries are counted across every get on this instance; once they are used
     * up, later failures report at once.
     */
    private int retryCount;
    private static String tag = "NetWorkUtils";

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    static String getTag() {
        return tag;
    }

    public NetworkClient(Builder builder) {

        this.maxRetries = builder.retries;
        client =
                new OkHttpClient.Builder()
                        .readTimeout(3, TimeUnit.SECONDS)
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .build();
    }

    /**
     * Logs the URL, then builds a plain GET request; the returned Call has not yet been executed.
     */
    public Call newCall(String url) {
        StreamFacade.getInstance().log(tag, "get request address " + url);
        Request.Builder b = new Request.Builder().url(url);
        Request request = b.build();
        return client.newCall(request);
    }

    public void get(final String url, final StringCallback callback) {
        newCall(url)
                .enqueue(
                        new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String result = "";
                                try {
                                    // A body read error leaves the text empty instead of failing
                                    // the callback.
                                    result = response.body().string();
                                } catch (IOException e) {
                                }
                                // A non-2xx response goes to onFailure with the body text, not
                                // with an exception message.
                                boolean isError = !response.isSuccessful();
                                final String postResponse = result;
                                // Both outcomes are posted to the main looper, so StringCallback
                                // methods never run on OkHttp threads.
                                new Handler(Looper.getMainLooper())
                                        .post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isError) {
                                                            if (callback != null) {
                                                                callback.onFailure(postResponse);
                                                            }
                                                        } else {
                                                            if (callback != null) {
                                                                callback.onSuccess(postResponse);
                                                            }
                                                        }
                                                    }
                                                });
                            }

                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // With maxRetries 3, a counter of 0 retries, 1 retries and 2
                                // reports, so there are 3 attempts in all; a value of 0 or 1 means
                                // no retry. The new request is issued before the counter is
                                // increased.
                                if (retryCount < maxRetries - 1) {
                                    get(url, callback);
                                    retryCount++;
                                    return;
                                }
                                new Handler(Looper.getMainLooper())
                                        .post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null) {
                                                            callback.onFailure(e.getMessage());
                                                        }
                                                        StreamFacade.getInstance()
                                                                .log(
                                                                        getTag(),
                                                                        "Report onError:"
                                                                                + e.toString());
                                                    }
                                                });
                            }
                        });
    }

    public static class Builder {
        /**
         * Defaults to 0, so a client built without setRetries never retries.
         */
        private int retries = 0;

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public NetworkClient build() {
            return new NetworkClient(this);
        }
    }
}
