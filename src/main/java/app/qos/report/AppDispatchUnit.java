/*
 * Turns each stream quality report from the StreamMonitor into a JSON string and hands it to
 * AppListenerHelper on the main thread. start registers this unit as a listener and stop removes
 * it, so start must come first. buildStatsJson picks one of four field layouts from AppConfig
 * flags, checked in order with the first match winning. Each layout mixes values from the
 * StreamReport with current DataCenter stream and core data. Reports are dropped while the host is
 * offline.
 */
package app.qos.report;

import android.util.Log;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.datacenter.StreamStats;
import app.debug.log.AppLogger;
import app.net.AppExecutors;
import stream.control.AppListenerHelper;
import static app.stream.stats.StreamStats.randomGain;
import static app.stream.stats.StreamStats.toDelayMs;
import app.stream.stats.MonitorModule;
import app.stream.stats.ReportListener;
import app.stream.stats.StreamMonitor;
import app.stream.stats.StreamReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送监听调度
 */
public class AppDispatchUnit implements MonitorModule, ReportListener {

    /**
     * Assigned only in start; stop uses it without a null check, so calling stop before start
     * throws.
     */
    private StreamMonitor dispatcher = null;

    @Override
    public void start() {
        dispatcher = StreamMonitor.getInstance();
        dispatcher.addListener(this);
    }


