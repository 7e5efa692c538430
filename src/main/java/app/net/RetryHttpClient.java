/*
 * Sends HTTP GET and POST requests through OkHttp clients taken from HttpClientHolder, rebuilt for
 * each call with the configured timeout, optional dispatcher executor, optional DNS and the
 * caller's event listener. postAsync and getAsync enqueue calls, retry failures by calling
 * themselves again, and deliver results to the HttpCallback on the main thread; getSync blocks and
 * calls back on the calling thread. Retries are counted in one retryCount field shared across
 * requests, and postAsync also records each in-flight call's start time in pendingCalls.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.debug.log.AppLogger;
import app.core.base.http.media.MediaTypes;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The retry counter is shared by every request on one instance, and it is reset once retries run
 * out, or after an async success.
 */
public class RetryHttpClient<T> {

    /**
     * Holds the base client last chosen by newPostCall or newGetCall; each of those builds a local
     * client from it, and that local client is the one that sends.
     */
    private OkHttpClient client;
    /**
     * When set, each call gets a new Dispatcher backed by this executor, so OkHttp runs enqueued
     * calls and their callbacks on its threads.
     */
    private ExecutorService callbackExecutor;
    /**
     * With a counter starting at 0, a request is attempted max(maxRetries, 1) times: 3 gives three
     * attempts, while 0 or 1 gives one.
     */
    private int maxRetries = 0;
    private Dns dns;

    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Used for both the connect and read timeouts; Builder defaults it to 5 seconds.
     */
    private int timeoutSeconds;
    private int retryCount;

    /**
     * Incremented by every postAsync call that gets a Call, to label that request's record.
     */
    private int requestSeq;

    private static String TAG = "NetWorkRetryUtils";

    /**
     * Keyed by the Callback object made for each postAsync attempt, so every attempt has its own
     * entry; both callback paths remove it.
     */
    private final ConcurrentHashMap<Callback, RequestRecord> pendingCalls
            = new ConcurrentHashMap<Callback, RequestRecord>();

    private class RequestRecord {
        public long startTime;

        RequestRecord(String type, long startTime) {
            this.startTime = startTime;

        }

    }

    /**
     * Copies the builder's settings; nothing is sent until a request method is called.
     */
    public RetryHttpClient(Builder builder) {
        this.maxRetries = builder.maxRetries;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.callbackExecutor = builder.executor;
        this.dns = builder.dns;
    }

    /**
     * Defaults are no retries, a 5 second timeout, OkHttp's own dispatcher and the base client's
     * DNS.
     */
    public static class Builder {
        private ExecutorService executor;

        private Dns dns;
        private int maxRetries = 0;
        private int timeoutSeconds = 5;

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setDns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Builder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public RetryHttpClient build() {
            return new RetryHttpClient(this);
        }

