/*
 * Stores one streaming session's runtime state: game and flow ids, the LS and ACC server addresses
 * and the stream ports derived from them, session ids, the vPad list, charge and idle countdowns,
 * and the flags that mark launch, video, input and render progress. Many getters and setters are
 * alternate names that forward to one underlying field, so a value set under one name is seen
 * under all of them. Ports are recomputed on every call from the LS port, with the IPv6 port
 * preferred. When video or input starts, the first call arms a frame timer on TimeoutManager. That
 * timer records a render timeout code unless a render code was recorded first. resetState clears
 * the ids and countdowns between sessions.
 */
package app.datacenter;

import android.text.TextUtils;

import app.config.AppConfig;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;
import app.proto.Tally;
import app.utils.DeviceUtils;

import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.util.ArrayList;
import java.util.List;

public class CoreData {
    public String uid;
    private int gameId;
    private int uGameId;
    public String flowId;
    /**
     * The ACC server's addresses; getTargetIp prefers the IPv6 one when it is non-empty.
     */
    String beIpV4Address;
    String beIpV6Address;
    /**
     * Length of the frame timer in seconds. It must be set before video or input first starts,
     * because the timer is armed then with the current value.
     */
    int frameTimerSeconds;
    boolean videoStarted;
    boolean inputStarted;
    public boolean restored;
    boolean lsConnected;
    boolean launchSuccess;

    int padCount;
    private ArrayList<Tally> padInfoList;
    /**
     * -1 until setPadInfoList receives a non-empty list or setFirstDefaultIndex is called.
     */
    public long firstDefaultIndex = -1L;
    public int sessionType;
    boolean parseLSAddressFailed;
    public String lsIpv6Host;
    public int lsIpv6Port;
    public String lsIpv4Host;
    public int lsIpv4Port;
    boolean extraEnabled;

    public String controllerGamePadUrl;
    boolean useConfigAddress;

    public long vimId;
    public String padToken;
    boolean websocketConnect;
    public int areaType;
    boolean configReady;
    public int defaultTvMouseMode;
    boolean sessionReady;
    private String padId;
    public String lsIpv6CacheHost;
    public int lsIpv6CachePort;
    boolean frameTimeout;
    public boolean h265;
    public boolean hasReportKeyBoardStatus;
    private long timestamp;
    private int idleDuration;
    private int holdDuration;
    private int leftChargeTime;
    private String idleInfo = "";
    private String holdInfo = "";
    boolean notExistsLsIPv6;
    /**
     * The stream is H.265, under the names each part reads it by.
     */
    public boolean isH265;
    public boolean useH265;
    public boolean supportHevc;
    /**
     * The extra connection mode, under the names the stream connections read it by.
     */
    public boolean enhancedMode;
    public boolean extendedMode;
    public long vmid;
    public String vruid = "";
    public String ipv6Host;
    /**
     * The LS domain resolved to IPv4 addresses only.
     */
    public boolean ipv4Domain;
    public int tryAreaType;
    public int allocReportValue;
    public long duration;
    private int gid;
    private int roomId;
    private String aSessionId = "";
    private String vSessionId = "";
    private String cSessionId = "";
    private int waitSecondsAfterRR1;
    private int supportInputAudio;
    private int gameServerType;
    private String streamHost;
    private String signalHost;
    private int signalPort;
    private int streamPort;
    private boolean ipv6Enabled;
    private boolean ipv6Available;
    private boolean addressParseFailed;
    private boolean renderStarted;
    private boolean renderReady;
    private boolean flagC;
    private boolean flagD;
    private boolean statePacketSent;
    private boolean ackReceived;
    private String token = "";
    private String versionStr = "";
    private String flagStr = "";
    private String scriptPath = "";
    private String appKey = "";
    private int gameType;
    private int playState;
    private long retryInterval;
    private long controlUserId;
    private int remainTime;
    private long inputTimeout;
    private long downloadedBytes;

