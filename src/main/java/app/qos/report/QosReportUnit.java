/*
 * Gathers per-report stream quality samples into a periodic QoS report that is posted as JSON, and
 * keeps a per-session file of lag details that is uploaded on a later start. start() picks the
 * cloud config entry for this app, sets lag thresholds, decides whether this device uploads
 * details, starts the RTT estimator and queues the upload of the previous session's file.
 * onReport() then either adds a sample or, once the configured period has passed, builds and posts
 * a report and resets the lag counters. Session files are written on the disk executor and read
 * back and deleted on the network executor. stop() sends a final report before it clears the
 * config and releases the writer and estimator.
 */
package app.qos.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.datacenter.entity.LaggedDetail;
import com.draletro.core.datacenter.entity.QosReportEntity;

import stream.control.RttEstimator;
import app.datacenter.DataCenter;
import app.datacenter.StreamStats;
import app.debug.log.AppLogger;
import stream.status.codes.StatusCodeRegistry;
import app.net.AppExecutors;
import app.net.HttpClientHolder;
import app.stream.stats.MonitorModule;
import app.stream.stats.ReportListener;
import app.stream.stats.StreamMonitor;
import app.stream.stats.StreamReport;
import app.stream.stats.StreamStats.SumCountAverager;
import app.video.stats.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects stream QoS samples, posts periodic reports and keeps lag details
 * in files that are uploaded on the next start.
 */
public class QosReportUnit implements MonitorModule, ReportListener {
    private static final String TAG = "ViuReportUnit";
    /**
     * Content type for every POST body sent by postJson.
     */
    public static final MediaType JSON_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    private StreamMonitor lagMonitor;
    /**
     * Set only in start(), when detail reporting is enabled and this device's uuid is in the
     * configured range or list; reportDetail() posts nothing while it is false.
     */
    private boolean reportDetail = false;
    /**
     * Millisecond timestamp of the last periodic report; 0 means not yet seeded, and the first
     * onReport call sets it to that call's time.
     */
    private long lastReportTime;
    /**
     * Lag counts per level plus total, max and average lag time; reset after each report that is
     * actually built.
     */
    private LagStats laggedStats = new LagStats();
    private SumCountAverager rttSamples = new SumCountAverager();
    private SumCountAverager bitrateSamples = new SumCountAverager();
    private SumCountAverager decodeSamples = new SumCountAverager();

    private int maxLagLevel = 0;
    private RttEstimator rttMonitor;

    /**
     * Report detail vars
     */
    private String detailFileName;
    private String detailDir;
    private FileWriter detailWriter;

    /**
     * Config entry whose access key matches the app key; while it is null the period defaults to
     * 60 s and both report URLs count as empty, so nothing is posted.
     */
    private CloudJsonEntity.BodyBean.QosReportConfigBean reportConfig;
    private Context context;
    private String netType;
    boolean hasConfig = false;

    /**
     * With periodSec > 0 the configured period is reported as is; with 0 the period is measured
     * from lastReportTime, e.g. 2500 ms elapsed gives 2, which is under 3 and returns before the
     * counters are reset, so those samples carry over.
     */
    private void reportQos(int periodSec, long now) {
        QosReportEntity qosInfo = new QosReportEntity();

        int actualPeriod =  periodSec > 0 ? periodSec
                : (int) (now - lastReportTime) / 1000;

        if (actualPeriod < 3) {
            return;
        }

        qosInfo.period = actualPeriod;
        // Reads indices 0 to 3, so the level count array must hold at least four entries.
        qosInfo.countL0 = laggedStats.getLevelCounts()[0];
        qosInfo.countL1 = laggedStats.getLevelCounts()[1];
        qosInfo.countL2 = laggedStats.getLevelCounts()[2];
        qosInfo.countL3 = laggedStats.getLevelCounts()[3];
        qosInfo.laggedTotalTime = laggedStats.getTotalLagMs();
        qosInfo.maxLaggedTime = laggedStats.getMaxLagMs();
        qosInfo.aveLaggedTime = laggedStats.averageLagMs();
        // rttMonitor is null before start() sets it up and after stop(), and then loss rate and
        // RTT keep the entity's defaults.
        if (rttMonitor != null) {
            RttEstimator.RttResult rttResult = rttMonitor.estimate();
            qosInfo.lossRate = rttResult.lossRate;
            qosInfo.rtt = rttResult.rtt;
        }
        qosInfo.RTBitrateKbps = bitrateSamples.takeAverage();
        qosInfo.decodeLatency = decodeSamples.takeAverage();

        fillBaseInfo(qosInfo);

        // The counters below are reset even when reportPeriodic drops the report for a missing URL
        // or disabled flag.
        reportPeriodic(qosInfo);

        maxLagLevel = 0;
        laggedStats.reset();
        lastReportTime = now;
    }

