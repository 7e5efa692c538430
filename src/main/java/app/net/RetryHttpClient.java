package app.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.debug.log.AppLogger;
import app.core.base.http.media.MediaTypes;

import f.a0;
import f.o;
import f.v;
import f.y;
import f.z;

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

    private v client;
    private ExecutorService callbackExecutor;
    private int maxRetries = 0;
    private o dns;

    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    private int timeoutSeconds;
    private int retryCount;

    private int requestSeq;

    private static String TAG = "NetWorkRetryUtils";

    private final ConcurrentHashMap<f.f_2, RequestRecord> pendingCalls
            = new ConcurrentHashMap<f.f_2, RequestRecord>();

    private class RequestRecord {
        public long startTime;

        RequestRecord(String type, long startTime) {
            this.startTime = startTime;

        }

    }

    public RetryHttpClient(Builder builder) {
        this.maxRetries = builder.maxRetries;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.callbackExecutor = builder.executor;
        this.dns = builder.dns;
    }

    public static class Builder {
        private ExecutorService executor;

        private o dns;
        private int maxRetries = 0;
        private int timeoutSeconds = 5;

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setDns(o dns) {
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
    public f.e_2 newPostCall(final String url, final String content, HttpResult result) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return null;
        }

        // Chooses the https or plain shared client by URL prefix, then derives a per-call client
        // with the timeouts, executor and dns applied.
        client = url.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getClient();

        // Without a supplied result, an anonymous default is used.
        result = (result == null ? new HttpResult("default", false) {} : result);

        v.b builder = client.q();

        builder.a(result)
                .b(timeoutSeconds, TimeUnit.SECONDS)
                .a(timeoutSeconds, TimeUnit.SECONDS);

        if (callbackExecutor != null) {
            builder.a(new f.n(callbackExecutor));
        }

        if (dns != null) {
            builder.a(dns);
        }

        final v client = builder.a();

        z body = z.a(MediaTypes.POST_BODY, content);

        y.a ok = new y.a();

        ok.b(url);
        ok.a(body);

        return client.a(ok.a());
    }


    /**
     * The URL is not checked for null here, and a '?' is always added, even with no parameters.
     */
    public f.e_2 newGetCall(final String url, final Map<String, String> map, HttpResult result) {

        client = url.startsWith("https") ? HttpClientHolder.getInstance().getHttpsClient() : HttpClientHolder.getInstance().getClient();

        StringBuilder paramBuilder = new StringBuilder();

        if (map != null) {
            int i = 0;
            for (String word : map.keySet()) {
                if (i > 0) {
                    paramBuilder.append("&");
                }
                try {
                    // A value that fails to encode is skipped, but the '&' for it has already been
                    // appended.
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

        v.b builder = client.q();
        builder.a(result)
                .b(timeoutSeconds, TimeUnit.SECONDS)
                .a(timeoutSeconds, TimeUnit.SECONDS);

        if (callbackExecutor != null) {
            builder.a(new f.n(callbackExecutor));
        }

        if (dns != null) {
            builder.a(dns);
        }

        final v client = builder.a();

        y.a ok = new y.a();

        ok.b(realUrl);
        return client.a(ok.a());
    }


    public void postAsync(final String url, final String content, final HttpCallback callback) {

        final f.f_2 localCall = new f.f_2() {
            @Override
            public void a(f.e_2 call, final a0 response) {
                // Elapsed time comes from the record stored under this callback before the call
                // was queued. The record is dropped once it is read.
                final long spendTime = System.currentTimeMillis() - pendingCalls.get(this).startTime;
                pendingCalls.remove(this);
                synchronized (RetryHttpClient.this) {
                    retryCount = 0;
                }

                String tempRet = "";
                try {
                    // A body read failure leaves the text empty, and the response is still
                    // reported.
                    tempRet = response.g().l();
                } catch (IOException ioe) {
                }

                final boolean isSuccess = response.n();
                final String bodyString = tempRet;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            if(callback != null) {
                                callback.onSuccess(bodyString, spendTime);
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailure(response.k(), bodyString);
                            }
                        }
                    }
                });
            }

            @Override
            public void a(f.e_2 call, IOException e) {
                pendingCalls.remove(this);
                final IOException ret = e;
                // With maxRetries 3, the first two failures resend and the third reports. Each
                // resend builds a new call and record.
                final boolean retry;
                synchronized (RetryHttpClient.this) {
                    retry = retryCount + 1 < maxRetries;
                    retryCount = retry ? retryCount + 1 : 0;
                }
                if (retry) {
                    postAsync(url, content, callback);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null) {
                                callback.onFailure(0, ret.getMessage());
                            }
                            AppLogger.writeLog(8, getTag(), "Report onError:" + ret.toString());
                        }
                    });
                }
            }


        };


        // A null callback leaves the default event listener in place.
        final f.e_2 call = newPostCall(url, content, callback != null ? callback.getEventListener() : null);
        if (call == null) {
            return;
        }


        requestSeq++;
        final String reqType = "http_post_" + requestSeq;

        RequestRecord requestRecord = new RequestRecord(reqType, System.currentTimeMillis());
        // Registered before enqueueing so the response handler always finds the start time.
        pendingCalls.put(localCall, requestRecord);

        call.a(localCall);


    }

    public void getAsync(final String url, final Map<String, String> map, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return;
        }

        final long startTime = System.currentTimeMillis();

        final f.e_2 call = newGetCall(url, map, callback != null ? callback.getEventListener() : null);
        call.a(new f.f_2() {
            @Override
            public void a(f.e_2 call, IOException e) {
                // Same count as the post path: retries while retryCount is below maxRetries minus
                // 1, then resets once retries run out.
                final boolean retry;
                synchronized (RetryHttpClient.this) {
                    retry = retryCount < maxRetries - 1;
                    retryCount = retry ? retryCount + 1 : 0;
                }
                if (retry) {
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
            public void a(f.e_2 call, final a0 response) {
                synchronized (RetryHttpClient.this) {
                    retryCount = 0;
                }

                String tempRet = "";
                try {
                    tempRet = response.g().l();
                } catch (IOException ioe) {
                }

                final boolean isSuccess = response.n();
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
                                callback.onFailure(response.k(), content);
                            }
                        }

                    }
                });

                // Closed after the body has been read into a string. The posted runnable reads
                // only the status code later.
                if (response != null) {
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the calling thread. Retries recurse, then reset the counter after the final error.
     */
    public void getSync(final String url, final Map<String, String> map, final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.writeLog(6, TAG, "address null , request error");
            return;
        }

        try {
            final long startTime = System.currentTimeMillis();

            final f.e_2 call = newGetCall(url, map, callback != null ? callback.getEventListener() : null);
            final a0 response = call.g();

            if (response != null && response.n()) {
                if (callback != null) {
                    final String ret = response.g().l();
                    final long spendTime = System.currentTimeMillis() - startTime;
                    callback.onSuccess(ret, spendTime);
                }
            } else {
                if (callback != null) {
                    // A null response also reaches this branch and fails on k(); only IOException
                    // is caught here.
                    callback.onFailure(response.k(), "rsp code error");
                }
            }

            if (response != null) {
                response.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount < maxRetries - 1) {
                retryCount++;
                getSync(url, map, callback);
            } else {

                if (callback != null) {
                    callback.onFailure(0, e.getMessage());
                }

                retryCount = 0;

                AppLogger.writeLog(8, TAG, "Report onError:" + e.toString());
            }
        }
    }

    static String getTag() {
        return TAG;
    }
}