    /**
     * The three countdowns start at Integer.MAX_VALUE, which reduceDurations treats as unset and
     * never decreases. gameId starts at 0 here, whereas resetState sets it to -1.
     */
    public CoreData() {
        uid = "";
        flowId = "";
        frameTimerSeconds = 0;
        gameId = 0;
        uGameId = 0;
        videoStarted = false;
        inputStarted = false;
        restored = false;
        padCount = 0;
        padToken = "";
        lsConnected = false;
        padId = "";
        timestamp = 0L;
        padInfoList = new ArrayList<>();
        vimId = 0L;
        idleDuration = Integer.MAX_VALUE;
        holdDuration = Integer.MAX_VALUE;
        leftChargeTime = Integer.MAX_VALUE;
        h265 = false;
        hasReportKeyBoardStatus = false;
    }

    /**
     * Creates the id on first read when it is null or empty: "0_" followed by 12 characters from
     * DeviceUtils.randomString. It is stored through setFlowID, so the value is logged and the log
     * header refreshed. Later reads return the same id until resetState empties it.
     */
    public String getFlowId() {
        if (TextUtils.isEmpty(this.flowId)) {
            setFlowID("0_" + DeviceUtils.randomString(12));
        }
        return this.flowId;
    }

    /**
     * The field is written before AppLogger.refreshHeader runs, so the header picks up the new
     * game id.
     */
    public void setGameID(int gameID) {
        AppLogger.writeLog(9, "DataCenter", "API-> setGameID=" + gameID);
        this.gameId = gameID;
        AppLogger.refreshHeader();
    }

    public void setUGameID(int uGameID) {
        AppLogger.writeLog(9, "DataCenter", "API-> setuGameID=" + uGameID);
        this.uGameId = uGameID;
    }

    public int getGameId() {
        return this.gameId;
    }

    public int getUGameId() {
        return this.uGameId;
    }

    /**
     * A configured server host overrides everything. Otherwise the ACC's IPv6 address is used when
     * non-empty, else the IPv4 one, which stays null if it was never set.
     */
    public String getTargetIp() {
        if (isUseConfigAddress()) {
            return AppConfig.getInstance().getServerHost();
        }
        if (TextUtils.isEmpty(beIpV6Address)) {
            return beIpV4Address;
        } else {
            return beIpV6Address;
        }
    }

    /**
     * Stream ports sit at fixed offsets from getLsPort: audio +4, key +6, video +8, second audio
     * +15, control +17. For example, LS port 40000 gives 40004, 40006, 40008, 40015 and 40017.
     * Without an LS port each falls back to a fixed port. The two audio ports also take the offset
     * path while InputState's lsPortEnabled is true, which is its default, so with no LS port they
     * return 4 and 15.
     */
    public int getAudioPort() {
        if (DataCenter.getInstance().getInputState().isLsPortEnabled() ||
                getLsPort() > 0) {
            return getLsPort() + 4;
        } else {
            return 51880;
        }
    }

    /**
     * Unlike the audio ports, this does not consult lsPortEnabled: with no LS port it always
     * returns 48000.
     */
    public int getVideoPort() {
        if (getLsPort() > 0) {
            return getLsPort() + 8;
        } else {
            return 48000;
        }
    }

    public int getControlPort() {
        if (getLsPort() > 0) {
            return getLsPort() + 17;
        } else {
            return 47995;
        }
    }

    public void setFrameTimerSeconds(int seconds) {
        this.frameTimerSeconds = seconds;
    }

    /**
     * The LS host: the IPv6 one when non-empty, else the IPv4 one.
     */
    public String getBeIpAddress() {
        if (!TextUtils.isEmpty(lsIpv6Host)) {
            return lsIpv6Host;
        } else {
            return lsIpv4Host;
        }
    }

    public void setBeIpV4Address(String address) {
        AppLogger.writeLog(9, "DataCenter", "API-> setBeIpV4Address=" + address);
        this.beIpV4Address = address;
    }

    public void setBeIpV6Address(String address) {
        AppLogger.writeLog(9, "DataCenter", "API-> setBeIpV6Address=" + address);
        this.beIpV6Address = address;
    }

    public void setUnusedString(String arg) {
    }

