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

/**
 * Session and network state for the current stream. Durations use Integer.MAX_VALUE to mean "not
 * set".
 */
public class CoreData {
    public String uid;
    private int gameId;
    private int uGameId;
    public String flowId;
    String beIpV4Address;
    String beIpV6Address;
    int frameTimerSeconds;
    boolean videoStarted;
    boolean inputStarted;
    public boolean restored;
    boolean lsConnected;
    boolean launchSuccess;

    int padCount;
    private ArrayList<Tally> padInfoList;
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
     * The MAX_VALUE durations are sentinels that reduceDurations skips.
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
     * Lazily creates an id of the form "0_" plus 12 random characters. Once set, it stays stable
     * until resetState or setFlowID.
     */
    public String getFlowId() {
        if (TextUtils.isEmpty(this.flowId)) {
            setFlowID("0_" + DeviceUtils.randomString(12));
        }
        return this.flowId;
    }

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
     * A configured server address overrides both backend addresses. Otherwise IPv6 is preferred
     * whenever it is non-empty.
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
     * All ports are offsets from the LS port. With an LS port of 30000 this gives audio 30004, key
     * 30006, video 30008, second audio 30015 and control 30017. The fixed fallbacks apply only
     * when no LS port is known, and for the audio ports only when LS ports are also disabled.
     */
    public int getAudioPort() {
        if (DataCenter.getInstance().getInputState().isLsPortEnabled() ||
                getLsPort() > 0) {
            return getLsPort() + 4;
        } else {
            return 51880;
        }
    }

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
     * firstDefaultIndex and the input-command flag change only for a non-empty list. The list is
     * replaced in place, so references obtained from getPadInfoList see the new contents.
     */
    public void setPadInfoList(List<Tally> padInfoList) {
        if (padInfoList != null && padInfoList.size() != 0) {
            this.firstDefaultIndex = getFirstPadValue(padInfoList);

            DataCenter.getInstance().getAppData().setDisableAllInputCmd(false);
            AppLogger.writeLog(9, "CoreData", "set padInfoList:" + padInfoList.size() + " first value:" + this.firstDefaultIndex);
        }

        this.padInfoList.clear();
        this.padInfoList.addAll(padInfoList);
    }

    public String getLsIpv6CacheHost() {
        return this.lsIpv6CacheHost;
    }

    public int getLsIpv6CachePort() {
        return this.lsIpv6CachePort;
    }

    /**
     * The IPv6 port is preferred whenever it is non-zero.
     */
    public int getLsPort() {
        return this.lsIpv6Port != 0 ? this.lsIpv6Port : this.lsIpv4Port;
    }

    public void setVideoStarted(boolean videoStarted) {
        // Called before the flag is written, so the frame timer starts only when neither video nor
        // input had started yet.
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

    public void resetPadInfo() {
        this.padToken = DeviceUtils.randomString(10);
    }

    public void setDefaultTvMouseMode(int defaultValue) {
        AppLogger.writeLog(9, "DataCenter", "API-> setDefault_tv_mouse_mode=" + defaultValue);
        this.defaultTvMouseMode = defaultValue;
    }

    public void setFlowID(String flowID) {
        if (flowID != null) {
            AppLogger.writeLog(9, "DataCenter", "API-> setFlowID=" + flowID);
            this.flowId = flowID;
            AppLogger.refreshHeader();
        }
    }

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

    public void setLsIpv6(String host, int port) {
        AppLogger.writeLog(9, "DataCenter", "API-> setLsIpv6, host = " + host + ", port: " + port);
        this.lsIpv6Host = host;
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

    public void setVimID(long vimID) {
        AppLogger.writeLog(9, "DataCenter", "API-> setVimID=" + vimID);
        vimId = vimID;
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

    public void setH265(boolean h265) {
        if (this.h265 != h265) {
            AppLogger.writeLog(9, "DataCenter", "API-> CoreData->setH265=" + h265);
            this.h265 = h265;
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

    public void setExtraEnabled(boolean extraEnabled) {
        this.extraEnabled = extraEnabled;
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
     * Sentinel values and values already at or below zero are not decremented. The last step can
     * overshoot, for example 3 - 5 = -2.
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
     * Multiplying by 1000L keeps the millisecond value in long arithmetic. On timeout, the render
     * code is recorded at most once, and only if neither render code is already present.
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
     * Runs under the instance lock so the started check and the timer start are not interleaved
     * with another caller.
     */
    public synchronized void checkFrameTimer() {
        if (!isAnyStarted()) {
            startFrameTimer();
        }
    }

    /**
     * gameId becomes -1 here, whereas the constructor sets 0. Pad, LS address and timestamp fields
     * are kept.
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
     * Each query value is URL-safe Base64 encoded. getFlowId may create a flow id as a side
     * effect.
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
     * Returns the first field of the first non-null entry whose second field is 0, narrowed from
     * long to int. Returns 1 if no entry matches.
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
     * Staging maps to 2; every other environment maps to 1.
     */
    public int getEnvType() {
        return AppConfig.getInstance().isStagingEnv() ? 2 : 1;
    }

    public long getFirstDefaultIndex() {
        return this.firstDefaultIndex;
    }
}
