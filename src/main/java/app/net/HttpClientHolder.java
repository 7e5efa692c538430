/*
 * Holds one process-wide OkHttpClient with fixed timeouts, a small connection pool and a
 * TimeoutDns resolver, created lazily on the first getInstance call. getClient returns that shared
 * client. getHttpsClient derives a new client from it on each call, set up with the platform
 * default trust manager and hostname verifier. If that setup throws, getHttpsClient returns the
 * shared client instead.
 */
package app.net;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientHolder {
    /**
     * Declared volatile so that, with the double-checked lock in getInstance, other threads see a
     * fully built holder.
     */
    private static volatile HttpClientHolder instance;
    private OkHttpClient client;
    
    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust store. The
     * first X509TrustManager it offers is returned, and if it offers none an IllegalStateException
     * is thrown.
     */
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
    
    /**
     * The parameter shadows the field, so reassigning it changes only the returned client and the
     * shared one keeps its settings. newBuilder shares the connection pool and dispatcher with the
     * source client. Any exception is printed and the unmodified client is returned.
     */
    private OkHttpClient withUnsafeSsl(OkHttpClient client) {
        try {
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            X509TrustManager trustManager = defaultTrustManager();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            OkHttpClient.Builder builder = client.newBuilder();
            builder.hostnameVerifier(hostnameVerifier);
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
            client = builder.build();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }
    
    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }
    
    /**
     * Connect and read timeouts are 10 s. The pool keeps at most 5 idle connections, each for up
     * to 10 s. DNS lookups go through a TimeoutDns built with 3000.
     */
    private HttpClientHolder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS));
        builder.dns(new TimeoutDns(3000));
        client = builder.build();
    }
    
    public OkHttpClient getClient() {
        return client;
    }
    
    /**
     * Builds a fresh client on every call, so a caller that needs one instance should keep the
     * result.
     */
    public OkHttpClient getHttpsClient() {
        return withUnsafeSsl(client);
    }
}