    /**
     * For a non-empty list, records the first free pad (see getFirstPadValue) and re-enables input
     * commands in AppData, then copies the entries. They go into this object's own list, so later
     * changes to the caller's list don't show here. A null or empty list empties the stored list
     * but leaves firstDefaultIndex as it was.
     */
    public void setPadInfoList(List<Tally> padInfoList) {
        if (padInfoList != null && padInfoList.size() != 0) {
            this.firstDefaultIndex = getFirstPadValue(padInfoList);

            DataCenter.getInstance().getAppData().setDisableAllInputCmd(false);
            AppLogger.writeLog(9, "CoreData", "set padInfoList:" + padInfoList.size() + " first value:" + this.firstDefaultIndex);
        }

        this.padInfoList.clear();
        if (padInfoList != null) {
            this.padInfoList.addAll(padInfoList);
        }
    }

    public String getLsIpv6CacheHost() {
        return this.lsIpv6CacheHost;
    }

    public int getLsIpv6CachePort() {
        return this.lsIpv6CachePort;
    }

    /**
     * A non-zero IPv6 port wins. For example, IPv6 port 0 and IPv4 port 9000 give 9000, and both 0
     * give 0, which sends every port getter to its fallback.
     */
    public int getLsPort() {
        return this.lsIpv6Port != 0 ? this.lsIpv6Port : this.lsIpv4Port;
    }

    /**
     * checkFrameTimer runs before the flag is written, so the timer is armed only while neither
     * video nor input has started. Once either flag is true, later calls arm nothing.
     */
    public void setVideoStarted(boolean videoStarted) {
        checkFrameTimer();
        this.videoStarted = videoStarted;
    }

    public void setConfigReady(boolean configReady) {
        this.configReady = configReady;
    }

    public void setSessionReady(boolean sessionReady) {
        this.sessionReady = sessionReady;
    }

    public boolean isConfigReady() {
        return this.configReady;
    }

    /**
     * Follows the same order as setVideoStarted, so whichever of the two starts first arms the
     * frame timer.
     */
    public void setInputStarted(boolean inputStarted) {
        checkFrameTimer();
        this.inputStarted = inputStarted;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public boolean isVideoStarted() {
        return this.videoStarted;
    }

    public boolean isSessionReady() {
        return this.sessionReady;
    }

    public boolean isInputStarted() {
        return this.inputStarted;
    }

    public boolean isAnyStarted() {
        return this.videoStarted || this.inputStarted;
    }

    public boolean isLSConnected() {
        return this.lsConnected;
    }

    public boolean isExtraEnabled() {
        return this.extraEnabled;
    }

    public boolean isNotExistsLsIPv6() {
        return this.notExistsLsIPv6;
    }

    public boolean isLaunchSuccess() {
        return this.launchSuccess;
    }

    public void setSessionType(int type) {
        this.sessionType = type;
    }

    public boolean isParseLSAddressFailed() {
        return this.parseLSAddressFailed;
    }

    public void setUnusedInt(int arg) {
    }

    public void setControllerGamePadUrl(String controllerGamePadUrl) {
        AppLogger.writeLog(9, "DataCenter", "API-> setControllerGamePadUrl=" + controllerGamePadUrl);
        this.controllerGamePadUrl = controllerGamePadUrl;
    }

    public void setLaunchSuccess(boolean launchSuccess) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLaunchSuccess=" + launchSuccess);
        this.launchSuccess = launchSuccess;
    }

    public void setPadCount(int padCount) {
        this.padCount = padCount;
    }

    /**
     * Replaces the pad token with a new 10-character random string.
     */
    public void resetPadInfo() {
        this.padToken = DeviceUtils.randomString(10);
    }

    public void setDefaultTvMouseMode(int defaultValue) {
        AppLogger.writeLog(9, "DataCenter", "API-> setDefault_tv_mouse_mode=" + defaultValue);
        this.defaultTvMouseMode = defaultValue;
    }

    /**
     * A null id is ignored. An empty one is stored, and the next getFlowId then generates a fresh
     * id.
     */
    public void setFlowID(String flowID) {
        if (flowID != null) {
            AppLogger.writeLog(9, "DataCenter", "API-> setFlowID=" + flowID);
            this.flowId = flowID;
            AppLogger.refreshHeader();
        }
    }

