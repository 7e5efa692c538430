/*
 * Acts as the process-wide entry point for a streamed game session: it sets up every shared
 * singleton and the DataCenter store, checks a game request, binds the play view, forwards setting
 * changes, and finally tears everything down. Most methods read or write DataCenter state and
 * check PlaybackManager status, so they only act on the remote session once it reports playing.
 * The expected call order is init2, then setUrl, then attachView, then release. The released flag
 * ties these together: destroyAll sets it, and a new init forces a teardown when the last session
 * was never released.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.draletro.adapter.xrtc.base.datachannel.InputSender;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.FrameRate;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayScale;
import com.draletro.play.api.ReadyListener;
import com.draletro.play.api.EventListener;
import com.draletro.play.api.RenderOption;
import com.draletro.play.api.DataListener;
import com.draletro.play.api.StatusListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.config.AppConfig;
import app.net.HttpCallback;
import app.net.HttpResult;
import app.net.RetryHttpClient;
import app.ping.PowerUtil;
import app.input.controller.AppInfo;
import app.input.controller.LogLevelController;
import app.stream.stats.StreamMonitor;
import app.video.stats.CatonMonitor;
import player.control.PlayerController;
import app.stream.api.StreamConfig;
import app.stream.api.StreamFactory;
import app.stream.api2.StreamBufferConfig;
import app.stream.api2.StreamController;
import app.bridge.DirectLink;
import app.bridge.PropertyBridge;
import stream.control.AppListenerHelper;
import stream.control.GameParamsChecker;
import stream.control.NetworkStatusHelper;
import stream.control.RotationManager;
import stream.control.StatsReporter;
import stream.control.TimerHelper;
import app.datacenter.DataCenter;
import app.datacenter.LaunchCounter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import e.c.b.d.timeout.TimeoutManager;
import app.dns.DnsService;
import app.event.EventBus;
import app.event.SimpleEvent;
import app.event.StateEvent;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.network.NetworkManager;
import e.c.b.packet.PacketCreator;
import e.c.b.packet.PacketDispatcher;
import app.player.Player;
import app.receiver.DebugToggleReceiver;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StatusCodeRegistry;
import stream.status.codes.StreamStatusCode;
import net.dalvito.DalviToReporter;
import net.obmebex.QualityReportManager;
import app.utils.DeviceUtils;
import app.utils.RequestSigner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager implements StreamController
{
    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static String logTag = "SDKManager";
    /**
     * Set by reset to the time of the stop and sent by pause in its resume report, then cleared. A
     * pause with no earlier reset reports 0.
     */
    long lastPauseTime;
    /**
     * Starts true, is set false by initSdk and true again at the end of destroyAll. An init while
     * it is false first tears down the running session.
     */
    boolean released = true;
    private static SdkManager instance;
    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static SdkManager getInstance()
    {
        if (instance == null)
        {
            AppLogger.writeLog(9, logTag, "API-> createInstance");
            instance = new SdkManager();
        }
        return instance;
    }

    public SdkManager() {
        // Only logs the name of the greenrobot EventBus class; referring to it needs that library
        // at runtime.
        AppLogger.logDirect(logTag, org.greenrobot.eventbus.EventBus.class.getName());
    }

    /**
     * Copies the game id, app key and game type into core data and turns input off before playback
     * starts. The script path ends up as the app data's scriptUrl, because the second
     * setScriptPath call replaces the composed path.
     */
    private void prepareGameFile(int gameId)
    {
        //根据游戏id，获取脚本地址
        String gamePath = "D:\\lightstreamer\\var\\gamelist\\" + gameId + "\\" + gameId + ".bat";
        DataCenter.getInstance().getCoreData().setScriptPath(gamePath);

        DataCenter.getInstance().getCoreData().setGameId(gameId);
        DataCenter.getInstance().getCoreData().setAppKey(DataCenter.getInstance().getAppData().gameKey);
        DataCenter.getInstance().getCoreData().setGameType(gameId);
        DataCenter.getInstance().getAppData().setToken(DataCenter.getInstance().getAppData().token);
        DataCenter.getInstance().getInputState().setEnabled(false);
        DataCenter.getInstance().getCoreData().setScriptPath(DataCenter.getInstance().getAppData().scriptUrl);

    }

    @Override
    public synchronized void setCallback(EventListener j) {
        AppLogger.writeLog(9, logTag, "API-> setOnReleasedListener");
        AppListenerHelper.getInstance().addReleasedListener(j);
    }
    @Override
    public synchronized void setStatsListener(StatusListener statusListener) {
        AppLogger.writeLog(3, logTag, "API-> setOnStatusListener");
        AppListenerHelper.getInstance().addStatusListener(statusListener);
    }

    @Override
    public void setEventHandler(DataListener k) {
        AppLogger.writeLog(3, logTag, "API-> setOnStatusExListener");
        AppListenerHelper.getInstance().addInfoListener(k);
    }

    @Override
    public synchronized void setConfig(ReadyListener preparedListener) {
        AppLogger.writeLog(3, logTag, "API-> setOnPreparedListener");
        AppListenerHelper.getInstance().addPreparedListener(preparedListener);
    }

    @Override
    public synchronized void setListener(ErrorListener errorListener) {
        AppLogger.writeLog(3, logTag, "API-> setOnErrorListener");
        AppListenerHelper.getInstance().addErrorListener(errorListener);
    }

    @Override
    public void setLooping(boolean loop)
    {
        // The flag is stored as the app data's log-enabled setting.
        DataCenter.getInstance().getAppData().setLogEnabled(loop);
    }
    @Override
    public synchronized Object getOption(String key)
    {
        // Looks the key up through PropertyBridge; nothing here filters or caches it.
        return PropertyBridge.get(key);
    }
    /**
     * Sets up one session from scratch. The order matters: DataCenter is recreated before it is
     * filled, app and host data are filled before the logger and AppConfig read them, and
     * reporting starts only after all of that.
     */
    private void initSdk(Context context, String appID, String accessKey, String bizId, String sign, long timestamp, String nonce, String uuid, String appToken, String appUserId, boolean isPhone) {

        // A second init without release reports the waiting code and runs a full teardown,
        // including an area release, before going on.
        if (this.released == false) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_WAITING_LASTGAME_RELEASED, "instance is running, pls call release before init");
            destroyAll(true, StreamStatusCode.NONE);
        }
        // Cleared before the rest of setup so that a later init without release sees a running
        // session.
        this.released = false;
        DebugToggleReceiver.register(context);
        this.lastPauseTime = 0L;
        // Dropping the old store first makes every getInstance call below write into fresh data.
        DataCenter.releaseInstance();
        AppConfig.getInstance().reset();

        DirectLink.initDirect(appToken, uuid, appID);
        // In direct-link mode the direct IP and port go into core data.
        if (DirectLink.isDirect()) {
            DataCenter.getInstance().getCoreData().setDirectAddress(
                    DirectLink.directIp,DirectLink.directPort);
        }

        StreamConfig.loadRTCClass();

        // App data must be filled first, because the access key, secret and context are read from
        // it further down.
        DataCenter.getInstance().getAppData().init(context, appID, accessKey, bizId, sign, timestamp, nonce, uuid, appToken, isPhone);
        DataCenter.getInstance().getAppData().setAppUserId(appUserId);
        DataCenter.getInstance().getCoreData().resetState();
        DataCenter.getInstance().getHostData().init(context);
        DataCenter.getInstance().getStreamData().initialize();

        DataCenter.getInstance().getTestConfig().startTimeMs = System.currentTimeMillis();

        DnsService.getInstance(context).init();

        LogLevelController.getInstance().initVibrator(context);

        // Uses the log path that hostData.init just filled in.
        AppLogger.init(DataCenter.getInstance().getHostData().logPath);

        // AppConfig gets the access key and secret taken from the freshly filled app data.
        AppConfig.getInstance().setAccessKey(DataCenter.getInstance().getAppData().accessKey);
        AppConfig.getInstance().setSecretKey(DataCenter.getInstance().getAppData().secret);
        StatusCodeRegistry.getInstance().init();
        StreamFactory.init();
        DalviToReporter.init();
        AppConfig.getInstance().setAccessKey(DataCenter.getInstance().getAppData().accessKey);
        // Registered with the app data context; destroyAll unregisters it.
        NetworkStatusHelper.getInstance().register(DataCenter.getInstance().getAppData().context);
        NetworkManager.getInstance().init3();
        // afterInit has no body, so this call adds no work.
        afterInit();
        // Started here and cancelled in destroyAll.
        TimerHelper.startTimer();
        TimelineLog.resetTimer();
        // The access key, token, sign and nonce are masked as "***" in the log line.
        AppLogger.writeLog(9, logTag, "API-> init " + String.format("sdk init: appID:%s,accessKey:%s,bizId:%s,uuid:%s,appToken:%s,isPhone:%b,sign:%s,timestamp:%d,nonce:%s", appID, "***", bizId, uuid, "***", isPhone, "***", timestamp, "***") + ",mac:" + DataCenter.getInstance().getHostData().mac + ",localIP:" + DataCenter.getInstance().getHostData().localIp + ",version:" + DataCenter.getInstance().getHostData().getVersion() + ",glRenderer:" + DataCenter.getInstance().getHostData().glInfo.renderer + ",savedFingerprint:" + DataCenter.getInstance().getHostData().glInfo.fingerprint + ",ClientSupportHevc:" + DataCenter.getInstance().getHostData().clientSupportHevc);
        // Cloud config, stream monitoring and quality and stats reporting start only once the
        // credentials and logger are in place.
        CloudConfigHolder.getInstance().init(context);
        StreamMonitor.getInstance().init(context);
        QualityReportManager.getInstance().init();
        QualityReportManager.getInstance().start();
        StatsReporter.getInstance().start();

        PlaybackManager.getInstance().onInit();
        // Reported last, after every component above is set up.
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_INIT_START);
    }
    @Override
    public void init2(Context context, String appID, String accessKey, String bizId, String sign, String userId, boolean isPhone) {
        // Nonce and app token are empty strings, timestamp is 0 and uuid is null on this entry
        // point.
        initSdk(context, appID, accessKey, bizId, sign, 0L, "", null, "", userId, isPhone);
    }

    @Override
    public synchronized void setUrl(String gameId)
    {
        // Direct-link mode keeps the game id as token and reports prepared right away
        if (DirectLink.isDirect()) {
            // attachView later reads this with Integer.parseInt, so in direct mode the argument
            // must be a decimal integer.
            DirectLink.directToken = gameId;
            setAppToken("");
            // Core data gets a retry interval of 1, and the empty token above means setAppToken
            // stores "".
            DataCenter.getInstance().getCoreData().setRetryInterval(1L);
            AppListenerHelper.getInstance().dispatchPlayPrepared();
            return;
        }
        // Refuses to prepare unless the status is init, the status that initSdk's setup leads up
        // to.
        if (!PlaybackManager.getInstance().isStatus(GameState.init)) {
            AppLogger.writeLog(6, logTag, "API-> prepare fail, sdk not initialized, you can also continue but some mistake would occor,status:" + PlaybackManager.getInstance().getStatus());
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_AUTH_FAILED, "must call init() before call prepare()!!");
            return;
        }
        if (PlaybackManager.getInstance().isStatus(GameState.releasing)) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_AUTH_FAILED, "must call init() before call prepare()!! and last game is releasing!!");
            return;
        }
        AppLogger.writeLog(9, logTag, "API-> prepare,gameID:" + gameId);
        // A negative result means the game id string was rejected.
        int gameIdVal = GameParamsChecker.parseGameId(gameId);
        if (gameIdVal < 0) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_REQ_GAME_ID_INVAID);
            return;
        }
        // areaType must not be negative; prepare2 sets it to Integer.MAX_VALUE, which passes this
        // check.
        if (DataCenter.getInstance().getCoreData().areaType < 0) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_PARAMS_AREATYPE_INVALID);
            return;
        }
        // Returns without its own report when the game parameter list fails the check.
        if (!GameParamsChecker.checkParamList(DataCenter.getInstance().getAppData().gameList)) {
            return;
        }
        DataCenter.getInstance().getCoreData().setGameId(gameIdVal);
        PlayScale displayQuality = DeviceUtils.getResolutionTier();
        // Clamps the quality to the display tier only when the codec level is 2. For example, a
        // stored quality with ordinal 3 on a display tier with ordinal 2 becomes the display tier,
        // while at another codec level it stays unchanged.
        if ((DataCenter.getInstance().getStreamData().quality.ordinal() > displayQuality.ordinal()) && (DataCenter.getInstance().getAppData().getCodecLevel() == 2)) {
            AppLogger.writeLog(9, logTag, "SettingQualityLevel is higher than displayQualityLevel, displayLevel=" + displayQuality + ", settingLevel=" + DataCenter.getInstance().getStreamData().quality);
            DataCenter.getInstance().getStreamData().setQuality(displayQuality);
        }
        // Counts each request that passed every check.
        LaunchCounter.launchCount++;
        sendPrepareEvent();
    }
    @Override
    public synchronized boolean sendCommand(String key,Object params1,Object params2,Object params3, Object params4)
    {
        // Forwards the key and up to four parameters to PropertyBridge and returns its result.
        return PropertyBridge.execute(key, params1, params2,params3,params4);
    }
    @Override
    public synchronized void stopPlayback()
    {
        // Only logs; nothing is stopped or released here.
        AppLogger.writeLog(9, logTag, "API-> uninit");
    }
    @Override
    public void reportStats(HashSet<JSONObject> statusSet, RenderOption op)
    {
        // Hands the status set and render option to PlayerController.bindKeyMap.
        PlayerController.getInstance().bindKeyMap(statusSet,op);
    }

    private void applyResolutionSafely(PlayScale quality) {
        PlayScale displayQuality = DeviceUtils.getResolutionTier();
        // Keeps the requested quality if it does not go above the display tier, or if the buffer
        // quality level is not 2. For example, a request above the tier at level 2 is stored as
        // the display tier.
        if (quality.ordinal() <= displayQuality.ordinal() || StreamBufferConfig.getQualityLevel() != 2) {
            DataCenter.getInstance().getStreamData().setQuality(quality);
        } else {
            AppLogger.writeLog(9, logTag, "makeSureResolutionSafe: SettingQualityLevel is higher than displayQualityLevel, displayLevel="  + displayQuality + ", settingLevel=" + quality);
            DataCenter.getInstance().getStreamData().setQuality(displayQuality);
        }
    }

    @Override
    public synchronized void setTrackSelector(PlayScale quality) {
        AppLogger.writeLog(9, logTag, "API-> setQuality:" + quality);
        // The raw value is stored first, so before the status passes init it is kept unclamped;
        // setUrl clamps it later.
        DataCenter.getInstance().getStreamData().setQuality(quality);

        // Compares GameState ordinals, so it depends on the order of that enum's constants.
        if (PlaybackManager.getInstance().getStatus().ordinal() > GameState.init.ordinal()) {
            applyResolutionSafely(quality);
        }

        if (PlaybackManager.getInstance().isPlaying()) {
            // During play the new size is pushed to the remote side at once, using the adjusted
            // screen size.
            int[] size = DeviceUtils.getAdjustedScreenSize();
            PlayerController.getInstance().getSender().sendRaw(PacketCreator.createSizePacket(size[0], size[1]));
        }
    }

    public synchronized void setVibrate(boolean vibrate) {
        AppLogger.writeLog(9, logTag, "API-> setVibrate,open:" + vibrate);
        // The flag goes both to the input state and to LogLevelController's primary switch.
        DataCenter.getInstance().getInputState().setVibrateEnabled(vibrate);
        LogLevelController.getInstance().setPrimaryEnabled(vibrate);
    }

    public synchronized void startPlayAt(String ip, int appID, LightPlayView view, Activity activity) {
        // The ip is only logged; appID picks the game before the view is attached.
        AppLogger.writeLog(9, logTag, "API-> startPlay " + String.format("ip:%s,appId:%d", ip, Integer.valueOf(appID)));
        prepareGameFile(appID);
        attachView(view, activity);
    }
    @Override
    public synchronized void attachView(LightPlayView view, Activity activity) {
        AppLogger.writeLog(9, logTag, "API-> startPlay");
        if (DirectLink.isDirect()) {
            // Direct mode takes the game id from the token stored by setUrl; a non-numeric token
            // makes parseInt throw.
            prepareGameFile(Integer.parseInt(DirectLink.directToken));
        }
        // The game starts only when both the view and the activity are given.
        if (view != null && activity != null) {
            bindView(view, activity);
            // The stream view, the player and the LS session must exist before startGsmAndLs
            // starts the stream.
            view.startGame();
        }
        // The STARTPLAY stage is posted even when no view was attached.
        EventBus.getInstance().post2(new StateEvent(StateEvent.Stage.STARTPLAY));
    }
    public void bindView(LightPlayView view, Activity activity) {
        if (view != null) {
            // The input state keeps the view so that reset, setMuted and destroyAll can reach it
            // later.
            DataCenter.getInstance().getInputState().setView(view);
        }
        if (activity != null) {
            view.setAppActivity(activity);
        }
    }

    @Override
    public synchronized void reset() {
        AppLogger.writeLog(9, logTag, "API-> onStop");
        // Marks the host as in the background, stops the stream on the stored view and turns the
        // quality recorder on. The stop time is kept for pause().
        DataCenter.getInstance().getHostData().setBackground(true);
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_APP_STATUS_ON_STOP);
        if (DataCenter.getInstance().getInputState().playView != null) {
            DataCenter.getInstance().getInputState().playView.stopStream();
        }
        QualityReportManager.getInstance().getRecorder().setEnabled(true);
        this.lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public synchronized void pause() {
        AppLogger.writeLog(9, logTag, "API-> onResume");
        // Undoes reset: it clears the background flag, reports the resume with the stored stop
        // time, turns the recorder off, and then clears that time.
        DataCenter.getInstance().getHostData().setBackground(false);
        ErrorReporter.getInstance().reportDetail(StreamStatusCode.CODE_APP_STATUS_ON_RESUME, "", 0, 0, "", this.lastPauseTime);
        QualityReportManager.getInstance().getRecorder().setEnabled(false);
        this.lastPauseTime = 0L;
        EventBus.getInstance().post2(new SimpleEvent());
    }
    @Override
    public synchronized boolean isConnected()
    {
        AppLogger.writeLog(3, logTag, "API-> isFullScreen");
        // Returns the stream data's fullScreen flag.
        return DataCenter.getInstance().getStreamData().fullScreen;
    }
    public void setShowCursor(boolean show) {
        AppLogger.writeLog(9, logTag, "API-> setShowCursor:" + show);
        DataCenter.getInstance().getHostData().setCursorVisible(show);

        if (PlaybackManager.getInstance().isPlaying()) {
            // Only sent during play: 1 shows the cursor and 2 hides it.
            PlayerController.getInstance().getSender().sendRaw(PacketCreator.createCursorPacket(show ? 1 : 2));
        }

    }
    @Override
    public synchronized void setMuted(boolean enable) {
        AppLogger.writeLog(9, logTag, "API-> setFullScreenMode:" + enable);
        // The stream data's full-screen flag is stored every time, but the view is redrawn only if
        // it exists and playback is running.
        DataCenter.getInstance().getStreamData().setFullScreen(enable);
        if (DataCenter.getInstance().getInputState().playView != null && PlaybackManager.getInstance().isPlaying())
        {
            DataCenter.getInstance().getInputState().playView.refreshDisplay();
        }
    }
    @Override
    public synchronized void prepare2() {
        AppLogger.writeLogWithCode(9, logTag, 0, "API-> setActiveState");
        // Sends stick messages with the values -1 and 1, each paired with 0, then sets areaType to
        // Integer.MAX_VALUE.
        PlayerController.getInstance().getSender().sendSticks((short) -1, (short) 0);
        PlayerController.getInstance().getSender().sendSticks((short) 1, (short) 0);
        DataCenter.getInstance().getCoreData().setAreaType(Integer.MAX_VALUE);
    }
    @Override
    public synchronized void setFrameRate(FrameRate framerate) {
        AppLogger.writeLog(9, logTag, "API-> setFrameRate:" + framerate);
        DataCenter.getInstance().getStreamData().setFrameRate(framerate);

        if (PlaybackManager.getInstance().isPlaying()) {
            // The display code is read after the new frame rate has been stored.
            PlayerController.getInstance().getSender().sendRaw(PacketCreator.createDisplayPacket(
                    DataCenter.getInstance().getStreamData().displayCode
            ));
        }
    }

    public synchronized void setAppToken(String appToken) {
        // The log shows the token only when it is null or empty; any other value is masked.
        AppLogger.writeLog(9, logTag, "API-> setAppToken:" + (TextUtils.isEmpty(appToken) ? appToken : "***"));
        // A null token is stored as an empty string.
        if (appToken != null) {
            DataCenter.getInstance().getAppData().setAppToken(appToken);
        } else {
            DataCenter.getInstance().getAppData().setAppToken("");
        }
    }

    /**
     * Called from destroyAll. It resumes the player if the stream start stage was reached, then
     * asks the server to free the area held by this session.
     */
    void releaseArea() {
        if (PlaybackManager.getInstance().hasStatus(GameState.startGsmAndLs) && PlayerController.hasInstance()) {
            PlayerController.getInstance().resume();
        }
        // Only sessions that reached prepareArea hold an area, and without a configured address no
        // request is sent.
        if (PlaybackManager.getInstance().hasStatus(GameState.prepareArea)) {
            if (CloudConfigHolder.getInstance().findAddress() == null) {
                return;
            }
            JSONObject jo = new JSONObject();
            // A JSONException only prints its trace, and the request still goes out with the
            // fields put so far.
            try {
                jo.put("uuid", DataCenter.getInstance().getAppData().uuid);
                jo.put("ugid", DataCenter.getInstance().getCoreData().getGroupId());
                jo.put("utoken", DataCenter.getInstance().getAppData().token);
                jo.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());
                // The device id is the platform ANDROID_ID, read through the app data context.
                jo.put("dev_id", Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), "android_id"));
                jo.put("session_id", DataCenter.getInstance().getAppData().sessionId);
                jo.put("type", 0);
                if(!TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())){
                    jo.put("app_user_id",DataCenter.getInstance().getAppData().getAppUserId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String host = AppConfig.getInstance().getReleaseUrl();
            // Requests carrying an app user id are signed
            if(!TextUtils.isEmpty(DataCenter.getInstance().getAppData().getAppUserId())){
                // Fixed parameters plus a millisecond timestamp and a random nonce are signed
                // together with the JSON body. The result is appended as the URL query.
                Map defaultParamMap = new HashMap<>();
                defaultParamMap.put("AccessKey", DataCenter.getInstance().getAppData().accessKey);
                defaultParamMap.put("Version", "2020-11-01");
                defaultParamMap.put("Timestamp",System.currentTimeMillis()+"");
                defaultParamMap.put("SignatureVersion", "1.1");
                defaultParamMap.put("Format", "JSON");
                defaultParamMap.put("SignatureNonce", DeviceUtils.randomToken());
                defaultParamMap.put("SignatureMethod", "HMAC-SHA1");
                try {
                    // The secret stays empty if the address disappears between the two lookups. If
                    // signing throws, the unsigned URL is used.
                    String secret = "";
                    if(CloudConfigHolder.getInstance().findAddress()!=null){
                        secret = CloudConfigHolder.getInstance().findAddress().getAccessSecret();
                    }

                    String sign = RequestSigner.buildSignedQuery(
                        defaultParamMap,jo.toString(), secret, AppConfig.getInstance().getReleaseSignPath());
                    host = host +"?"+sign;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLogger.writeLog(8, logTag, "releaseAreaAddress:" + host + "json:" + jo.toString());
            String urlString = host;
            // Each call builds a new client on the shared RetryHttpClient executor.
            RetryHttpClient.Builder builder = new RetryHttpClient.Builder();
            builder.setExecutor(RetryHttpClient.executor);
            RetryHttpClient mRetryHttpClient = builder.build();
            mRetryHttpClient.postAsync(urlString, jo.toString(), new HttpCallback() {
                @Override
                public HttpResult getEventListener() {
                    return null;
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    // Transport failures report the return code and the message.
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_AREA_FAIL, "retCode:" + code + ",Msg:" + errorMessage);
                }

                @Override
                public void onSuccess(String data, long costTimeMs) {
                    Gson jsonMapper = new Gson();
                    try {
                        AreaAccessInfo areaAccessInfo = (AreaAccessInfo) jsonMapper.fromJson(data, new TypeToken<AreaAccessInfo>() {
                        }.getType());
                        // A body that parses to null, has no ret field, or has ret code 0 counts
                        // as success, reported with the current time minus costTimeMs.
                        if (areaAccessInfo == null || areaAccessInfo.getRet() == null || areaAccessInfo.getRet().getCode() == 0) {
                            ErrorReporter.getInstance().reportDetail(StreamStatusCode.CODE_RELEASE_AREA_SUCCESS, data, 0, 0, "", System.currentTimeMillis() - costTimeMs);
                            return;
                        }
                        // A non-zero code is mapped through getEnum, with the given fallback
                        // message.
                        ErrorReporter.getInstance().report(StreamStatusCode.getEnum(areaAccessInfo.getRet().getCode(), 0, false, "释放区域失败"), data);
                    } catch (Exception e2) {
                        // An unparseable body is reported as a release failure together with the
                        // raw data.
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_AREA_FAIL, e2.getMessage() + "," + data);
                    }
                }
            });
        }
    }

    void sendPrepareEvent() {
        // Posts the PREPARE stage after setUrl's checks have passed.
        EventBus.getInstance().post2(new StateEvent(StateEvent.Stage.PREPARE));
    }

    void afterInit() {
    }

    boolean isStateNone() {
        // True when PlaybackManager reports status none.
        return PlaybackManager.getInstance().isStatus(GameState.none);
    }

    public synchronized boolean isActive() {
        // A session counts as active unless its status is none or releasing.
        return !isStateNone() && !isReleasing();
    }

    boolean isReleasing() {
        return PlaybackManager.getInstance().isStatus(GameState.releasing);
    }

    void onRelease() {
    }

    @Override
    public synchronized void release() {
        if (isStateNone() || isReleasing()) {
            AppLogger.writeLog(6, logTag, "API-> release fail,state:" + PlaybackManager.getInstance().getStatus());
            return;
        }

        AppLogger.writeLog(9, logTag, "API-> release,state:" + PlaybackManager.getInstance().getStatus());
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_APP_RELEASE);
        // A session that neither reached directScanCode nor launched is reported as abandoned.
        if (!(PlaybackManager.getInstance().hasStatus(GameState.directScanCode) ||
                DataCenter.getInstance().getInputState().launched)) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_APP_LAUNCH_ABANDON);
        }
        // Release always asks for the area to be freed; destroyAll may still skip that for
        // keep-alive sessions.
        destroyAll(true, StreamStatusCode.NONE);
    }

    public synchronized void destroyAll(boolean isReleaseArea, StreamStatusCode e) {
        AppLogger.writeLog(9, logTag, "API-> finalDestroy");
        // Read now because the input state is reset and PlaybackManager released further down.
        boolean launchedOrScanned = PlaybackManager.getInstance().hasStatus(GameState.directScanCode) ||
                DataCenter.getInstance().getInputState().launched;
        // Keep-alive sessions do not release their area
        if (DataCenter.getInstance().getAppData().isKeepAlive()) {
            // Keep-alive sessions do not free their area, even when the caller asks for it.
            isReleaseArea = false;
        }
        QualityReportManager.getInstance().stop();
        QualityReportManager.getInstance().release();
        CatonMonitor.getInstance().reset();
        Player.getInstance().stop();
        // Runs while PlaybackManager status and the cloud config address still exist; both are
        // released later in this method.
        if (isReleaseArea) {
            releaseArea();
        }

        // The packet sequence restarts so the next session begins from the first number.
        PacketCreator.resetSequence();
        PlayerController.getInstance().pauseSession();
        InputSender.getInstance().clearSink();
        ErrorReporter.getInstance().clear();
        if (DataCenter.getInstance().getInputState().playView != null) {
            DataCenter.getInstance().getInputState().playView.stopGame();
        }
        DataCenter.getInstance().getInputState().reset();
        TimeoutManager.getInstance().clearTimers();
        NetworkStatusHelper.getInstance().unregister();
        CloudConfigHolder.getInstance().releaseManager();
        PlayerController.getInstance().stop();
        PowerUtil.getInstance().release();
        NetworkManager.getInstance().pause();
        PacketDispatcher.getInstance().reset();
        RotationManager.getInstance().stop();
        PlayerController.getInstance().uninitialize();
        AppInfo.getInstance().reset();
        ErrorReporter.getInstance().reset();
        onRelease();
        TimerHelper.cancelTimer();
        DebugToggleReceiver.unregister();
        PlayerController.destroy();
        NetworkManager.destroyInstance();
        NetworkStatusHelper.releaseInstance();
        DalviToReporter.releaseInstance();
        EventBus.releaseInstance();
        PlaybackManager.releaseInstance();
        AppLogger.closeFileLogger();
        StatsReporter.getInstance().stop();
        StatsReporter.reset();
        // Keep the current listeners so they can still be notified after the helper is released
        AppListenerHelper listenerHelper = AppListenerHelper.getInstance();
        AppListenerHelper.releaseInstance();
        // Launch failure is reported only for a non-null code that is in error, and only when the
        // session neither launched nor scanned.
        if (!(e == null || launchedOrScanned || !e.isInError())) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_APP_LAUNCH_FAILED);
        }
        // Set before listeners are notified, so a listener that calls init again does not trigger
        // another teardown.
        this.released = true;
        ErrorReporter.getInstance().notifyListeners(listenerHelper, e);
    }

}
