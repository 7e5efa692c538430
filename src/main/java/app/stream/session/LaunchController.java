/*
 * Sends the launch request to the launch server and stores the session data from its reply, and
 * also offers a cancel request and a report upload. launchGame starts a worker thread that builds
 * the JSON body in launchWithParams and posts it through requestLaunch. requestLaunch retries
 * itself for up to three attempts, clears the server address after each failure, and returns the
 * reply's startup wait to the callback. The launched flag is set on success and gates quitGame,
 * which posts to the cancel endpoint on its own thread. reportWjList uploads a set of JSON items
 * on a background thread, and the reporting flag drops new calls while one upload is running.
 */
package app.stream.session;

import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.play.api.RenderOption;
import com.draletro.play.api.Orientation;
import com.draletro.player.network.http.HttpRequester;
import com.draletro.player.network.http.ResponseEntity;

import app.video.stats.TimeUtil;
import app.config.AppConfig;

import app.datacenter.DataCenter;
import app.debug.error.StreamException;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.gameflow.PlaybackManager;
import app.net.NetworkUtil;
import app.stream.api.StreamConfig;
import app.utils.DeviceUtils;
import stream.hevc.StreamErrorHandler;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchController {

    public interface LaunchCallback {
        void onLaunched(long time);

        void onFailed();
    }

    /**
     * Set only after a successful launch, on the launch thread, and never cleared in this class.
     * quitGame skips the cancel request while it is false.
     */
    private boolean launched = false;
    private static String TAG = "LsHttp";
    /**
     * Worker thread from the latest launchGame call, which cancelLaunch interrupts. It stays null
     * until launchGame first runs.
     */
    Thread launchThread;
    /**
     * Counts the attempts of the current launch request. requestLaunch raises it on each attempt
     * and stops retrying at 3. The launch thread reads it afterwards to tell a retried success
     * from a first-try one.
     */
    private int retryCount = 0;
    /**
     * Wall-clock start of the current launch run, passed along with the success report.
     */
    long launchStartTime = 0;

    private String getReportUrl() {
        return AppConfig.getInstance().getReportWjUrl();
    }

    /**
     * 启动游戏
     *
     */
    public long requestLaunch(HttpRequester httpClient, String data) throws StreamException {
        // Posts the launch body and returns the reply's startupWaitSeconds, or -9999 when the
        // thread was interrupted before an attempt. Failures recurse, and each attempt first
        // raises retryCount. Starting from 0, the attempts count 1, 2 and 3, and the third failure
        // throws StreamException to the caller. url is declared outside the try so that it is
        // still "" in the log pattern when building it fails.
        String url = "";
        // Checked at the start of every attempt, including the recursive retries, so an interrupt
        // from cancelLaunch ends the retry chain. -9999 is the value launchGame's thread treats as
        // a quiet exit.
        if (Thread.currentThread().isInterrupted()) {
            AppLogger.writeLog(6, TAG, "thread interrupted, ready to exit");
            return -9999;
        }
        retryCount++;
        try {
            // Host and port are read again on every attempt. The failure branches below call
            // setLsAddress(null, 0), so a retry uses whatever getLsHost and getLsPort return after
            // that.
            url = buildLaunchUrl(DataCenter.getInstance().getCoreData().getLsHost(), DataCenter.getInstance().getCoreData().getLsPort());
            AppLogger.writeLog(8, TAG, "req launch app" + String.format(", url:%s,body:%s", url, data));
            TimelineLog.logStep("LS: send launch app");
            String json = httpClient.postJson(url, data);
            String pattern = "url:" + url + ",body:" + json + ",times: " + retryCount;
            AppLogger.writeLog(8, TAG, "receive " + pattern);
            ResponseEntity response = null;
            // A body that is not a JSON object, or that lacks retCode, leaves response null. The
            // JSONException is only printed, so that case is handled as a null response below.
            try {
                JSONObject obj = new JSONObject(json);
                // optInt and optString give 0 and "" for missing fields, so only the presence of
                // retCode decides whether the reply is used.
                if (obj.has("retCode")) {
                    response = new ResponseEntity();
                    response.retCode = obj.optInt("retCode");
                    response.codeDesc = obj.optString("codeDesc");
                    response.lsVersion = obj.optInt("lsVersion");
                    response.startupWaitSeconds = obj.optInt("startupWaitSeconds");
                    response.aSessionId = obj.optString("aSessionId");
                    response.cSessionId = obj.optString("cSessionId");
                    response.vSessionId = obj.optString("vSessionId");
                    response.waitSecondsAfterRR1 = obj.optInt("waitSecondsAfterRR1");
                    response.gameServerType = obj.optInt("gameServerType");
                    response.supportInputAudio = obj.optInt("supportInputAudio");
                    response.videoCodecProfile = obj.optInt("videoCodecProfile");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any non-zero retCode is a failure. Code 1100202 is reported through getEnum with
            // 1002, true and its own message, and every other code with 0, false and "". Both
            // paths then throw into the catch below, which handles the retry.
            if (response == null || response.retCode != 0) {
                if (response == null) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED, pattern);
                    throw new StreamException();
                }
                if (response.retCode == 1100202) {
                    ErrorReporter.getInstance().report(StreamStatusCode.getEnum(response.retCode, 1002, true, "无效的游戏ID"), pattern);
                } else {
                    ErrorReporter.getInstance().report(StreamStatusCode.getEnum(response.retCode, 0, false, ""), pattern);
                }
                throw new StreamException();
            }
            // From here on the reply succeeded. Its version, session ids and flags are copied into
            // the shared data center, and launchWithParams later reads the three session ids back
            // into the next launch body.
            TimelineLog.logStep("LS: receive launch app");
            DataCenter.getInstance().getHostData().setLsVersion(response.lsVersion);
            DataCenter.getInstance().getCoreData().setASessionId(response.aSessionId);
            DataCenter.getInstance().getCoreData().setVSessionId(response.vSessionId);
            DataCenter.getInstance().getCoreData().setCSessionId(response.cSessionId);
            // The Lite engine's call is known by its control session.
            DataCenter.getInstance().getAppData().handleId = response.cSessionId;
            DataCenter.getInstance().getCoreData().setWaitSecondsAfterRR1(response.waitSecondsAfterRR1);
            DataCenter.getInstance().getCoreData().setSupportInputAudio(response.supportInputAudio);
            // An unknown codec profile is only reported; the launch still counts as successful.
            if (!TimeUtil.isValidCodecProfile(response.videoCodecProfile)) {
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_LAUNCH_RESPONSE_LEVEL_INVALID);
            }
            DataCenter.getInstance().getCoreData().setGameServerType(response.gameServerType);
            // The int is widened to long. It is 0 when the reply omits the field, and launchGame
            // still treats 0 as success because it tests for >= 0.
            return response.startupWaitSeconds;
        } catch (StreamException e) {
            DataCenter.getInstance().getCoreData().setLsAddress(null, 0);
            if (retryCount >= 3) {
                throw e;
            } else {
                return requestLaunch(httpClient, data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String pattern = "url:" + url + ",times: " + retryCount + ",exception:" + e.getMessage();
            DataCenter.getInstance().getCoreData().setLsAddress(null, 0);
            StreamErrorHandler.getInstance().reportStreamError("launch http execute exception," + pattern, 0);
            if (retryCount >= 3) {
                throw new StreamException();
            } else {
                return requestLaunch(httpClient, data);
            }
        }
    }

    /**
     * Builds an https URL with the /launch path. A URISyntaxException is wrapped as IOException,
     * so requestLaunch's IOException branch reports and retries it like a network error.
     */
    String buildLaunchUrl(String host, int port) throws IOException {
        try {
            URI uri = new URI("https", null, host, port, "/launch", null, null);
            return uri.toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Sets the interrupt flag on the launch worker. requestLaunch checks that flag only at the
     * start of each attempt, and then returns -9999. If launchGame has never run, the thread is
     * null, and the catch turns that into a log line.
     */
    public void cancelLaunch() {
        try {
            if (launchThread.isAlive()) {
                launchThread.interrupt();
            }
        } catch (Exception e) {
            AppLogger.writeLog(6, TAG, "interrupt error");
        }
    }

    /**
     * 启动游戏
     *
     */
    public void launchGame(final LaunchCallback callback) {
        // Runs the whole launch on a new thread and reports the outcome through the callback on
        // that same thread. onLaunched receives the startup wait on success, onFailed runs when a
        // StreamException ends the run, and the -9999 interrupt exit calls neither.
        AppLogger.writeLog(9, TAG, "API-> launchGame");
        // Reset before the thread starts. launchWithParams resets it again, so the value read
        // after the run covers only that request.
        retryCount = 0;
        launchThread = new Thread("LsLaunchGame") {
            @Override
            public void run() {
                try {
                    launchStartTime = System.currentTimeMillis();
                    long launchTime = launchWithParams();
                    if (launchTime == -9999) {
                        AppLogger.writeLog(6, TAG, "thread exit");
                    } else {
                        // A negative wait other than -9999 is also treated as failure. It is
                        // reported and thrown into the catch below, so onFailed runs.
                        if (launchTime >= 0) {
                            // A value above 1 means at least one attempt failed first. For
                            // example, success on the second attempt leaves retryCount at 2 and
                            // reports the retry-success code.
                            if (retryCount > 1) {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_LAUNCH_RETRY_SUCC, "", 0, 0, "", launchStartTime);
                            } else {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_LAUNCH_SUCC, "", 0, 0, "", launchStartTime);
                            }
                            launched = true;
                            DataCenter.getInstance().getTestConfig().launchSuccessTime = System.currentTimeMillis();
                            // A non-empty IPv6 host marks the stream as IPv6. Otherwise the three
                            // checks below run in order, so only the first matching cause is
                            // reported.
                            if (!TextUtils.isEmpty(DataCenter.getInstance().getCoreData().ipv6Host)) {
                                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_IPV6_STREAM);
                            } else {
                                // Diagnose why an IPv4 domain did not yield an IPv6 stream
                                if (DataCenter.getInstance().getAppData().dualStackEnabled && DataCenter.getInstance().getCoreData().ipv4Domain) {
                                    if (DataCenter.getInstance().getCoreData().isDomainParseFailed()) {
                                        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_IPV4_DOMAIN_PARSE_FAILED);
                                    } else if (DataCenter.getInstance().getCoreData().isIpv6NotExist()) {
                                        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_IPV4_DOMAIN_NOT_EXIST_IPV6);
                                    } else if (DataCenter.getInstance().getCoreData().ipv4Domain && TextUtils.isEmpty(DataCenter.getInstance().getCoreData().ipv6Host)) {
                                        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_IPV4_IPV6_NOT_CONNECT);
                                    }
                                }
                            }
                            // The callback runs on the launch thread, not on the thread that
                            // called launchGame.
                            if (callback != null) {
                                callback.onLaunched(launchTime);
                            }
                        } else {
                            StreamErrorHandler.getInstance().reportStreamError("Failed to launch application", 0);
                            throw new StreamException();
                        }
                    }
                } catch (StreamException e) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        };
        launchThread.start();
    }

    /**
     * Drops overlapping reportWjList calls. It is set on the caller's thread and cleared on the
     * upload thread on every exit path of the run.
     */
    private boolean reporting = false;

    /**
     * Posts the items as wj_ret_list, together with the flow id, game id and numeric user id, to
     * the report URL on a new thread. It then calls onFailure when the reply can't be mapped,
     * lacks ret or has a non-zero code, and onSuccess otherwise. A call made while an upload is
     * running returns at once with no callback.
     */
    public void reportWjList(final HashSet<JSONObject> wjList, final RenderOption callback) {
        if (reporting) {
            return;
        }
        reporting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());
                    obj.put("ugid", DataCenter.getInstance().getCoreData().getGameId());
                    // uuid is sent only when userId parses as an int. For a null or non-numeric id
                    // the field is left out and the upload still goes ahead.
                    try {
                        int userID = Integer.parseInt(DataCenter.getInstance().getAppData().userId);
                        obj.put("uuid", userID);
                    } catch (Exception e1) {
                    }
                    // The set has no defined order, so the array order can differ between calls.
                    JSONArray array = new JSONArray();
                    Iterator<JSONObject> iterator = wjList.iterator();
                    while (iterator.hasNext()) {
                        JSONObject wj = iterator.next();
                        array.put(wj);
                    }
                    obj.put("wj_ret_list", array);
                    String body = obj.toString();
                    String url = getReportUrl();
                    HttpRequester httpClient = new HttpRequester();
                    AppLogger.writeLog(8, TAG, "req reportwj " + String.format(", url:%s,body:%s", url, body));
                    String data = httpClient.postJson(url, body);
                    AppLogger.writeLog(8, TAG, "rsp reportwj," + "data:" + data);
                    // Gson gives null for a null or empty body, which becomes the "entity reflect
                    // error" failure. Malformed JSON throws instead and reaches the catch below.
                    AreaAccessInfo be = new Gson().fromJson(data, new TypeToken<AreaAccessInfo>() {
                    }.getType());
                    if (be == null) {
                        if (callback != null) {
                            callback.onFailure("entity reflect error");
                        }
                        reporting = false;
                        return;
                    }
                    if (be.getRet() == null || be.getRet().getCode() != 0) {
                        if (callback != null) {
                            // A missing ret object gets a fixed message; otherwise the server's
                            // own message is passed on.
                            callback.onFailure(be.getRet() == null ? "返回参数异常" : be.getRet().getMsg());
                            reporting = false;
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess();
                            reporting = false;
                        }
                    }
                    // Clears the flag even when callback is null, because the resets inside the
                    // branches run only when there is a callback.
                    reporting = false;
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e.getMessage());
                    }
                    reporting = false;
                    e.printStackTrace();
                    AppLogger.writeLog(8, TAG, "send reportwj exception:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Builds the /cancel URL with the same scheme and error wrapping as buildLaunchUrl. Host and
     * port come from the core data at call time, and requestLaunch may have cleared them after a
     * failed attempt.
     */
    String buildCancelUrl() throws IOException {
        try {
            URI uri = new URI("https", null, DataCenter.getInstance().getCoreData().getLsHost(), DataCenter.getInstance().getCoreData().getLsPort(), "/cancel", null, null);
            return uri.toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @SneakyThrows
    public long launchWithParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientId", DataCenter.getInstance().getStreamData().getClientId());
            obj.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
            obj.put("sdkVersion", DataCenter.getInstance().getHostData().sdkVersion);
            obj.put("gid", DataCenter.getInstance().getCoreData().getGameId());
            obj.put("userId", DataCenter.getInstance().getAppData().userId);

            obj.put("connectionType", StreamConfig.getConnectionType());
            obj.put("videoLevel", DataCenter.getInstance().getStreamData().getVideoLevel());
            // Fixed values: a bitrate ratio of 100 here, and an IDR period of 60 below.
            obj.put("avgBitrateratio", 100);
            int[] size = DeviceUtils.getAdjustedScreenSize();
            obj.put("desiredWidth", size[0]);
            obj.put("desiredHeight", size[1]);
            obj.put("maxFps", DataCenter.getInstance().getStreamData().maxFps);
            obj.put("gamescreen", DataCenter.getInstance().getStreamData().screenOrientation == Orientation.LANDSCAPE ? "landscape" : "portrait");
            // Falls back to a packet size of 1024 when no packet config is set.
            obj.put("packetSize", DataCenter.getInstance().getStreamData().packetConfig == null ? 1024 : DataCenter.getInstance().getStreamData().packetConfig.getPacketSize());

            obj.put("clientSupportHevc", DataCenter.getInstance().getCoreData().supportHevc ? 1 : 0);
            obj.put("withHWCursor", DataCenter.getInstance().getHostData().withHWCursor);
            obj.put("idrPeriod", 60);
            obj.put("clientType", DataCenter.getInstance().getHostData().clientType);

            obj.put("hdrMode", DataCenter.getInstance().getStreamData().hdrMode);
            // Protocol 1 also sets forceAudioDataChannel to 0 and sends the launch host and
            // forward port as forwarding fields.
            if (StreamConfig.getStreamProtocol() == 1) {
                obj.put("forceAudioDataChannel", 0);
                obj.put("forwardIp", DataCenter.getInstance().getCoreData().getLsHost());
                obj.put("forwardPort", DataCenter.getInstance().getCoreData().getForwardPort());
            }
            obj.put("vibration", true);
            // params is left out when launchParams is null or empty.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAppData().launchParams)) {
                obj.put("params", DataCenter.getInstance().getAppData().launchParams);
            }
            obj.put("hostMethod", DataCenter.getInstance().getAppData().getHostMethod());
            obj.put("joinMethod", DataCenter.getInstance().getAppData().getJoinMethod());
            obj.put("targetUuid", DataCenter.getInstance().getAppData().getTargetUuid());
            // Sends back the session ids stored from the last successful reply. Before any reply,
            // they are whatever the core data already holds.
            obj.put("aSessionId", DataCenter.getInstance().getCoreData().getASessionId());
            obj.put("vSessionId", DataCenter.getInstance().getCoreData().getVSessionId());
            obj.put("cSessionId", DataCenter.getInstance().getCoreData().getCSessionId());
            // The same ANDROID_ID value is sent by quitApp.
            obj.put("deviceId", Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // 1 when the playback manager reports playing at the moment the body is built.
            obj.put("startFlag", PlaybackManager.getInstance().isPlaying() ? 1 : 0);
            obj.put("supportVideoCodecProfiles", TimeUtil.formatCodecProfiles(TimeUtil.getSupportedCodecProfiles()));
            obj.put("requestUseServerCursorData", true);
            obj.put("enableVfr", DataCenter.getInstance().getAppData().isVfrEnabled() ? 1 : 0);
            obj.put("clientNetworkType", NetworkUtil.getNetworkType(DataCenter.getInstance().getAppData().context));
            String body = obj.toString();
            long i = 0l;
            // One client per call, reused for every retry within that call.
            HttpRequester conn = new HttpRequester();
            // Reset so that the three-attempt limit counts from this call.
            retryCount = 0;
            i = requestLaunch(conn, body);
            return i;
        } catch (StreamException e) {
            throw e;
        } catch (JSONException e) {
            StreamErrorHandler.getInstance().reportStreamError(e.getMessage(), 0);
            throw new StreamException();
        }
    }

    /**
     * Posts flow id, game id, user id and device id to /cancel on the calling thread, and only
     * logs the reply body. Every exception, including a URL build failure, is logged and then
     * swallowed.
     */
    public void quitApp() {
        // Tells the launch server that the session is being cancelled
        JSONObject obj = new JSONObject();
        try {
            obj.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
            obj.put("gid", DataCenter.getInstance().getCoreData().getGameId());
            obj.put("userId", DataCenter.getInstance().getAppData().userId);
            obj.put("deviceId", Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), Settings.Secure.ANDROID_ID));
            String body = obj.toString();
            String url = buildCancelUrl();
            HttpRequester httpClient = new HttpRequester();
            AppLogger.writeLog(8, TAG, "req quit app" + String.format(", url:%s,body:%s", url, body));
            String data = httpClient.postJson(url, body);
            AppLogger.writeLog(8, TAG, "rsp quit app," + "data:" + data);
            // Reported without checking the reply's content, so it only means that the post
            // returned.
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_START_STREAM_CANCEL_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.writeLog(8, TAG, "send quit app exception:" + e.getMessage());
        }
    }

    /**
     * Does nothing until a launch has succeeded. After that, every call starts its own thread
     * running quitApp, and because launched is never cleared, repeated calls send repeated cancel
     * requests.
     */
    public void quitGame() {
        if (!launched) {
            return;
        }
        AppLogger.writeLog(9, TAG, "API-> quitGame");
        Thread quitThread = new Thread("LsQuitGame") {
            @Override
            public void run() {
                try {
                    quitApp();
                } catch (Exception e) {
                }
            }
        };
        quitThread.start();
    }
}