    /**
     * A null or empty id is ignored, keeping the previous one.
     */
    public void setPadId(String padId) {
        if (!TextUtils.isEmpty(padId)) {
            this.padId = padId;
        }
    }

    public void setUID(String uid) {
        AppLogger.writeLog(9, "DataCenter", "API-> setUID=" + uid);
        this.uid = uid;
    }

    public void setLSConnected(boolean lsConnected) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLSConnected=" + lsConnected);
        this.lsConnected = lsConnected;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setParseLSAddressFailed(boolean failed) {
        AppLogger.writeLog(9, "DataCenter", "API-> setParseLSAddressFailed=" + failed);
        this.parseLSAddressFailed = failed;
    }

    /**
     * Also copies the host into the ipv6Host alias, so both names stay equal.
     */
    public void setLsIpv6(String host, int port) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLsIpv6, host = " + host + ", port: " + port);
        this.lsIpv6Host = host;
        this.ipv6Host = host;
        this.lsIpv6Port = port;
    }

    public void setLsIpv4(String host, int port) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLsIpv4, host = " + host + ", port: " + port);
        this.lsIpv4Host = host;
        this.lsIpv4Port = port;
    }

    public void setFirstDefaultIndex(long defaultIndex) {
        AppLogger.writeLog(9, "DataCenter", "API-> setFirstDefaultIndex=" + defaultIndex);
        this.firstDefaultIndex = defaultIndex;
    }

    /**
     * Mirrors the id into the vmid alias.
     */
    public void setVimID(long vimID) {
        AppLogger.writeLog(9, "DataCenter", "API-> setVimID=" + vimID);
        vimId = vimID;
        vmid = vimID;
    }

    public void setIdleDuration(int duration) {
        AppLogger.writeLog(9, "DataCenter", "API-> setIdleDuration=" + duration);
        idleDuration = duration;
    }

    public void setHoldDuration(int arg) {
        AppLogger.writeLog(9, "DataCenter", "API-> setHoldDuration=" + arg);
        holdDuration = arg;
    }

    public void setLeftChargeTime(int duration) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLeftChargeTime=" + duration);
        leftChargeTime =duration;
    }

    public void setGamePath(String path) {
        AppLogger.writeLog(9, "DataCenter", "API-> setGamePath=" + path);
    }

    public void setResourceDomain(String domain) {
        AppLogger.writeLog(9, "DataCenter", "API-> resourceDomain=" + domain);
    }

    public void setAreaType(int areaType) {
        AppLogger.writeLog(9, "DataCenter", "API-> setAreaType=" + areaType);
        this.areaType = areaType;
    }

    /**
     * Writes only when the value changes, so repeated calls log once. The three aliases are
     * updated together with h265 and all start false, so the four stay equal as long as they are
     * set only here.
     */
    public void setH265(boolean h265) {
        if (this.h265 != h265) {
            AppLogger.writeLog(9, "DataCenter", "API-> CoreData->setH265=" + h265);
            this.h265 = h265;
            this.isH265 = h265;
            this.useH265 = h265;
            this.supportHevc = h265;
        }
    }

    public void setHasReportKeyBoardStatus(boolean hasReportKeyBoardStatus) {
        AppLogger.writeLog(9, "DataCenter", "API-> setHasReportKeyBoardStatus=" + hasReportKeyBoardStatus);
        this.hasReportKeyBoardStatus = hasReportKeyBoardStatus;
    }

    public void setLsIpv6Cache(String host, int port) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLsIpv6Cache, host = " + host + ", port: " + port);
        this.lsIpv6CacheHost = host;
        this.lsIpv6CachePort = port;
    }

    /**
     * Keeps enhancedMode and extendedMode equal to extraEnabled.
     */
    public void setExtraEnabled(boolean extraEnabled) {
        this.extraEnabled = extraEnabled;
        this.enhancedMode = extraEnabled;
        this.extendedMode = extraEnabled;
    }

    public void setUseConfigAddress(boolean useConfigAddress) {
        this.useConfigAddress = useConfigAddress;
    }

    public boolean isUseConfigAddress() {
        return this.useConfigAddress;
    }

    public void setFrameTimeout(boolean frameTimeout) {
        this.frameTimeout = frameTimeout;
    }

    public void setWebsocketConnect(boolean connect) {
        AppLogger.writeLog(9, "DataCenter", "API-> setWebsocketConnect=" + connect);
        this.websocketConnect = connect;
    }

    public void setNotExistsLsIPv6(boolean state) {
        AppLogger.writeLog(9, "DataCenter", "API-> setNotExistsLsIPv6=" + state);
        this.notExistsLsIPv6 = state;
    }

    public boolean isHasReportKeyBoardStatus() {
        return this.hasReportKeyBoardStatus;
    }

    public String getIpV6Address() {
        return this.beIpV6Address;
    }

    /**
     * Uses offset +15 and otherwise follows the same rule as getAudioPort, including its
     * dependence on lsPortEnabled.
     */
    public int getAudioPort2() {
        if (DataCenter.getInstance().getInputState().isLsPortEnabled() || getLsPort() > 0) {
            return getLsPort() + 15;
        } else {
            return 47996;
        }
    }

    public int getKeyPort() {
        if (getLsPort() > 0) {
            return getLsPort() + 6;
        } else {
            return 47998;
        }
    }

    /**
     * Counts each countdown down by subtraction unless it is unset (Integer.MAX_VALUE) or already
     * at or below 0. A countdown can end below 0 and then stops moving: 3 with a subtraction of 5
     * becomes -2 and stays there.
     */
    public void reduceDurations(int subtraction) {
        if (this.idleDuration != Integer.MAX_VALUE && this.idleDuration > 0) {
            this.idleDuration -= subtraction;
        }

        if (this.holdDuration != Integer.MAX_VALUE && this.holdDuration > 0) {
            this.holdDuration -= subtraction;
        }

        if (this.leftChargeTime != Integer.MAX_VALUE && this.leftChargeTime > 0) {
            this.leftChargeTime -= subtraction;
        }
    }

    public boolean isFrameTimeout() {
        return this.frameTimeout;
    }

    public boolean isWebsocketConnected() {
        return this.websocketConnect;
    }

    /**
     * Registers a timer named "game frame" for frameTimerSeconds seconds, converted to
     * milliseconds as a long so large values don't overflow int. On timeout it records
     * CODE_GSM_NOTIFY_TIMER_RENDER_2 and sets frameTimeout. It does this only when the
     * ErrorReporter holds neither that code nor the control render code, so a render reported
     * earlier, or a timeout already recorded, stops it.
     */
    public void startFrameTimer() {
        TimeoutManager.getInstance().addTimer("game frame", this.frameTimerSeconds * 1000L, new TimeoutCallback() {
            @Override
            public void onTimeout(String taskId, long duration) {
                if (!ErrorReporter.getInstance().hasCode(StreamStatusCode.CODE_GSM_NOTIFY_TIMER_RENDER_2) && !ErrorReporter.getInstance().hasCode(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2)) {
                    ErrorReporter.getInstance().addCode(StreamStatusCode.CODE_GSM_NOTIFY_TIMER_RENDER_2);
                    CoreData coreData = CoreData.this;
                    coreData.frameTimeout = true;
                }
            }
        });
    }

    /**
     * Arms the frame timer only while neither video nor input has started.
     */
    public synchronized void checkFrameTimer() {
        if (!isAnyStarted()) {
            startFrameTimer();
        }
    }

    /**
     * Clears the session identity and countdowns: gameId becomes -1, and the empty flowId makes
     * the next getFlowId create a new one. Addresses, ports, the pad list and the progress flags
     * are not touched.
     */
    public void resetState() {
        this.uid = "";
        this.gameId = -1;
        this.flowId = "";
        this.vimId = 0L;
        this.leftChargeTime = Integer.MAX_VALUE;
        this.holdDuration = Integer.MAX_VALUE;
        this.idleDuration = Integer.MAX_VALUE;
    }

    public String getPadId() {
        return padId;
    }

    /**
     * A null or empty text is ignored, keeping the last value; setHoldInfo follows the same rule.
     */
    public void setIdleInfo(String idleInfo) {
        if (!TextUtils.isEmpty(idleInfo)) {
            this.idleInfo = idleInfo;
        }
    }

    public String getIdleInfo() {
        return idleInfo;
    }

    public void setHoldInfo(String holdInfo) {
        if (!TextUtils.isEmpty(holdInfo)) {
            this.holdInfo = holdInfo;
        }
    }

    public String getHoldInfo() {
        return this.holdInfo;
    }

    /**
     * Picks the test or production joystick page from AppConfig, then appends ten query
     * parameters, each passed through DeviceUtils.urlEncodeBase64. They are the server host and
     * port, the vPad id, the uGameId, the environment type and the flow id (created here if none
     * exists yet). The rest are AppData's appId as uuid, its area token, the pad certificate and
     * the isH5 flag as "true" or "false".
     */
    public String buildControllerUrl(int vPadId, String padCert) {
        String controllerUrl = "";
        boolean isTestEnv = AppConfig.getInstance().isTestEnv();
        if (isTestEnv) {
            // 测试环境
            controllerUrl = "http://joystick.example/lightplay/joystick/test/index.html#/v3";
        } else {
            // 线上环境
            controllerUrl = "http://joystick.example/lightplay/joystick/product/index.html#/v3";
        }

        String p = DeviceUtils.urlEncodeBase64(AppConfig.getInstance().getServerHost());
        String pp = DeviceUtils.urlEncodeBase64(AppConfig.getInstance().getServerPort() + "");
        String vp = DeviceUtils.urlEncodeBase64(vPadId + "");
        String gid = DeviceUtils.urlEncodeBase64(getUGameId() + "");
        String env = DeviceUtils.urlEncodeBase64(getEnvType() + "");
        String flowId = DeviceUtils.urlEncodeBase64(getFlowId());
        String uuid = DeviceUtils.urlEncodeBase64(DataCenter.getInstance().getAppData().appId);
        String aToken = DeviceUtils.urlEncodeBase64(DataCenter.getInstance().getAppData().areaToken);
        String cert = DeviceUtils.urlEncodeBase64(padCert);
        String isH5 = DeviceUtils.urlEncodeBase64(DataCenter.getInstance().getAppData().isH5 + "");

        controllerUrl = controllerUrl + "?add=" + p + "&port=" + pp + "&vPadId=" + vp + "&gid=" + gid +
                "&env=" + env + "&flowId=" + flowId + "&uuid=" + uuid + "&aToken=" + aToken + "&vPadCert=" + cert + "&isH5=" + isH5;

        return controllerUrl;
    }

    /**
     * Returns the first field, cast to int, of the first non-null entry whose second field is 0;
     * if no entry qualifies, returns 1. For example, entries (3,1), (5,0), (7,0) give 5, and (3,1)
     * alone gives 1.
     */
    public int getFirstPadValue(List<Tally> tallyList) {
        for (int index = 0; index < tallyList.size(); index++) {
            if (tallyList.get(index) != null && tallyList.get(index).second == 0L) {
                return (int)tallyList.get(index).first;
            }
        }
        return 1;
    }

    public ArrayList<Tally> getPadInfoList() {
        return this.padInfoList;
    }

    public int getPadCount() {
        return this.padCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getDefaultTvMouseMode() {
        return this.defaultTvMouseMode;
    }

    /**
     * 2 in the staging environment, otherwise 1.
     */
    public int getEnvType() {
        return AppConfig.getInstance().isStagingEnv() ? 2 : 1;
    }

    public long getFirstDefaultIndex() {
        return this.firstDefaultIndex;
    }

    public void setGameId(int gameId) {
        setGameID(gameId);
    }

    public void setFlowId(String flowId) {
        setFlowID(flowId);
    }

    public void setId(String uid) {
        setUID(uid);
    }

    /**
     * This overload stores the room id, while setId(String) sets uid.
     */
    public void setId(int roomId) {
        this.roomId = roomId;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getGid() {
        return gid;
    }

    public int getUgid() {
        return getUGameId();
    }

    public int getGroupId() {
        return getUGameId();
    }

    /**
     * The game the launch, queue and exit requests are about.
     */
    public long getLaunchId() {
        return getUGameId();
    }

    /**
     * The game id, as the overlay reads it.
     */
    public int getBufferSize() {
        return getGameId();
    }

    public String getLogFlowId() {
        return getFlowId();
    }

    public void setASessionId(String id) {
        this.aSessionId = id;
    }

    public String getASessionId() {
        return aSessionId;
    }

    public void setVSessionId(String id) {
        this.vSessionId = id;
    }

    public String getVSessionId() {
        return vSessionId;
    }

    public void setCSessionId(String id) {
        this.cSessionId = id;
    }

    public String getCSessionId() {
        return cSessionId;
    }

    public String getAudioSessionId() {
        return getASessionId();
    }

    public String getVideoSessionId() {
        return getVSessionId();
    }

    public String getControlSessionId() {
        return getCSessionId();
    }

    public String getDataSessionId() {
        return getCSessionId();
    }

    public void setWaitSecondsAfterRR1(int seconds) {
        this.waitSecondsAfterRR1 = seconds;
    }

    public void setSupportInputAudio(int support) {
        this.supportInputAudio = support;
    }

    public void setGameServerType(int type) {
        this.gameServerType = type;
    }

    /**
     * The LS that launches the stream; IPv6 first.
     */
    public String getLsHost() {
        return getBeIpAddress();
    }

    /**
     * Replaces the preferred (IPv6) LS address; clearing it makes the next launch try IPv4.
     */
    public void setLsAddress(String host, int port) {
        setLsIpv6(host, port);
    }

    /**
     * Direct-link mode: the LS given by the app, over IPv4.
     */
    public void setDirectAddress(String host, int port) {
        setLsIpv4(host, port);
    }

    /**
     * Protocol 1's signalling server: the area's STUN address from the union apply, else the LS.
     */
    public void setSignalAddress(String host, int port) {
        this.signalHost = host;
        this.signalPort = port;
    }

    /**
     * An empty or null signal host falls back to the LS host, and a signal port of 0 falls back to
     * the LS port.
     */
    public String getSignalHost() {
        return TextUtils.isEmpty(signalHost) ? getLsHost() : signalHost;
    }

    public int getSignalPort() {
        return signalPort != 0 ? signalPort : getLsPort();
    }

    public int getForwardPort() {
        return getLsPort();
    }

    public String getServerUrl() {
        return getLsHost();
    }

    public int getAudioEndpoint() {
        return getAudioPort();
    }

    public int getVideoEndpoint() {
        return getVideoPort();
    }

    public int getDataEndpoint() {
        return getControlPort();
    }

    /**
     * Where the stream connects: the address the LS domain resolved to, else the LS itself.
     */
    public void setStreamAddress(String host, int port) {
        this.streamHost = host;
        this.streamPort = port;
    }

    /**
     * The same fallback rule applies: an empty stream host or a zero stream port means use the LS
     * host and port.
     */
    public String getHostAddress() {
        return TextUtils.isEmpty(streamHost) ? getLsHost() : streamHost;
    }

    public int getHostPort() {
        return streamPort != 0 ? streamPort : getLsPort();
    }

    public String getIp() {
        return getHostAddress();
    }

    public int getPort() {
        return getHostPort();
    }

    /**
     * The ports the stream uses: audio, key, video, second audio, control.
     */
    public String getPortSeg() {
        // The five ports joined by commas. For example, LS port 40000 gives
        // "40004,40006,40008,40015,40017".
        return getAudioPort() + "," + getKeyPort() + "," + getVideoPort() + "," + getAudioPort2() + "," + getControlPort();
    }

    public String getBackupAddress() {
        return getLsIpv6CacheHost();
    }

    public int getBackupPort() {
        return getLsIpv6CachePort();
    }

    public void setIpv4Only(boolean ipv4Only) {
        this.ipv4Domain = ipv4Only;
    }

    public void setDomainResolveFailed(boolean failed) {
        setParseLSAddressFailed(failed);
    }

    public boolean isDomainParseFailed() {
        return isParseLSAddressFailed();
    }

    public boolean isIpv6NotExist() {
        return isNotExistsLsIPv6();
    }

    public void setIpv6Enabled(boolean enabled) {
        this.ipv6Enabled = enabled;
    }

    /**
     * The ACC server's addresses, as its host name resolved.
     */
    public void setIpv4Address(String address) {
        setBeIpV4Address(address);
    }

    public void setIpv6Address(String address) {
        setBeIpV6Address(address);
    }

    public String getIpv6Address() {
        return getIpV6Address();
    }

    public String getServerIp() {
        return getTargetIp();
    }

    public void setIpv6Available(boolean available) {
        this.ipv6Available = available;
    }

    public boolean hasIpv6Address() {
        return ipv6Available;
    }

    /**
     * Unset addresses appear as "null" in the text.
     */
    public String getAddressInfo() {
        return "ipv4:" + beIpV4Address + ",ipv6:" + beIpV6Address + ",ipv6Available:" + ipv6Available;
    }

    public void setAddressParseFailed(boolean failed) {
        this.addressParseFailed = failed;
    }

    public boolean isAddressParseFailed() {
        return addressParseFailed;
    }

    public void setConnected(boolean connected) {
        setWebsocketConnect(connected);
    }

    public boolean isConnected() {
        return isWebsocketConnected();
    }

    /**
     * ReadyRender arrived on the control stream: the host started rendering.
     */
    public void setRenderStarted(boolean started) {
        this.renderStarted = started;
    }

    public boolean isFlagN() {
        return renderStarted;
    }

    /**
     * ReadyRender2 (or the server's render notice) arrived: the game's picture is up.
     */
    public void setRenderReady(boolean ready) {
        this.renderReady = ready;
    }

    public boolean isRenderReady() {
        return renderReady;
    }

    public void setFlagE(boolean ready) {
        setRenderReady(ready);
    }

    public boolean isFlagE() {
        return isRenderReady();
    }

    /**
     * The control stream (C) or the ACC (D) told of the stream's end.
     */
    public void setFlagC(boolean ended) {
        this.flagC = ended;
    }

    public void setFlagD(boolean ended) {
        this.flagD = ended;
    }

    public void setStatePacketSent(boolean sent) {
        this.statePacketSent = sent;
    }

    public boolean isStatePacketSent() {
        return statePacketSent;
    }

    public void setAckReceived(boolean received) {
        this.ackReceived = received;
    }

    public void setPadToken(String padToken) {
        this.padToken = padToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The allocation's strings that the stream connection hands to the host: its token, its
     * version and its flags.
     */
    public String getConnectOption() {
        return token;
    }

    public String getConnectExtra() {
        return versionStr;
    }

    public String getConnectMode() {
        return flagStr;
    }

    public String getTid() {
        return token;
    }

    public void setVersionStr(String versionStr) {
        this.versionStr = versionStr;
    }

    public void setFlagStr(String flagStr) {
        this.flagStr = flagStr;
    }

    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setControlUserId(long userId) {
        this.controlUserId = userId;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public void setInputTimeout(long inputTimeout) {
        this.inputTimeout = inputTimeout;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * The relaunch names the LS of the last allocation: its IPv4 host and port.
     */
    public String getGameTitle() {
        return lsIpv4Host;
    }

    public int getCountValue() {
        return lsIpv4Port;
    }

    /**
     * The vPad slots are the pads of the allocation; the first free one is the controller's.
     */
    public ArrayList<Tally> getFreeVPadSlots() {
        return getPadInfoList();
    }

    public long getControlVPadId() {
        return getFirstDefaultIndex();
    }

    public int getControllerIndex() {
        return (int) getFirstDefaultIndex();
    }

    public int getMaxGamepadCount() {
        return getPadCount();
    }

    /**
     * Builds the JSON by string concatenation, so the label must not contain characters that need
     * JSON escaping. For example, 3 and "p1" give {"vPadId":3,"label":"p1"}.
     */
    public String buildAllocMessage(int vPadId, String label) {
        return "{\"vPadId\":" + vPadId + ",\"label\":\"" + label + "\"}";
    }
}
