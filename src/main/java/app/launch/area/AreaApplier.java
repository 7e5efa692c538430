/*
 * Runs the launch step that asks the backend for a usable area and hands the result to the next
 * game state. onStart makes sure cloud config is loaded, then checkAuthAndApply either
 * authenticates first or goes straight to sendApplyArea, which posts a request built from
 * DataCenter data. On success the apply callback writes ids, token and access addresses into
 * DataCenter and AppConfig and switches to allocResource. A business failure either releases a
 * running game and applies again, or joins a union queue whose listener applies again with flow
 * and queue session ids, or else reports an error. onCreate builds the apply and release
 * callbacks, onStop nulls them, and the apply callback drops any response that arrives while its
 * field is null.
 */
package app.launch.area;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.account.AccountState;
import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.datacenter.LaunchCounter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.net.AppExecutors;
import app.net.HttpCallback;
import app.net.HttpResult;
import app.net.NetworkUtil;
import app.net.RetryHttpClient;
import app.net.TimeoutDns;
import app.net.UnionQueue;
import app.utils.DeviceUtils;
import app.utils.RequestSigner;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.datacenter.entity.AreaAccessInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import stream.control.GetIpUtils;
import stream.control.RequestBuilder;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请可用区域
 */
public class AreaApplier extends BaseApplyState {

    /**
     * Set to true only in the apply success branch, where the response ret code is 0.
     */
    boolean applySucceeded;
    /**
     * Set by releaseArea and read by both outcomes of the release callback to decide whether to
     * send a new apply. onStop clears it so that a release still in flight does not start another
     * apply.
     */
    boolean needApplyAgain = false;
    /**
     * 申请区域的回调，用于接收申请区域的响应
     */
    HttpCallback applyCallback = null;
    /**
     * Built in onCreate and passed to every release request. Unlike applyCallback, its handlers do
     * not check whether the field has been nulled.
     */
    HttpCallback releaseCallback = null;
    /**
     * 申请区域请求的url，也会输出到调试信息中
     */
    String requestUrl = "";
    /**
     * 排队结束后返回的流程id，再次申请区域时带上
     */
    private String flowId;
    /**
     * 用于执行申请排队任务
     */
    private UnionQueue unionQueue;
    /**
     * Filled by the queue listener when the queue ends and sent as queue_session_id on the next
     * apply. It is omitted from the request while null or empty.
     */
    private String queueSessionId;
    /**
     * Holds the last HTTP event phase that the apply call reached. It starts at NONE, and a
     * non-404 failure reports this value, which shows how far the call got.
     */
    StreamStatusCode httpEventState = StreamStatusCode.NONE;
    String dnsInfo = "";

    /**
     * Empty because this state moves forward only through HTTP and queue callbacks, never on
     * ticks.
     */
    @Override
    public void onTick(long currentTime) {

    }

    /**
     * 申请排队监听
     */
    private UnionQueue.QueueListener unionQueueListener = new UnionQueue.QueueListener() {
        @Override
        public void onRankInfo(int queueNumber, int queueSize, int queueTime) {
            // Forwards each rank update from the running queue to the shared reporting helper.
            UnionQueue.reportRankInfo(queueNumber, queueSize, queueTime);
        }

        @Override
        public void onFlow(String flowId, String queueSessionId) {
            // Called when the union queue ends. Both ids must be stored before sendApplyArea runs,
            // because it reads them while building the request body.
            AppLogger.writeLog(9, "GameStatus_prepareArea", "Union排队结束: flow_id=" + flowId + ", sessionId=" + queueSessionId);
            AreaApplier.this.flowId = flowId;
            AreaApplier.this.queueSessionId = queueSessionId;
            sendApplyArea();
        }
    };

    @Override
    public void onCreate() {

        // The callbacks must exist before onStart can send a request, because sendApplyArea and
        // releaseArea pass the fields directly.
        initApplyCallback();
        initReleaseCallback();
        GetIpUtils.requestCityIp();
    }

