package app.util;

import android.os.Handler;
import android.os.Looper;

import f.a0;
import f.u;
import f.v;
import f.y;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.stream.api2.StreamFacade;

/**
 * HTTP GET client with 3-second timeouts and up to maxRetries attempts on failure. Results are
 * delivered on the main thread.
 */
public class NetworkClient<T> {
    v client;
    private int maxRetries;
    private int retryCount;
    private static String tag = "NetWorkUtils";

    static {
        // The result of this call is discarded.
        u.a("application/json; charset=utf-8");
    }

    static String getTag() {
        return tag;
    }

    public NetworkClient(Builder builder) {

        this.maxRetries = builder.retries;
        client =
                new v.b()
                        .b(3, TimeUnit.SECONDS)
                        .a(3, TimeUnit.SECONDS)
                        .a();
    }

    /**
     * Builds and logs a GET request for the URL without running it.
     */
    public f.e_2 newCall(String url) {
        StreamFacade.getInstance().log(tag, "get request address " + url);
        y.a b = new y.a().b(url);
        y request = b.a();
        return client.a(request);
    }

    public void get(final String url, final StringCallback callback) {
        newCall(url)
                .a(
                        new f.f_2() {
                            @Override
                            public void a(f.e_2 call, a0 response) {
                                String result = "";
                                try {
                                    result = response.g().l();
                                } catch (IOException e) {
                                }
                                // The result is sent to onFailure or onSuccess on the main thread
                                // according to this flag, and the body is read before that.
                                boolean isError = !response.n();
                                final String postResponse = result;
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
                            public void a(f.e_2 call, final IOException e) {
                                // The retry count is shared by every request on this client and
                                // never reset, so retries used up by one URL count against later
                                // ones.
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

    /**
     * Retries default to 0. With 0 or 1 there is no retry, because the check uses maxRetries - 1.
     */
    public static class Builder {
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
