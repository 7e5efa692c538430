package app.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.sdk.SdkManager;
import app.stream.stats.StreamMonitor;
import app.utils.RequestSigner;
import backend.BackendServer;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.play.api.DataListener;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.EventListener;
import com.draletro.play.api.ReadyListener;
import com.draletro.play.api.StatusListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The client pointed at the stand-in back end through its cached cloud config, as a run starts it. */
public final class StandIn {
    public static final String KEY = "net-test-key";
    public static final String SECRET = "net-test-secret";

    private StandIn() {
    }

    /** Writes the cached config for KEY, gives the app that key, and loads the config as SdkManager.init does. */
    public static Context configure(BackendServer backend) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The config file has to exist before CloudConfigHolder.init below reads it; the steps
        // after follow SdkManager.init's order.
        backend.writeConfig(context.getFilesDir(), KEY, SECRET);
        DataCenter.getInstance().getAppData().init(context, context.getPackageName(), KEY, "android", "1.0",
                System.currentTimeMillis(), "test", "1001", "seed", false);
        DataCenter.getInstance().getHostData().init(context);
        DataCenter.getInstance().getStreamData().initialize();
        CloudConfigHolder.getInstance().init(context);
        StreamMonitor.getInstance().init(context);
        return context;
    }

    public static void idle() {
        // Runs only what is due now; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds; real time and the looper clock go on together, so that
     * delayed messages of the background loopers come due.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 20 ms of looper time plus a 20 ms sleep: about 30 s of each before
        // failing.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // The sleep gives background threads real time; idleFor alone only advances the main
            // looper's clock.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The device decodes H.264 in hardware. */
    public static void addHardwareAvcDecoder() {
        // A 1920x1080 H.264 decoder with surface output, marked as hardware, so the stream finds a
        // hardware decoder.
        MediaCodecInfo.CodecCapabilities avc = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setIsHardwareAccelerated(true).setCapabilities(avc).build());
    }

    /** The presenter's listeners, noting each callback in heard: "ready", "status CODE REPORT", "error CODE REPORT", "released CODE REPORT". */
    public static class Presenter implements ReadyListener, StatusListener, ErrorListener, EventListener, DataListener {
        final List<String> heard;

        public Presenter(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onReady() {
            heard.add("ready");
        }

        @Override
        public void onStatus(int code, int value1, int value2, int reportCode, String msg) {
            heard.add("status " + code + " " + reportCode);
        }

        @Override
        public void onError(int code, int reportCode, String msg) {
            heard.add("error " + code + " " + reportCode);
        }

        @Override
        public void onEvent(int code, int reportCode, boolean isError, String msg) {
            heard.add("released " + code + " " + reportCode);
        }

        /**
         * Data callbacks are not noted.
         */
        @Override
        public void onData(int cmd, int code, String data) {
        }
    }

    /** Starts game 1208 through SdkManager as CloudGamePresenter does, with a presenter noting into heard. */
    public static void startSession(String key, String secret, List<String> heard) {
        SdkManager sdk = SdkManager.getInstance();
        Presenter presenter = new Presenter(heard);
        sdk.init2(RuntimeEnvironment.getApplication(), "YOUR_CHANNEL_ID", key, "lightplay_sdk_android", secret, "1001", true);
        sdk.setConfig(presenter);
        sdk.setListener(presenter);
        sdk.setStatsListener(presenter);
        sdk.setEventHandler(presenter);
        sdk.setCallback(presenter);
        // setUrl comes after every listener is set, so the launch it starts has all of them to
        // call.
        sdk.setUrl("1208");
    }

    /** The body of a union apply for this device, with the fields the stand-in reads. */
    public static String applyBody(String extra) throws Exception {
        // null gives a body with only dev_id; a dev_id in extra is overwritten.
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
        // Signed with the given secret over the parameters, the body and the config's sign path.
        String query = RequestSigner.buildSignedQuery(parameters, body, secret, AppConfig.instance().getApplySignPath());
        // Two retries and a 3000 ms DNS timeout bound how long a failing apply takes.
        RetryHttpClient client = new RetryHttpClient.Builder().setMaxRetries(2).setDns(new TimeoutDns(3000)).build();
        // Asynchronous: callers wait for the callback, for example with waitFor on Reply.done.
        client.postAsync(AppConfig.instance().getBaseUrl() + "?" + query, body, callback);
    }

    /** An HttpCallback that keeps the reply or the failure. */
    public static class Reply implements HttpCallback {
        /**
         * volatile: written on the HTTP client's thread and read by waitFor on the test thread.
         */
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
            // Either outcome ends the wait.
            return body != null || failure != null;
        }
    }
}
