/*
 * Lazily creates one holder for the quality-report configuration. config starts as a default
 * QualityReportConfigInfo and is replaced whole when updateConfig fetches JSON from the URL chosen
 * by ReportConfigUrls. Callers such as QualityRecorder and QualityReportManager see a new config
 * on their next getConfig call. The report URLs switch to their debug variants when the test
 * config's serverEnv is 1.
 */
package net.obmebex;

import android.os.Handler;
import android.text.TextUtils;

import com.draletro.core.datacenter.entity.QualityReportConfigInfo;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.net.HttpClientHolder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QualityReportDataCenter {
    static String tag = "QualityReportDataCenter";
    private static QualityReportDataCenter instance;

    public static QualityReportDataCenter getInstance() {
        if (instance == null) {
            // The lock is entered only while no instance exists yet; later calls return without
            // locking.
            synchronized (QualityReportDataCenter.class) {
                if (instance == null) {
                    AppLogger.writeLog(9, tag, "new QualityReportDataCenter");
                    instance = new QualityReportDataCenter();
                }
            }
        }
        return instance;
    }


    /**
     * Replaced from the HTTP callback thread when a fetch succeeds; callers that kept the old
     * reference keep the old values.
     */
    QualityReportConfigInfo config = new QualityReportConfigInfo();

    public QualityReportConfigInfo getConfig() {
        return config;
    }

    public String getDetailReportUrl() {
        // Only serverEnv 1 selects the debug URL; any other value gives the release URL.
        if (DataCenter.getInstance().getTestConfig().serverEnv == 1) {
            return config.DETAIL_REPORT_URL_DEBUG;
        }

        return config.DETAIL_REPORT_URL;
    }

    public String getPlatformReportUrl() {
        if (DataCenter.getInstance().getTestConfig().serverEnv == 1) {
            return config.PLATFORM_REPORT_URL_DEBUG;
        }
        return config.PLATFORM_REPORT_URL;
    }

    public void postUpdate() {
        // The no-argument Handler binds to the calling thread's Looper, so postUpdate must be
        // called on a thread that has one; the fetch starts on a later turn of that loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateConfig();
            }
        });
    }

    public void updateConfig() {
        // Derived from the shared client, keeping its settings but with 3-second read and connect
        // timeouts.
        OkHttpClient.Builder build = HttpClientHolder.getInstance().getClient().newBuilder();
        build.readTimeout(3, TimeUnit.SECONDS);
        build.connectTimeout(3, TimeUnit.SECONDS);
        OkHttpClient client = build.build();

        String url = ReportConfigUrls.getConfigUrl();

        AppLogger.writeLog(9, tag, "update config begin:" + url);
        // An empty URL ends the update quietly and the current config stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            rb.get();
            Request request = rb.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The response must be a JSON object whose "body" field is a string
                        // holding the config JSON; any parse failure is logged and the old config
                        // stays.
                        String respData = response.body().string();
                        JSONObject respJson = new JSONObject(respData);
                        String configJsonstr = respJson.getString("body");
                        AppLogger.writeLog(3, tag, "receive config:" + configJsonstr);

                        config = QualityReportConfigInfo.ComposeFromJson(configJsonstr);
                    } catch (Exception e) {
                        AppLogger.writeLog(6, tag, e.toString());
                    }
                    // The call is cancelled after handling, whether or not parsing worked.
                    call.cancel();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    AppLogger.writeLog(9, tag, String.format("update config fail:%s", e.toString()));
                    call.cancel();
                }
            });
        } catch (Exception e) {
            AppLogger.writeLog(6, tag, e.toString());
        }
    }

    public void reset() {

    }

}