    /**
     * Copies stream, host and device fields into the report; the network type is looked up once
     * and cached in netType, so later network changes are not seen here.
     */
    private void fillBaseInfo(QosReportEntity qosInfo) {
        qosInfo.RTFps            = DataCenter.getInstance().getStreamData().rtFps;
        qosInfo.bitrateLevel    = DataCenter.getInstance().getStreamData().bitrateLevel.ordinal();
        qosInfo.streamWidth     = DataCenter.getInstance().getStreamData().streamWidth;
        qosInfo.streamHeight    = DataCenter.getInstance().getStreamData().streamHeight;
        qosInfo.publicIp        = DataCenter.getInstance().getHostData().publicIp;
        qosInfo.brand           = Build.BRAND;
        qosInfo.model           = Build.MODEL;

        if (netType == null) {
            netType = getNetType(context);
        }
        qosInfo.netType         = netType;
        qosInfo.codec           = DataCenter.getInstance().getCoreData().isH265 ? "h265" : "h264";
        qosInfo.lsVersion       = DataCenter.getInstance().getHostData().lsVersion;
    }

    /**
     * A no-op for an empty URL; otherwise the request is queued on the shared OkHttp client and
     * the callbacks only log, so a failed report is not retried.
     */
    private static void postJson(String url, String json) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            RequestBody body = RequestBody.create(JSON_TYPE, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            HttpClientHolder.getInstance().getClient().newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Reading the body and closing the response releases the connection.
                            AppLogger.writeLog(Log.DEBUG, TAG, "response: " + response.body().string());
                            response.close();
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            AppLogger.writeLog(Log.DEBUG, TAG,"response onFailure: " + e.getMessage());
                        }
                    });
        } catch (Exception err) {
            // Catches errors thrown while building the request, such as a URL the builder rejects.
            AppLogger.writeLog(Log.ERROR, TAG,"exception");
        }
    }

    /**
     * Expects the root object from a session file's first line, which holds a "baseInfo" object;
     * that object gets the lag details as "laggedDetail" and is re-sent as a string under "desc"
     * with event code 4800001.
     */
    private void reportDetail(JSONObject detailRoot, List<LaggedDetail> detailList) {
        if (!reportDetail || detailRoot == null) {
            return;
        }

        JSONObject baseInfo = detailRoot.optJSONObject("baseInfo");
        if (baseInfo == null) {
            baseInfo = new JSONObject();
        }

        // The base info is removed so it appears only inside "desc" and not also as a nested
        // object.
        detailRoot.remove("baseInfo");

        JSONArray jsonArray = new JSONArray();
        if (detailList != null &&  detailList.size() > 0) {
            for (LaggedDetail detail : detailList) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("level", detail.mLevel);
                    jsonObj.put("durationMs", detail.mDurationMs);
                    jsonObj.put("laggedFrame", detail.mLaggedFrame);
                    jsonObj.put("timeStamp", detail.mTimeStamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObj);
            }
        }

        try {
            baseInfo.put("laggedDetail", jsonArray);
            detailRoot.put("event", 4800001);
            detailRoot.put("desc", baseInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String out = detailRoot.toString();

        AppLogger.writeLog(Log.DEBUG, TAG,"httpReportDetail: " + out);
        // reportConfig can already be null here if stop() ran before this background call, and
        // then the empty URL makes postJson return.
        postJson(reportConfig == null ? "" : reportConfig.detailReportUrl, out);
    }

    /**
     * Returns "none" when there is no active connected network, and also for network types other
     * than wifi, mobile and ethernet; every mobile connection is reported as "4G".
     */
    private static String getNetType(Context context) {
        String type = "none";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return type;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = "4G";
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            type = "ethernet";
        }
        return type;
    }

    /**
     * Sends only when a config exists, its period URL is non-empty and periodic reporting is
     * enabled.
     */
    private void reportPeriodic(QosReportEntity qosInfo) {
        if (reportConfig == null || TextUtils.isEmpty(reportConfig.periodReportUrl)
                || !reportConfig.periodReportEnable) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(qosInfo, new TypeToken<QosReportEntity>() {}.getType());
        JSONObject rootNode = new JSONObject();
        try {
            // The entity, serialized as a JSON string, is passed to putStatus with code 4800000 to
            // fill the root object that is posted.
            StatusCodeRegistry.getInstance().putStatus(rootNode, 4800000, json, 0, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String out = rootNode.toString();
        AppLogger.writeLog(Log.DEBUG, TAG,"httpReport: " + out);
        postJson(reportConfig.periodReportUrl, out);
    }

    /**
     * Returns a two-element array of the base info object, or null, and the merged lag detail
     * list, or an empty list; on an I/O or JSON error it returns whatever was read up to that
     * point.
     */
    private Object[] loadDetailFile(String fileName) {
        FileReader fr = null;
        BufferedReader reader = null;
        String line = null;
        JSONObject baseInfo = null;
        List<LaggedDetail> detailList = new ArrayList<>();
        try {
            fr = new FileReader(fileName);
            reader = new BufferedReader(fr);
            int lineCount = 0;
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Empty lines are skipped but still counted, so if the first line is empty no line
                // is read as base info.
                if (TextUtils.isEmpty(line)) {
                    lineCount++;
                    continue;
                }
                // the first non-empty line holds the base info, the rest hold lag detail lists
                if (lineCount <= 0) {
                    baseInfo = new JSONObject(line);
                    lineCount++;
                    continue;
                }
                try {
                    Gson gson = new Gson();
                    // Each later line is one JSON array of details as written by writeLine; a line
                    // that fails to parse is logged and skipped.
                    detailList.addAll((List<LaggedDetail>) gson.fromJson(line, new TypeToken<ArrayList<LaggedDetail>>() {}.getType()));
                } catch (Exception exp) {
                    AppLogger.writeLog(Log.ERROR, TAG,"reflect error");
                }
                lineCount ++;
            } while (true);
            reader.close();
            fr.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Object[] {baseInfo, detailList} ;
    }

    /**
     * Runs on the network executor after a 200 ms sleep, uploads the previous session's details
     * and deletes every detail file except the newest.
     */
    private void flushOldDetails() {
        AppExecutors.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                File dir = new File(detailDir);
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }

                List<String> detailFileList = new ArrayList<>();
                for (File file : files) {
                    if (file.getName().startsWith("detail_")) {
                        detailFileList.add(file.getName());
                    }
                }

                // Names are "detail_" plus milliseconds, so this string sort is chronological as
                // long as those millisecond values have the same number of digits.
                Collections.sort(detailFileList);

                // the newest file belongs to the current session; report the one before it
                if (detailFileList.size() > 1) {
                    // Only the second-newest file is uploaded; with detail_a, detail_b and
                    // detail_c, b is reported, a and b are deleted and c is kept, so a is removed
                    // without upload.
                    Object[] ret = loadDetailFile(detailDir + File.separator + detailFileList.get(detailFileList.size() - 2));
                    JSONObject  baseInfo = (JSONObject) ret[0];
                    List<LaggedDetail> detailList = (List<LaggedDetail>) ret[1];
                    reportDetail(baseInfo, detailList);
                }

                if (detailFileList.size() > 1) {
                    for (int i = 0; i < detailFileList.size() - 1; i++) {
                        File f = new File(detailDir + File.separator + detailFileList.get(i));
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void start() {
        AppLogger.writeLog(Log.DEBUG, TAG,"onCreate");

        context = DataCenter.getInstance().getAppData().context;

        detailDir = context.getFilesDir() + File.separator + "lagged_detail";

        detailFileName = "detail_" + System.currentTimeMillis();
        // An empty line makes writeLine create the session file and write the base info as its
        // first line.
        writeLine("");

        lagMonitor = StreamMonitor.getInstance();
        lagMonitor.addListener(this);

        CloudJsonEntity.BodyBean body = CloudConfigHolder.getInstance().getBody();
        if (body != null) {
            List<CloudJsonEntity.BodyBean.QosReportConfigBean> configBeans = body.getQosReportConfig();
            if (configBeans == null || configBeans.size() == 0) {
                AppLogger.writeLog(9, TAG, "qosReportConfig data empty");
                // This early return leaves the listener registered but skips lag thresholds,
                // markStart, the RTT estimator and the upload of old files, so rttMonitor stays
                // null.
                return;
            }
            // There is no break, so if several entries match the app key the last one wins.
            for (int i = 0; i < configBeans.size(); ++i) {
                if (DataCenter.getInstance().getAppData().appKey.equals(configBeans.get(i).getAccessKey())) {
                    hasConfig = true;
                    reportConfig = configBeans.get(i);
                }
            }
        }

        if (!hasConfig) {
            AppLogger.writeLog(9, TAG, "find qosReportConfig error");
        }

        // Only logs; start continues, and reportPeriodic checks the flag again before each send.
        if (reportConfig != null && !reportConfig.periodReportEnable) {
            AppLogger.writeLog(9, TAG, "report false，return");
        }

        // Thresholds are applied only when exactly three levels are configured; otherwise the
        // detector keeps its current ones.
        if (reportConfig != null && reportConfig.getLagLevel() != null && reportConfig.getLagLevel().size() == 3) {
            List<Integer> levelLists = reportConfig.getLagLevel();
            lagMonitor.getLagDetector().setThresholds(levelLists.get(0), levelLists.get(1), levelLists.get(2));
        }

        lagMonitor.getLagDetector().markStart();

        AppLogger.writeLog(9, TAG, "find mReportConfig success");
        if (reportConfig != null && reportConfig.detailReportEnable) {
            int uuid = 0;
            try {
                // A failed parse leaves uuid at 0, which still takes part in the range and list
                // checks below.
                uuid = Integer.parseInt(DataCenter.getInstance().getAppData().uuidText);
            } catch (Exception exp) {
                AppLogger.writeLog(Log.ERROR, TAG, "String2Int exception");
            }

            // The range is half-open: with uuidStart 0 and uuidEnd 100, uuid 99 qualifies and uuid
            // 100 does not.
            if (uuid >= reportConfig.uuidStart && uuid < reportConfig.uuidEnd) {
                reportDetail = true;
            }

            // The explicit uuid list is consulted only when the range check did not match.
            if (!reportDetail && reportConfig.uuidLists != null) {
                reportDetail = reportConfig.uuidLists.contains(uuid);
            }
        }

        rttMonitor = RttEstimator.getInstance();
        float discardPercent = 0.99f;
        if (reportConfig != null && reportConfig.rttMaxPercent > 0) {
            // The config gives a percentage, e.g. 95 becomes 0.95; without a positive value 0.99
            // is used.
            discardPercent = reportConfig.rttMaxPercent / 100.0f;
        }
        rttMonitor.init(500, 450, discardPercent);
        rttMonitor.start();

        AppLogger.writeLog(Log.DEBUG, TAG,"IsReportDetail: " + reportDetail + ", reportPeriod: " + (reportConfig!=null ? reportConfig.period : "null"));
        AppLogger.writeLog(9, TAG,"reportUrl: " + (reportConfig!=null ? reportConfig.detailReportUrl : "null url"));

        flushOldDetails();
    }

    @Override
    public void onReport(long now, StreamReport report) {
        if (lastReportTime == 0) {
            lastReportTime = now;
        }

        int reportPeriod = reportConfig != null ? reportConfig.period : 60;
        long elapseTimeSec = now - lastReportTime;
        // Fires once elapsed time is over the period or within 500 ms of it; with the default 60 s
        // any elapsed time above 59500 ms triggers a report.
        if (elapseTimeSec - reportPeriod * 1000 > 0 || (Math.abs(elapseTimeSec - reportPeriod * 1000)) < 500) {
            // When the report fires, this call's sample is not added to the averages or lag
            // counters.
            reportQos(reportPeriod, now);
        } else {
            StreamStats stats = DataCenter.getInstance().getStreamData();
            rttSamples.add(stats.rtt);
            bitrateSamples.add(stats.bitrateKbps);
            decodeSamples.add((int)report.decodeLatency);
            maxLagLevel = Math.max(maxLagLevel, (int) report.rtt);
            laggedStats.record(report.laggedDetails);
        }

        // Lag details go to the session file whether or not reportDetail is set; the decision to
        // upload is made on a later start.
        if (report.laggedDetails != null && report.laggedDetails.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(report.laggedDetails, new TypeToken<ArrayList<LaggedDetail>>() {}.getType());
            AppLogger.writeLog(Log.DEBUG, TAG,"LaggedDetail：" + json);
            if (!TextUtils.isEmpty(json)) {
                writeLine(json);
            }
        }
    }

    /**
     * All file work runs on the disk executor; the writer is opened lazily in append mode and
     * stays open until stop().
     */
    public void writeLine(final String line) {
        AppExecutors.getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (detailWriter == null) {
                    try {
                        File file = new File(detailDir + File.separator + detailFileName);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        file.createNewFile();

                        detailWriter = new FileWriter(file, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(line)) {
                    AppLogger.writeLog(Log.DEBUG, TAG,"WRITE: " + line);
                    try {
                        // The leading newline puts each detail array on its own line, after the
                        // base info line that is written without one.
                        detailWriter.write("\n" + line);
                    } catch (IOException e) {
                        return;
                    }
                } else {
                    // an empty line starts the file with the base info
                    JSONObject baseInfo = new JSONObject();
                    try {
                        // The root is filled by putStatus with zero code and empty text, and
                        // "baseInfo" is added beside it; reportDetail later moves that object into
                        // "desc".
                        StatusCodeRegistry.getInstance().putStatus(baseInfo, 0, "", 0, "");
                        JSONObject innerBase = new JSONObject();

                        innerBase.put("bitrateLevel", DataCenter.getInstance().getStreamData().bitrateLevel.ordinal());
                        innerBase.put("streamWidth", DataCenter.getInstance().getStreamData().streamWidth);
                        innerBase.put("streamHeight", DataCenter.getInstance().getStreamData().streamHeight);
                        innerBase.put("publicIp", DataCenter.getInstance().getHostData().publicIp);
                        innerBase.put("brand", Build.BRAND);
                        innerBase.put("model", Build.MODEL);
                        // Unlike fillBaseInfo, the network type is looked up fresh for each base
                        // info record.
                        innerBase.put("netType", getNetType(context));
                        innerBase.put("codec", DataCenter.getInstance().getCoreData().isH265 ? "h265" : "h264");
                        innerBase.put("lsVersion", DataCenter.getInstance().getHostData().lsVersion);
                        baseInfo.put("baseInfo", innerBase);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonString = baseInfo.toString();
                    AppLogger.writeLog(Log.DEBUG, TAG,"Write baseInfo: " + jsonString);
                    try {
                        detailWriter.write(jsonString);
                    } catch (IOException e) {
                        return;
                    }
                }
                try {
                    // Flushing after each record lets the file hold complete lines even if stop()
                    // never closes the writer.
                    detailWriter.flush();
                } catch (IOException e) {
                }
            }
        });

    }

    @Override
    public void stop() {
        AppLogger.writeLog(Log.DEBUG, TAG,"onDestroy");
        // The final report runs before reportConfig and rttMonitor are cleared, since both are
        // read while it is built and sent; a period under 3 s since the last report sends nothing.
        reportQos(0, TimeUtil.now());
        if (lagMonitor != null) {
            lagMonitor.removeListener(this);
        }

        reportConfig = null;

        try {
            if (detailWriter != null) {
                detailWriter.close();
                detailWriter = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rttMonitor != null) {
            rttMonitor.stop();
            rttMonitor = null;
        }
    }
}
