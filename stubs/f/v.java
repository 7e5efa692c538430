// Stands for okhttp3.OkHttpClient (q: newBuilder, a: newCall; v.b: its Builder); it is one, so real-name callers work too.
package f;

import java.util.concurrent.TimeUnit;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class v extends OkHttpClient {
    private final OkHttpClient real;

    public v() {
        this(new OkHttpClient());
    }

    private v(OkHttpClient real) {
        this.real = real;
    }

    public b q() {
        return new b(real.newBuilder());
    }

    public e_2 a(y request) {
        return new e_2(real.newCall(request.real));
    }

    @Override
    public Call newCall(Request request) {
        return real.newCall(request);
    }

    public static class b {
        private final OkHttpClient.Builder builder;

        public b() {
            this(new OkHttpClient.Builder());
        }

        b(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public b a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public b b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public b a(HostnameVerifier hostnameVerifier) {
            builder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        public b a(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public b a(j connectionPool) {
            builder.connectionPool(connectionPool.real);
            return this;
        }

        public b a(o dns) {
            builder.dns(dns);
            return this;
        }

        public b a(p eventListener) {
            builder.eventListener(eventListener);
            return this;
        }

        public b a(n dispatcher) {
            builder.dispatcher(dispatcher.real);
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