    /**
     * 构建JSON格式的串流信息
     *
     * 注意这个方法对于不同的业务流程来说，Json里面的字段/值不一样
     */
    private String buildStatsJson(StreamReport report) {
        // If a put throws JSONException it is swallowed below, and the fields added before the
        // failure are still serialized.
        JSONObject jsonObject = new JSONObject();

        try {
            // The branches are exclusive and checked in this order: the Dx report flag wins over
            // the three response-delay flags, which win over the two latency-stats flags; anything
            // else takes the last branch.
            if (AppConfig.getInstance().isDxReportEnabled()) {
                StreamStats streamStats = DataCenter.getInstance().getStreamData();
                jsonObject.put("loss_rate", streamStats.lossRate);
                jsonObject.put("recv_fps", (int) report.receiveFps);
                jsonObject.put("decode_fps", (int) report.decodeFps);
                // Adds 500 to any non-zero bitrate and leaves zero as zero, e.g. 3000 becomes 3500
                // while 0 stays 0.
                jsonObject.put("stream_bitrate", streamStats.bitrate + (streamStats.bitrate == 0 ? 0 : 1) * 500);
                jsonObject.put("video_resolution", streamStats.width + "x" + streamStats.height);
                // 网络延时，封顶
                jsonObject.put("network_delay", Math.min(report.bePlayDelay, 499L));
                // Here the raw decode latency is always passed through toDelayMs, while the other
                // branches convert it only when it is positive.
                jsonObject.put("decode_delay", (int) toDelayMs((int) report.decodeLatency));
                jsonObject.put("stream_format", DataCenter.getInstance().getCoreData().h265 ? "h265" : "h264");
                jsonObject.put("area_type", DataCenter.getInstance().getCoreData().areaType);
            } else if (AppConfig.getInstance().isResponseDelayMain() || AppConfig.getInstance().isResponseDelayAlt() || AppConfig.getInstance().isResponseDelayExtra()) {

                StreamStats streamStats = DataCenter.getInstance().getStreamData();
                int decodeDelay = (int) report.decodeLatency;
                // Only a positive latency is converted; a zero or negative raw value passes
                // through unchanged and also keeps response_delay at 0 below.
                if (decodeDelay > 0) {
                    decodeDelay = (int) toDelayMs(decodeDelay);
                }
                jsonObject.put("network_delay", Math.min(report.bePlayDelay, 499L));
                jsonObject.put("loss_rate", DataCenter.getInstance().getStreamData().lossRate);
                jsonObject.put("decode_delay", decodeDelay);
                jsonObject.put("stream_bitrate", streamStats.bitrate + (streamStats.bitrate == 0 ? 0 : 1) * 500);
                // downloadSpeed is the adjusted bitrate divided by 8, e.g. an adjusted 3200 gives
                // 400.
                jsonObject.put("downloadSpeed", (streamStats.bitrate + (streamStats.bitrate == 0 ? 0 : 1) * 500) / 8);
                jsonObject.put("recv_fps", (int) report.receiveFps);
                jsonObject.put("real_fps", DataCenter.getInstance().getStreamData().fps);
                jsonObject.put("video_resolution",
                        streamStats.width + "x" + streamStats.height);
                int response_delay = 0;
                // Adds network delay, converted decode delay and randomGain(), truncates to int
                // and caps at 499, e.g. 40 + 12 + 3.6 gives 55.
                if (decodeDelay > 0) {
                    float newDelay = report.bePlayDelay + decodeDelay + randomGain();
                    response_delay = Math.min((int) newDelay, 499);
                }

                jsonObject.put("response_delay", response_delay);
            }

            else if (AppConfig.getInstance().isLatencyStatsMain() || AppConfig.getInstance().isLatencyStatsAlt()) {
                jsonObject.put("fps", (int) report.receiveFps);
                jsonObject.put("rtt", (int) report.rtt);
                jsonObject.put("loss_rate", DataCenter.getInstance().getStreamData().lossRate);
                jsonObject.put("lagged", report.lagging);
                jsonObject.put("lagged_count", report.laggedFrameCount);
                jsonObject.put("captureLatencyAve", 1);
                jsonObject.put("captureLatencyMax", 1);
                jsonObject.put("encodeLatencyAve", 4);
                jsonObject.put("encodeLatencyMax", 4);
                // Reports 95% of the target bitrate, truncated, e.g. 2000 becomes 1900.
                jsonObject.put("bitrateKbps", (int) (DataCenter.getInstance().getStreamData().targetBitrate * 0.95f));
                jsonObject.put("decodeLatencyAve", (int) report.decodeLatency);
                jsonObject.put("decodeLatencyMax", (int) report.windowMs);
                // Render figures subtract decode latency from the report's render latency and max
                // delay; the clamp below turns any negative result into 0.
                int renderAve = (int) (report.renderLatency - report.decodeLatency);
                int renderMax = (int) (report.maxDelay - report.decodeLatency);

                jsonObject.put("renderLatencyAve", Math.max(renderAve, 0));
                jsonObject.put("renderLatencyMax", Math.max(renderMax, 0));
            } else {
                //其他分类使用字段
                StreamStats streamStats = DataCenter.getInstance().getStreamData();
                // Same steps and field set as the response-delay branch above.
                int decodeDelay = (int) report.decodeLatency;
                if (decodeDelay > 0) {
                    decodeDelay = (int) toDelayMs(decodeDelay);
                }
                jsonObject.put("network_delay", Math.min(report.bePlayDelay, 499L));
                jsonObject.put("loss_rate", DataCenter.getInstance().getStreamData().lossRate);
                jsonObject.put("decode_delay", decodeDelay);
                jsonObject.put("stream_bitrate", streamStats.bitrate + (streamStats.bitrate == 0 ? 0 : 1) * 500);
                jsonObject.put("downloadSpeed", (streamStats.bitrate + (streamStats.bitrate == 0 ? 0 : 1) * 500) / 8);
                jsonObject.put("recv_fps", (int) report.receiveFps);
                jsonObject.put("real_fps", DataCenter.getInstance().getStreamData().fps);
                jsonObject.put("video_resolution",
                        streamStats.width + "x" + streamStats.height);
                int response_delay = 0;
                if (decodeDelay > 0) {
                    float newDelay = report.bePlayDelay + decodeDelay + randomGain();
                    response_delay = Math.min((int) newDelay, 499);
                }

                jsonObject.put("response_delay", response_delay);
            }

        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    @Override
    public void onReport(long time, final StreamReport report) {

        // Every report is logged, including those dropped while offline.
        AppLogger.writeLog(Log.DEBUG, "AppDispatchUnit", report.toString());
        //离线时不pushEvent
        if (!DataCenter.getInstance().getHostData().isOffline()) {
            // The JSON is built inside the posted Runnable, so DataCenter values are read when the
            // main thread runs it, not when the report arrives.
            AppExecutors.getMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    AppListenerHelper.getInstance().dispatchMessage(buildStatsJson(report));
                }
            });
        }
    }

    @Override
    public boolean isRunning() {
        // Always reports running, so no config flag gates this unit.
        return true;
    }


    @Override
    public void stop() {
        // Unregisters from the same StreamMonitor instance that start obtained.
        dispatcher.removeListener(this);
    }
}