        public Builder setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }
    }

    /**
     * Returns null for an empty URL, and postAsync then returns without sending.
     */
    public Call newPostCall(final String url, final String content, HttpResult result) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return null;
        }

        // The prefix test is case-sensitive, so only URLs starting with lowercase "https" get the
        // HTTPS client.
        client = url.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getClient();

        // A default HttpResult stands in for a null listener, so every call has an event listener
        // attached.
        result = (result == null ? new HttpResult("default", false) {} : result);

        // In OkHttp a client made with newBuilder shares the base client's connection pool, so
        // per-call settings do not open a separate pool.
        OkHttpClient.Builder builder = client.newBuilder();

        builder.eventListener(result)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

        if (callbackExecutor != null) {
            builder.dispatcher(new Dispatcher(callbackExecutor));
        }

        if (dns != null) {
            builder.dns(dns);
        }

        // This local client shadows the field, which keeps the base client.
        final OkHttpClient client = builder.build();

        RequestBody body = RequestBody.create(MediaTypes.POST_BODY, content);

        Request.Builder ok = new Request.Builder();

        ok.url(url);
        ok.post(body);

        return client.newCall(ok.build());
    }


    /**
     * url must not be null because startsWith is called on it; the async and sync callers reject
     * an empty URL before getting here.
     */
    public Call newGetCall(final String url, final Map<String, String> map, HttpResult result) {

        client = url.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getClient();

        StringBuilder paramBuilder = new StringBuilder();

        if (map != null) {
            int i = 0;
            // Pairs are joined with "&", and values are URL-encoded as UTF-8 while keys are not;
            // {a: "x y", b: "1"} gives "a=x+y&b=1", in the map's iteration order.
            for (String word : map.keySet()) {
                if (i > 0) {
                    paramBuilder.append("&");
                }
                try {
                    paramBuilder.append(String.format("%s=%s", word, URLEncoder.encode(map.get(word), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }

        final String realUrl = String.format("%s?%s", url, paramBuilder.toString());

        AppLogger.writeLog(9, TAG, "request url :" + realUrl);

        result = (result == null ? new HttpResult("default", false) {} : result);

        OkHttpClient.Builder builder = client.newBuilder();
        builder.eventListener(result)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

        if (callbackExecutor != null) {
            builder.dispatcher(new Dispatcher(callbackExecutor));
        }

        if (dns != null) {
            builder.dns(dns);
        }

        final OkHttpClient client = builder.build();

        Request.Builder ok = new Request.Builder();

        ok.url(realUrl);
        return client.newCall(ok.build());
    }


    public void postAsync(final String url, final String content, final HttpCallback callback) {

        // Created before the call so that it can serve as this attempt's key in pendingCalls.
        final Callback localCall = new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The record is stored before enqueue, so it is present here; since each retry
                // stores a new record, spendTime covers only the final attempt.
                final long spendTime = System.currentTimeMillis() - pendingCalls.get(this).startTime;
                pendingCalls.remove(this);
                synchronized (RetryHttpClient.this) {
                    // Any response, including an HTTP error status, resets the shared counter.
                    retryCount = 0;
                }

                String tempRet = "";
                try {
                    // If reading the body fails, an empty string is delivered in its place.
                    tempRet = response.body().string();
                } catch (IOException ioe) {
                }

                final boolean isSuccess = response.isSuccessful();
                final String bodyString = tempRet;

                // The callback runs on the main thread; a non-2xx status goes to onFailure with
                // that status code and the body.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            if(callback != null) {
                                callback.onSuccess(bodyString, spendTime);
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailure(response.code(), bodyString);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                pendingCalls.remove(this);
                final IOException ret = e;
                final boolean retry;
                synchronized (RetryHttpClient.this) {
                    // Worked through with maxRetries 3: the first failure gives 1 < 3 and the
                    // count becomes 1, the second gives 2 < 3 and it becomes 2, the third gives 3
                    // < 3, which is false, so the count resets to 0 and the failure is reported.
                    retry = retryCount + 1 < maxRetries;
                    retryCount = retry ? retryCount + 1 : 0;
                }
                if (retry) {
                    // The retry runs on OkHttp's callback thread and builds a new Call, callback
                    // and pending record.
                    postAsync(url, content, callback);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null) {
                                // Network failures are reported with code 0 and the exception
                                // message, unlike HTTP errors, which carry the status code.
                                callback.onFailure(0, ret.getMessage());
                            }
                            AppLogger.writeLog(8, getTag(), "Report onError:" + ret.toString());
                        }
                    });
                }
            }


        };


        // A null callback leaves the default event listener in place.
        final Call call = newPostCall(url, content, callback != null ? callback.getEventListener() : null);
        if (call == null) {
            return;
        }


        requestSeq++;
        final String reqType = "http_post_" + requestSeq;

        RequestRecord requestRecord = new RequestRecord(reqType, System.currentTimeMillis());
        // Stored before enqueue, so the record exists whichever callback runs first.
        pendingCalls.put(localCall, requestRecord);

        call.enqueue(localCall);


    }

    public void getAsync(final String url, final Map<String, String> map, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return;
        }

        // Captured per attempt, because each retry calls getAsync again.
        final long startTime = System.currentTimeMillis();

        final Call call = newGetCall(url, map, callback != null ? callback.getEventListener() : null);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same count as the post path: retries while retryCount is below maxRetries minus
                // 1, then resets once retries run out.
                final boolean retry;
                synchronized (RetryHttpClient.this) {
                    retry = retryCount < maxRetries - 1;
                    retryCount = retry ? retryCount + 1 : 0;
                }
                if (retry) {
                    // The retry builds the query string and call again from the same map.
                    getAsync(url, map, callback);
                } else {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null) {
                                callback.onFailure(0, e.getMessage());
                            }
                            AppLogger.writeLog(8, getTag(), "Report onError:" + e.toString());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                synchronized (RetryHttpClient.this) {
                    // Any response resets the shared counter, as in postAsync.
                    retryCount = 0;
                }

                String tempRet = "";
                try {
                    tempRet = response.body().string();
                } catch (IOException ioe) {
                }

                final boolean isSuccess = response.isSuccessful();
                final String content = tempRet;
                final long spendTime = System.currentTimeMillis() - startTime;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            if(callback != null) {
                                callback.onSuccess(content, spendTime);
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailure(response.code(), content);
                            }
                        }

                    }
                });

                if (response != null) {
                    // Closed here on the OkHttp thread; the posted Runnable uses only the body
                    // already read and the status code.
                    response.close();
                }
            }
        });
    }

    /**
     * Blocks the calling thread, and the callback runs on that same thread, not on the main
     * thread.
     */
    public void getSync(final String url, final Map<String, String> map, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return;
        }

        try {
            final long startTime = System.currentTimeMillis();

            final Call call = newGetCall(url, map, callback != null ? callback.getEventListener() : null);
            // Network failures throw IOException from execute and go to the retry logic below.
            final Response response = call.execute();

            if (response != null && response.isSuccessful()) {
                if (callback != null) {
                    // The body is read only when there is a callback to receive it.
                    final String ret = response.body().string();
                    final long spendTime = System.currentTimeMillis() - startTime;
                    callback.onSuccess(ret, spendTime);
                }
            } else {
                if (callback != null) {
                    // A null response also reaches this branch and fails on code(); only IOException
                    // is caught here.
                    callback.onFailure(response.code(), "rsp code error");
                }
            }

            if (response != null) {
                response.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Uses the same count as the async paths, so maxRetries 3 gives three attempts; each
            // retry recurses and adds a stack frame.
            if (retryCount < maxRetries - 1) {
                retryCount++;
                getSync(url, map, callback);
            } else {

                if (callback != null) {
                    callback.onFailure(0, e.getMessage());
                }

                // Reset after the final failure, so the next request starts counting from 0.
                retryCount = 0;

                AppLogger.writeLog(8, TAG, "Report onError:" + e.toString());
            }
        }
    }

    /**
     * Gives the nested Runnables the log tag.
     */
    static String getTag() {
        return TAG;
    }
}
