package app.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.stream.stats.StreamMonitor;
import app.utils.RequestSigner;
import backend.BackendServer;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The client pointed at the stand-in back end through its cached cloud config, as a run starts it. */
public final class StandIn {
    public static final String KEY = "net-test-key";
    public static final String SECRET = "net-test-secret";

    private StandIn() {
    }

    /** Writes the cached config for KEY, gives the app that key, and loads the config as SdkManager.init does. */
    public static Context configure(BackendServer backend) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend.writeConfig(context.getFilesDir(), KEY, SECRET);
        DataCenter.getInstance().getAppData().init(context, context.getPackageName(), KEY, "android", "1.0",
                System.currentTimeMillis(), "test", "1001", "seed", false);
        DataCenter.getInstance().getHostData().init(context);
        DataCenter.getInstance().getStreamData().initialize();
        CloudConfigHolder.getInstance().init(context);
        StreamMonitor.getInstance().init(context);
        return context;
    }

    /** Runs the main looper (and the clock background loopers wait on) until done holds. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The body of a union apply for this device, with the fields the stand-in reads. */
    public static String applyBody(String extra) throws Exception {
        JSONObject body = extra == null ? new JSONObject() : new JSONObject(extra);
        body.put("dev_id", Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
        return body.toString();
    }

    /** Posts a union apply signed with secret, as AreaApplier does, and hands the reply to callback. */
    public static void apply(String body, String secret, HttpCallback callback) throws Exception {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("AccessKey", KEY);
        parameters.put("Version", "2020-11-01");
        parameters.put("Timestamp", System.currentTimeMillis() + "");
        parameters.put("SignatureVersion", "1.1");
        parameters.put("Format", "JSON");
        parameters.put("SignatureNonce", "nonce1");
        parameters.put("SignatureMethod", "HMAC-SHA1");
        String query = RequestSigner.buildSignedQuery(parameters, body, secret, AppConfig.instance().getApplySignPath());
        RetryHttpClient client = new RetryHttpClient.Builder().setMaxRetries(2).setDns(new TimeoutDns(3000)).build();
        client.postAsync(AppConfig.instance().getBaseUrl() + "?" + query, body, callback);
    }

    /** An HttpCallback that keeps the reply or the failure. */
    public static class Reply implements HttpCallback {
        public volatile String body;
        public volatile String failure;

        @Override
        public void onSuccess(String result, long millTime) {
            body = result;
        }

        @Override
        public void onFailure(int code, String reason) {
            failure = code + " " + reason;
        }

        @Override
        public HttpResult getEventListener() {
            return null;
        }

        public boolean done() {
            return body != null || failure != null;
        }
    }
}