    @Override
    public void onStart() {

        //如果配置未初始化，先获取云配置
        if (!AccountState.getInstance().isReady()) {
            // When the account state is not ready, config is fetched first, and the callback
            // continues whatever the success flag is. checkAuthAndApply then stops on its own if
            // no address was loaded.
            CloudConfigHolder.getInstance().fetchConfig(new CloudConfigHolder.ConfigCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    checkAuthAndApply();
                }
            }, 1000L);
        } else {
            checkAuthAndApply();

        }

    }

    @Override
    public void onStop() {

        //停止申请
        needApplyAgain = false;
        // After this, any apply response still in flight finds the field null and returns early in
        // both onSuccess and onFailure.
        applyCallback = null;
        releaseCallback = null;

        //停止启动的排队线程
        if (unionQueue != null) {
            // Stopping the queue keeps its listener from firing onFlow, which would otherwise send
            // a new apply after the state has stopped.
            unionQueue.stop();
        }
        if (unionQueue != null) {
            unionQueue.stop();
        }
    }

    /**
     * 检查是否需要鉴权并调用申请
     */
    public void checkAuthAndApply() {
        // Clears the config holder's callback before the loaded address is read.
        CloudConfigHolder.getInstance().setCallback(null);
        // Without a config address no request can be built, so an access key error is reported and
        // nothing is sent.
        if (CloudConfigHolder.getInstance().findAddress() == null) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_ACCESSKEY_ERROR);
            return;
        } else {
            AppLogger.writeLog(9, "GameStatus_prepareArea", CloudConfigHolder.getInstance().findAddress().toString());
        }
        // The address's isAuth flag picks the path. authenticate calls sendApplyArea itself after
        // a successful auth or a transport failure, so neither path applies twice.
        if (CloudConfigHolder.getInstance().findAddress().isAuth()) {
            authenticate();
        } else {
            sendApplyArea();
        }
    }

    /**
     * Appended to most report messages. Because requestUrl is a field, the URL shown is the last
     * one sendApplyArea built, signed query included.
     */
    String getDebugInfo() {

        DataCenter.getInstance().getHostData();
        return " ,游戏启动次数:" + LaunchCounter.launchCount +
                " ,版本号:" + DataCenter.getInstance().getHostData().getVersion() +
                " ,appID:" + DataCenter.getInstance().getAppData().appId +
                " ,URL:" + requestUrl;
    }

    /**
     * 发送申请可用区域请求
     **/
    private void sendApplyArea() {

        //获取baseUrl
        requestUrl = AppConfig.instance().getBaseUrl();

        // Checks the network before any body is built, and reports no-network through reportError
        // so the connect-fail rule also applies.
        if (!NetworkUtil.isNetworkAvailable()) {
            reportError(StreamStatusCode.CODE_STREAM_END_NO_NETWORK, "union apply fail");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The check is on uuidText but the numeric uuid is what gets sent. A successful apply
            // sets both, so later applies carry the uuid.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAppData().uuidText)) {
                jsonObject.put("uuid", DataCenter.getInstance().getAppData().uuid);
            }
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())) {
                jsonObject.put("app_user_id", DataCenter.getInstance().getAppData().getAppUserId());
            }
            jsonObject.put("ugid", DataCenter.getInstance().getCoreData().getUgid());
            jsonObject.put("utoken", DataCenter.getInstance().getAppData().token);
            jsonObject.put("opaque", DataCenter.getInstance().getAppData().opaque);
            jsonObject.put("dev_type", DataCenter.getInstance().getAppData().getDevType());
            // The device's ANDROID_ID is sent as dev_id here and again in releaseArea.
            String deviceName = Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("dev_id", deviceName);
            jsonObject.put("area_type", DataCenter.getInstance().getTestConfig().areaType);
            jsonObject.put("try_area_type", DataCenter.getInstance().getCoreData().tryAreaType);
            jsonObject.put("roomid", DataCenter.getInstance().getAppData().roomId);
            jsonObject.put("sdk_version", DataCenter.getInstance().getHostData().getSdkVersion());
            jsonObject.put("os_type", 1);
            jsonObject.put("host_method", DataCenter.getInstance().getAppData().getHostMethod());
            jsonObject.put("join_method", DataCenter.getInstance().getAppData().getJoinMethod());
            jsonObject.put("target_uuid", DataCenter.getInstance().getAppData().getTargetUuid());
            jsonObject.put("session_id", DataCenter.getInstance().getAppData().sessionId);
            // flow_id and queue_session_id appear only on an apply sent after a union queue has
            // ended through onFlow. The first apply leaves both out.
            if (!TextUtils.isEmpty(flowId)) {
                jsonObject.put("flow_id", flowId);
            }
            if (!TextUtils.isEmpty(queueSessionId)) {
                jsonObject.put("queue_session_id", queueSessionId);
            }

            jsonObject.put("entry_archive_name", DataCenter.getInstance().getAppData().getEntryArchiveName());
            jsonObject.put("entry_uuid", DataCenter.getInstance().getAppData().getEntryUuid());

            // Stream info goes into a protobuf nano message with a fresh random token. Its bytes
            // are Base64 encoded with DEFAULT flags, which insert line breaks that JSONObject
            // escapes.
            String rtsInfo = RequestBuilder.buildStreamInfo(false);
            byte[] reLaunchPrepareBuffer = MessageNano.toByteArray(RequestBuilder.createReLaunchPrepare(DeviceUtils.randomToken(), rtsInfo));
            String finalContent = Base64.encodeToString(reLaunchPrepareBuffer, Base64.DEFAULT);
            jsonObject.put("prelaunch_param", finalContent);
            jsonObject.put("wall_paper_id", DataCenter.getInstance().getAppData().getWallPaperId());
            //设置踢掉哪一个uuid的实例
            if (DataCenter.getInstance().getAppData().getKickUuid() > 0) {
                // kick_uuid is added only when it is positive. Zero or a negative value leaves the
                // field out.
                jsonObject.put("kick_uuid", DataCenter.getInstance().getAppData().getKickUuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the body reports invalid input and returns, so no request
            // is sent.
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APLY_AREA_INVALID_INPUT_PARAM, "jsonObject put fail:" + e.getMessage() + getDebugInfo());
            StreamStatusCode.CODE_APLY_AREA_INVALID_INPUT_PARAM.reportCode();
            return;
        }
        String jsonStr = jsonObject.toString();

        //uuidText为空且设置了app_user_id时，使用AccessKey签名请求
        if (TextUtils.isEmpty(DataCenter.getInstance().getAppData().uuidText)
                && !TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())) {
            // The parameters and the JSON body go to RequestSigner along with the access secret
            // and the apply sign path, and the returned query is appended to the base URL. If the
            // config address is null the secret stays empty. If signing throws, the URL is sent
            // without a query.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("AccessKey", DataCenter.getInstance().getAppData().accessKey);
            parameters.put("Version", "2020-11-01");

            String accessSecret = "";
            // A millisecond timestamp and a random nonce make each signed query differ between
            // calls.
            parameters.put("Timestamp", System.currentTimeMillis() + "");
            parameters.put("SignatureVersion", "1.1");
            parameters.put("Format", "JSON");
            parameters.put("SignatureNonce", DeviceUtils.randomToken());
            parameters.put("SignatureMethod", "HMAC-SHA1");
            try {
                if (CloudConfigHolder.getInstance().findAddress() != null) {
                    accessSecret = CloudConfigHolder.getInstance().findAddress().getAccessSecret();
                }
                String query = RequestSigner.buildSignedQuery(parameters, jsonStr, accessSecret, AppConfig.instance().getApplySignPath());

                /**
                 * 拼接sign后的完整URL
                 */
                requestUrl = requestUrl + "?" + query;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Logs the final URL, including any signature query, together with the body.
        AppLogger.writeLog(9, getTag(), String.format("request union apply,url:%s, json:%s", requestUrl, jsonStr));

        // Each apply builds a new client with two retries, the shared executor, and a TimeoutDns
        // resolver constructed with 3000.
        RetryHttpClient.Builder builder = new RetryHttpClient.Builder();
        //2次重试
        builder.setMaxRetries(2);
        builder.setExecutor(RetryHttpClient.executor);
        builder.setDns(new TimeoutDns(3000));
        RetryHttpClient client = builder.build();

        TimelineLog.logStep("UNION: send apply area");
        System.currentTimeMillis();
        // The request runs asynchronously, and the result comes back through applyCallback's
        // onSuccess or onFailure.
        client.postAsync(requestUrl, jsonStr, applyCallback);
    }

    /**
     * 初始化申请区域的回调
     */
    void initApplyCallback() {
        applyCallback = new HttpCallback() {
            @Override
            public HttpResult getEventListener() {
                // Each event override calls super first and then records its phase in
                // httpEventState. After a failure the field holds the last phase reached: if
                // connectFailed fires after dnsEnd, a non-404 failure reports CONNECT_FAIL.
                return new HttpResult("area apply", true) {

                    @Override
                    public void dnsStart(Call call, String domainName) {
                        super.dnsStart(call, domainName);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_DNSSTART;
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                        super.dnsEnd(call, domainName, inetAddressList);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_DNSEND;
                        // Reset on every dnsEnd, so only the most recent lookup's addresses
                        // remain.
                        dnsInfo = "dns result ";
                        for (InetAddress address : inetAddressList) {
                            dnsInfo += String.format("[%s]", address.toString());
                        }
                    }


                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                        super.connectStart(call, inetSocketAddress, proxy);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_START;
                    }

                    @Override
                    public void secureConnectStart(Call call) {
                        super.secureConnectStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START;
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake) {
                        super.secureConnectEnd(call, handshake);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END;
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_END;
                    }

                    @Override
                    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
                        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL;
                        // On connect failure the exception message replaces the DNS list.
                        dnsInfo = e.getMessage();
                    }

                    @Override
                    public void connectionAcquired(Call call, Connection connection) {
                        super.connectionAcquired(call, connection);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED;
                    }

                    @Override
                    public void connectionReleased(Call call, Connection connection) {
                        // connectionReleased, callEnd and callFailed do not touch httpEventState,
                        // so it keeps the phase reached before the call ended.
                        super.connectionReleased(call, connection);
                    }

                    @Override
                    public void callStart(Call call) {
                        super.callStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_CALLSTART;
                    }

                    @Override
                    public void requestHeadersStart(Call call) {
                        super.requestHeadersStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START;
                    }

                    @Override
                    public void requestHeadersEnd(Call call, Request request) {
                        super.requestHeadersEnd(call, request);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END;
                    }

                    @Override
                    public void requestBodyStart(Call call) {
                        super.requestBodyStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START;
                    }

                    @Override
                    public void requestBodyEnd(Call call, long byteCount) {
                        super.requestBodyEnd(call, byteCount);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END;
                    }


                    @Override
                    public void responseHeadersStart(Call call) {
                        super.responseHeadersStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START;
                    }

                    @Override
                    public void responseHeadersEnd(Call call, Response response) {
                        super.responseHeadersEnd(call, response);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END;
                    }

                    @Override
                    public void responseBodyStart(Call call) {
                        super.responseBodyStart(call);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START;
                    }

                    @Override
                    public void responseBodyEnd(Call call, long byteCount) {
                        super.responseBodyEnd(call, byteCount);
                        httpEventState = StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END;
                    }

                    @Override
                    public void callEnd(Call call) {

                        super.callEnd(call);
                    }

                    @Override
                    public void callFailed(Call call, IOException ioe) {
                        super.callFailed(call, ioe);
                    }

                };
            }

            @Override
            public void onSuccess(String response, long req2rsp) {
                AppLogger.writeLog(8, getTag(), "response union apply:" + response);
                // This check comes after the log line, so responses that arrive after onStop are
                // logged but not acted on.
                if (applyCallback == null) {//如果applyCallback==null ， 说明申请已经取消了
                    return;
                }
                Gson parser = new Gson();
                AreaAccessInfo accessInfo = null;
                try {
                    Type AreaAccessInfoType = new TypeToken<AreaAccessInfo>() {
                    }.getType();
                    // A parse exception is reported as a null body together with the exception
                    // message, and processing stops.
                    accessInfo = parser.fromJson(response, AreaAccessInfoType);
                } catch (Exception e) {
                    reportError(StreamStatusCode.CODE_APLY_AREA_NULL_BODY, e.getMessage() + getDebugInfo());
                    return;
                }
                if (accessInfo == null || accessInfo.getBody() == null) {
                    // If there is no body but the ret code is non-zero, the server code is mapped
                    // through getEnum. Every other missing-body case is reported as a null body.
                    if (accessInfo != null && accessInfo.getRet() != null && accessInfo.getRet().getCode() != 0) {//body字段为空的错误码
                        reportError(StreamStatusCode.getEnum(accessInfo.getRet().getCode(), 1001, true, "get apply area fail"), response + getDebugInfo());
                    } else {
                        reportError(StreamStatusCode.CODE_APLY_AREA_NULL_BODY, response + getDebugInfo());
                    }
                    return;
                }
                // The flow id is stored before the ret code is checked, so queue and other-game
                // responses also update it. releaseArea later sends it as flow_id.
                DataCenter.getInstance().getCoreData().setFlowId(accessInfo.getBody().getFlow_id());
                // Only ret code 0 counts as success. Any other code with a body goes to
                // handleApplyResponse.
                if (accessInfo.getRet().getCode() == 0) {//申请成功
                    applySucceeded = true;
                    // Once uuidText is set, later apply and release calls skip the AccessKey
                    // signing branch, which needs it to be empty.
                    DataCenter.getInstance().getAppData().uuidText = accessInfo.getBody().getUuid() + "";
                    DataCenter.getInstance().getAppData().uuid = accessInfo.getBody().getUuid();
                    DataCenter.getInstance().getCoreData().setId(accessInfo.getBody().getUid() + "");
                    DataCenter.getInstance().getCoreData().setGid(accessInfo.getBody().getGid());
                    DataCenter.getInstance().getAppData().setToken(accessInfo.getBody().getToken());
                    // access_info and game_info are read without null checks, so a success body is
                    // expected to carry both.
                    DataCenter.getInstance().getCoreData().setAreaType(accessInfo.getBody().getAccess_info().getArea_type());
                    DataCenter.getInstance().getCoreData().setId(accessInfo.getBody().getGame_info().getRoomid());


                    //设置access
                    AppConfig.instance().setAccessIp(accessInfo.getBody().getAccess_info().getAccess_ipv4_address());
                    // The IPv4 access address and port go into AppConfig, and the STUN address and
                    // port become the signal address in CoreData.
                    AppConfig.instance().setAccessPort(accessInfo.getBody().getAccess_info().getAccess_ipv4_port());
                    DataCenter.getInstance().getCoreData().setSignalAddress(accessInfo.getBody().getAccess_info().getArea_stun_address(), accessInfo.getBody().getAccess_info().getArea_stun_port());

                    String logMsg = response + getDebugInfo();
                    // Reports success with the response text, debug info, and the current time
                    // minus req2rsp as the last argument.
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_APLY_AREA_SUCCESS, logMsg, 0, 0, "", System.currentTimeMillis() - req2rsp);
                    TimelineLog.logStep("UNION: receive apply area:" + StreamStatusCode.CODE_APLY_AREA_SUCCESS.reportCode());
                    TimelineLog.logSpend();
                    // The switch comes last, after DataCenter and AppConfig hold the new access
                    // data that the next state reads.
                    switchTo(GameState.allocResource);
                } else {//业务失败
                    handleApplyResponse(accessInfo);
                }
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                // The host fields are updated before the cancellation check, so they change even
                // when the apply was already cancelled.
                AppLogger.writeLog(8, getTag(), "retCode:" + responseCode + ", response union apply error:" + msg);
                String ipInfo = DeviceUtils.extractIpAddress(msg);
                DataCenter.getInstance().getHostData().setHost(ipInfo);
                DataCenter.getInstance().getHostData().setHost(AppConfig.instance().getHostAddress());

                if (applyCallback == null) {//如果applyCallback==null ， 说明申请已经取消了
                    return;
                }
                // 404 gets its own code. Any other failure reports the last recorded phase: one
                // that stopped after RSP_HEADER_END reports that code.
                if (responseCode != 404) {
                    reportError(httpEventState, "retCode:" + responseCode + ", msg:" + msg);
                } else {
                    reportError(StreamStatusCode.CODE_APLY_AREA_HTTP_EVENT_404, "retCode:" + responseCode + ", msg:" + msg);
                }
            }
        };
    }

    void initReleaseCallback() {
        // Has no event listener, so release calls do not update httpEventState. Whether the
        // release succeeds or fails, a new apply is posted to the main-thread executor when
        // needApplyAgain is set.
        releaseCallback = new HttpCallback() {
            @Override
            public HttpResult getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String response, long req2rsp) {
                AppLogger.writeLog(8, getTag(), String.format("response union release:%s", response));
                Gson parser = new Gson();
                try {
                    Type AreaAccessInfoType = new TypeToken<AreaAccessInfo>() {
                    }.getType();
                    AreaAccessInfo releaseInfo = parser.fromJson(response, AreaAccessInfoType);

                    // A non-zero ret is mapped through getEnum and reported as a release failure.
                    // A null or zero ret counts as success and clears the flow id in CoreData.
                    if (releaseInfo != null && releaseInfo.getRet() != null && releaseInfo.getRet().getCode() != 0) {
                        ErrorReporter.getInstance().report(StreamStatusCode.getEnum(releaseInfo.getRet().getCode(), 0, false, "释放区域失败"), response + getDebugInfo());
                    } else {
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_AREA_SUCCESS, response + getDebugInfo(), 0, 0, "", System.currentTimeMillis() - req2rsp);
                        DataCenter.getInstance().getCoreData().setFlowId("");
                    }

                } catch (Exception e) {
                    // A parse exception is reported with the raw response, and the re-apply check
                    // below still runs.
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_AREA_FAIL, (e.getMessage() + "," + response + getDebugInfo()));
                }

                if (needApplyAgain) {
                    AppExecutors.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendApplyArea();
                        }
                    });
                }

            }

            @Override
            public void onFailure(int responseCode, String msg) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_AREA_FAIL, msg + getDebugInfo());

                if (needApplyAgain) {
                    AppExecutors.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendApplyArea();
                        }
                    });
                }
            }
        };
    }

    /**
     * 释放指定区域
     */
    void releaseArea(int gid, boolean needApplyAgain, boolean isKickOffCurGame) {
        // Stored before the request goes out, so the release callback reads the value this call
        // set.
        this.needApplyAgain = needApplyAgain;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", DataCenter.getInstance().getAppData().uuid);
            // ugid comes from the argument, while flow_id comes from CoreData, which holds the
            // flow id from the most recent apply response.
            jsonObject.put("ugid", gid);
            jsonObject.put("utoken", DataCenter.getInstance().getAppData().token);
            jsonObject.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());
            String deviceName = Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("dev_id", deviceName);
            // type is 1 when this release kicks off the running game, otherwise 0.
            jsonObject.put("type", isKickOffCurGame ? 1 : 0);// 0表示正常释放，1表示kick off
            jsonObject.put("session_id", DataCenter.getInstance().getAppData().sessionId);
            if (!TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())) {
                jsonObject.put("app_user_id", DataCenter.getInstance().getAppData().getAppUserId());
            }
        } catch (JSONException e) {
            // A JSON error is only printed, and the request is still sent with whatever fields
            // were already added.
            e.printStackTrace();
        }

        String jsonStr = jsonObject.toString();

        //获取release的请求url
        String releaseUrl = AppConfig.instance().getReleaseUrl();

        //uuidText为空且设置了app_user_id时，使用AccessKey签名请求
        if (TextUtils.isEmpty(DataCenter.getInstance().getAppData().uuidText)
                && !TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())) {
            // Signed the same way as the apply request, under the same empty-uuidText rule, but
            // with the release sign path.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("AccessKey", DataCenter.getInstance().getAppData().accessKey);
            parameters.put("Version", "2020-11-01");

            String accessSecret = "";
            parameters.put("Timestamp", System.currentTimeMillis() + "");
            parameters.put("SignatureVersion", "1.1");
            parameters.put("Format", "JSON");
            parameters.put("SignatureNonce", DeviceUtils.randomToken());
            parameters.put("SignatureMethod", "HMAC-SHA1");
            try {
                if (CloudConfigHolder.getInstance().findAddress() != null) {
                    accessSecret = CloudConfigHolder.getInstance().findAddress().getAccessSecret();
                }

                String query = RequestSigner.buildSignedQuery(parameters, jsonStr, accessSecret, AppConfig.instance().getReleaseSignPath());

                /**
                 * 拼接sign后的完整URL
                 */
                releaseUrl = releaseUrl + "?" + query;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        AppLogger.writeLog(8, getTag(), "request union release，isNeedToAplyArea:" + needApplyAgain + ",isKickOffCurGame:" + isKickOffCurGame + ",json:" + jsonStr);

        // No retry count is set here, so the builder's default applies. The executor and DNS
        // resolver match the apply client.
        RetryHttpClient.Builder builder = new RetryHttpClient.Builder();
        builder.setExecutor(RetryHttpClient.executor);
        builder.setDns(new TimeoutDns(3000));
        RetryHttpClient client = builder.build();
        client.postAsync(releaseUrl, jsonStr, releaseCallback);
    }

    /**
     * 处理申请可用区域的响应结果
     */
    void handleApplyResponse(AreaAccessInfo areaAccessInfo) {

        // Called only from apply onSuccess, with a non-null body and a non-zero ret code.
        int retCode = areaAccessInfo.getRet().getCode();
        String msg = areaAccessInfo.getRet().getMsg();

        if (retCode == StreamStatusCode.CODE_APLY_AREA_OTHERGAME_RUNNING.reportCode()) {
            //踢掉其他游戏
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APLY_AREA_OTHERGAME_RUNNING, msg + getDebugInfo());
            // Releases the conflicting game's ugid with both re-apply and kick set. Whatever the
            // release outcome, the release callback then sends a fresh apply.
            releaseArea(areaAccessInfo.getBody().getUgid(), true, true);
        } else if (retCode == StreamStatusCode.CODE_APLY_AREA_UNION_QUEUE.reportCode()) {
            //union排队
            startUnionQueue(areaAccessInfo);
        } else {
            // A code that isExist recognises is reported directly, with no connect-fail report.
            // Any other code goes through getEnum and reportError.
            StreamStatusCode retCodeInfo = StreamStatusCode.isExist(retCode);
            if (retCodeInfo != null) {//自定义的错误码
                ErrorReporter.getInstance().report(retCodeInfo, msg + getDebugInfo());
            } else {
                //申请可用区域失败
                reportError(StreamStatusCode.getEnum(retCode, 1001, true, "union apply response error"), msg + getDebugInfo());
            }
        }
    }

    /**
     * 抛出error事件，有可能需要终结游戏
     */
    void reportError(StreamStatusCode error, String msg) {
        // A status whose code equals NONE's is not reported on its own. Any status whose bExitApp
        // is false also adds a connect-fail report, so a failure before any HTTP event can still
        // surface.
        if (error.reportCode() != StreamStatusCode.NONE.reportCode()) {
            ErrorReporter.getInstance().report(error, msg);
        }
        if (!error.bExitApp()) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APLY_AREA_CONNECT_FAIL, msg);
        }

    }

    /**
     * 申请排队
     */
    private void startUnionQueue(AreaAccessInfo areaAccessInfo) {
        // The queue info comes from the apply response. If the body or queue info is missing, the
        // method returns without reporting anything.
        AppLogger.writeLog(9, "GameStatus_prepareArea", "startUnionQueue..");

        if (areaAccessInfo.getBody() == null || areaAccessInfo.getBody().getQueue_info() == null) {
            return;
        }

        AreaAccessInfo.BodyBean.QueueInfo queueInfo = areaAccessInfo.getBody().getQueue_info();

        //创建并初始化排队
        unionQueue = new UnionQueue();
        // Set up with uuidText, session id, address and port from the response. The listener is
        // set before start, so onFlow can trigger the next apply.
        unionQueue.init(DataCenter.getInstance().getAppData().uuidText,
                queueInfo.getSession_id(),
                queueInfo.getAddress(),
                queueInfo.getPort());

        //设置监听
        unionQueue.setListener(unionQueueListener);

        //启动
        unionQueue.start();


        //排队UI
        if (!DataCenter.getInstance().getInputState().queueNotified) {
            // The input-state flag ensures the queuing notice is sent once, even across repeated
            // queues. Rank info is reported on every call.
            DataCenter.getInstance().getInputState().queueNotified = true;
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUING, "union queue", queueInfo.getRank(), queueInfo.getTotal(), "", 0L);
        }
        UnionQueue.reportRankInfo(queueInfo.getRank(), queueInfo.getTotal(), queueInfo.getEwtime());
    }

    /**
     * Builds a client with one retry and a one-second timeout, and sends the app's signed
     * credentials from AppData as GET parameters.
     */
    private void authenticate() {
        RetryHttpClient.Builder builder = new RetryHttpClient.Builder();
        builder.setMaxRetries(1);
        builder.setTimeoutSeconds(1);
        RetryHttpClient client = builder.build();

        Map<String, String> params = new HashMap<>();
        params.put("appid", DataCenter.getInstance().getAppData().appId);
        params.put("bizid", DataCenter.getInstance().getAppData().bizId);
        params.put("accesskey", DataCenter.getInstance().getAppData().accessKey);
        params.put("timestamp", DataCenter.getInstance().getAppData().timestamp + "");
        params.put("signature", DataCenter.getInstance().getAppData().signature);
        params.put("nonce", DataCenter.getInstance().getAppData().nonce);

        // Only checkAuthAndApply calls this method, after it has returned on a null address, so
        // findAddress is non-null here.
        client.getAsync(CloudConfigHolder.getInstance().findAddress().getAuthUrl(), params, new HttpCallback() {
            @Override
            public HttpResult getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String response, long req2rsp) {
                AppLogger.writeLog(9, "GameStatus_prepareArea", "auth response:" + response);
                Gson parser = new Gson();
                AreaAccessInfo authEntity = null;
                try {
                    Type AuthEntityType = new TypeToken<AreaAccessInfo>() {
                    }.getType();
                    authEntity = parser.fromJson(response, AuthEntityType);
                } catch (Exception e) {
                    AppLogger.writeLog(Log.ERROR, "GameStatus_prepareArea", "reflect auth entity error: " + e.getMessage());
                }
                // An unparseable response is logged and then reported as a content error, and no
                // apply is sent.
                if (authEntity == null) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_AUTH_FAILED_CONTENT, "auth content error" + response);
                    return;
                }

                // Ret code 0 reports auth success and continues to apply. Other codes are mapped
                // through getEnum, with the server message reported, and the flow stops.
                if (authEntity.getRet().getCode() == 0) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_AUTH_SUCCESS);
                    sendApplyArea();
                } else {
                    //如果鉴权失败，抛出异常信息，
                    ErrorReporter.getInstance().report(StreamStatusCode.getEnum(authEntity.getRet().getCode(), 1018, true, authEntity.getRet().getMsg()), authEntity.getRet().getMsg());

                }
            }

            @Override
            public void onFailure(int responseCode, String msg) {
                AppLogger.writeLog(9, "GameStatus_prepareArea", "auth error:" + msg);
                // A transport failure is reported as an auth failure, but the apply is still sent.
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_AUTH_FAILED);
                sendApplyArea();
            }
        });
    }


}
