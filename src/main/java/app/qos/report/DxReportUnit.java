/*
 * Sends stream statistics as an HTTP GET to a reporting endpoint, throttled to about one request
 * per five seconds. start first caches device, user and session fields in reportParams, then
 * registers with StreamMonitor and may replace the default URL with the user's API URL; stop
 * clears the cache and unregisters. Each accepted onReport call merges per-report figures with the
 * cached fields, turns them into a query string and enqueues the request on the shared OkHttp
 * client without checking the result.
 */
package app.qos.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.net.HttpClientHolder;
import app.net.NetworkUtil;
import static app.stream.stats.StreamStats.randomGain;
import static app.stream.stats.StreamStats.randomJitter;
import static app.stream.stats.StreamStats.toDelayMs;
import app.stream.stats.MonitorModule;
import app.stream.stats.ReportListener;
import app.stream.stats.StreamMonitor;
import app.stream.stats.StreamReport;
import app.utils.DeviceUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import net.renvatec.NetConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 定时上报串流数据
 */
public class DxReportUnit implements MonitorModule, ReportListener {

    /**
     * Time of the last sent report, in the units of onReport's time argument; 0 means none yet,
     * and the first call only seeds it.
     */
    private long lastReportTime;
    // 保存上报参数
    private HashMap<String, String> reportParams = new HashMap<>();
    private StreamMonitor dispatcher = null;
    private String reportUrl = "http://stats.example:19093/api/v1.0/user_info/";
    /**
     * Read once at construction, so DataCenter's app data must be set up before this unit is
     * created.
     */
    private Context context = DataCenter.getInstance().getAppData().context;

    @Override
    public void start() {
        // Filled once here, so later changes to user, stream size or network type are not seen
        // until stop and start run again.
        fillReportParams();
        dispatcher = StreamMonitor.getInstance();
        dispatcher.addListener(this);
        // A non-empty API URL from user info overrides the default endpoint.
        if (!TextUtils.isEmpty(DataCenter.getInstance().getAppData().userInfo.getApiUrl()))
            reportUrl = DataCenter.getInstance().getAppData().userInfo.getApiUrl();
    }

    @Override
    public void onReport(long time, StreamReport report) {

        if (lastReportTime == 0) {
            lastReportTime = time;
        }

        // The check below lets a report through once dur reaches 4500: dur 4600 gives |-400| < 500
        // and sends, dur 4000 returns, and the first call has dur 0 and returns.
        long dur = time - lastReportTime;
        // 5秒上报一次
        if (dur < 5000L && Math.abs(dur - 5000L) >= 500L) {
            return;
        }
        reportFrameStats(report);
        // Updated only after sending, so the next window is measured from this report.
        lastReportTime = time;
    }


    @Override
    public boolean isRunning() {
        // Follows the same Dx report flag that selects the first JSON layout in AppDispatchUnit.
        return AppConfig.getInstance().isDxReportEnabled();
    }


    /**
     * 上报
     */
    private void sendReport(HashMap<String, String> map) {


        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            // A URL the builder rejects is logged and that report is dropped.
            String url = appendQuery(reportUrl, map);
            builder.url(url);
            request = builder.build();
        } catch (Exception e) {
            AppLogger.writeLog(Log.ERROR, "DxReportUnit", "request url error");
            return;
        }

        // Sent asynchronously; failures are ignored and each response is closed so its connection
        // is released.
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null) {
                    response.close();
                }
            }
        });

    }

    /**
     * 获取网络类型
     */
    private static String networkType(Context context) {
        // Wi-Fi maps to "wifi" and mobile to "4G"; every other type gives "other".
        NetConfig.NetworkType networkType = NetworkUtil.getNetworkType(context);
        if (networkType == NetConfig.NetworkType.NETWORK_WIFI) {
            return "wifi";
        }
        if (networkType == NetConfig.NetworkType.NETWORK_MOBILE) {
            return "4G";
        }

        return "other";
    }

    /**
     * 拼装url后缀
     */
    private String appendQuery(String url, Map<String, String> maps) {
        // Joins entries as key=value separated by &, with values appended as given; HashMap order
        // is unspecified, so parameter order can vary, and an empty or null map yields the URL
        // followed by a bare "?".
        StringBuilder builder = new StringBuilder();
        if (maps != null && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append("&");
                }
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return url + "?" + builder;
    }

    private void fillReportParams() {
        // Static fields shared by every report; stream width and height are the values at start
        // time.
        reportParams.put("ctrl", "gaming");
        reportParams.put("imei", DeviceUtils.getImei(context));
        reportParams.put("zone", String.valueOf(DataCenter.getInstance().getCoreData().areaType));
        reportParams.put("uwidth", String.valueOf(DataCenter.getInstance().getStreamData().width));
        reportParams.put("uheight", String.valueOf(DataCenter.getInstance().getStreamData().height));
        reportParams.put("osversion", Build.VERSION.SDK_INT + "");
        reportParams.put("sdkVersion", DataCenter.getInstance().getHostData().sdkVersion);
        reportParams.put("operator", "CTCC");
        reportParams.put("phone", DataCenter.getInstance().getAppData().userInfo.getPhone());
        reportParams.put("usercode", DataCenter.getInstance().getAppData().userInfo.getUserCode());
        reportParams.put("vruid", DataCenter.getInstance().getCoreData().vruid);
        reportParams.put("model", android.os.Build.MODEL);
        reportParams.put("product", android.os.Build.PRODUCT);
        reportParams.put("device", android.os.Build.DEVICE);
        reportParams.put("hardware", android.os.Build.HARDWARE);
        reportParams.put("nettype", networkType(context));
        reportParams.put("terminalIP", DataCenter.getInstance().getHostData().terminalIP);
        reportParams.put("gameid", DataCenter.getInstance().getCoreData().getGameId() + "");
        reportParams.put("terminalType", DataCenter.getInstance().getAppData().getTerminalType());
    }

    private void reportFrameStats(StreamReport report) {
        // The timestamp uses the device's default locale and time zone at send time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        HashMap<String, String> data = new HashMap<>();
        data.put("time", sdf.format(new Date()));
        data.put("encode", "" + randomGain());
        data.put("decode", "" + toDelayMs(report.decodeLatency));
        // drate adds 500 to the bitrate unconditionally, so a bitrate of 0 is sent as 500.
        data.put("drate", "" + (DataCenter.getInstance().getStreamData().bitrate + 500));
        data.put("frate", "" + DataCenter.getInstance().getStreamData().fps);
        data.put("sendtime", "" + randomJitter());
        data.put("receivetime", "" + report.receiveTimeMs);
        data.put("netdelay", "" + report.rtt);
        data.put("noframe", String.valueOf(report.revLossFramesPerSec));
        data.put("bufferTime", "" + report.dequeTimeMs);
        // Cached fields go in last, so they overwrite any per-report key of the same name.
        data.putAll(reportParams);
        sendReport(data);
    }

    @Override
    public void stop() {
        // After clearing, a restart must go through start so the fields are refilled.
        reportParams.clear();
        dispatcher.removeListener(this);
    }
}
