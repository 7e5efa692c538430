/*
 * Stores the host app's settings and the current session's values, mostly as public fields that
 * other parts read and write directly, with a few private fields reached through methods. init
 * must run first. It fills in the app identity, copies each argument into a second set of field
 * names and builds the input-mode bit masks. It also picks the launch state and default stream
 * protocol and reads the screen orientation. reset clears only the session tokens, game list,
 * paths and allocation type, so the init values survive between sessions. The selected devices and
 * the current mode are turned into bit masks, which getHostMethod and getJoinMethod report.
 */
package app.datacenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.config.AppConfig;
import app.debug.log.AppLogger;
import app.proto.Version;
import app.stream.api.StreamConfig;

import com.draletro.core.datacenter.entity.ScanCodeEntity;
import com.draletro.play.api.ControlAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {
    public Context appContext;
    public String packageName;
    public String appKey;
    public String appType;
    public boolean isPhone;
    public String appVersion;
    public long appStartTime;
    public String channel;
    public String appId;
    public String appToken;
    public int appIdInt;
    public int appPlatform;
    /**
     * Built from a Builder with no setters called, so it holds the MediaConfig defaults: buffer
     * size 1024, packet size 2, and everything else zero or false.
     */
    public MediaConfig loginInfo = new MediaConfig.Builder().build();
    /**
     * The user that a vendor's report names; empty until the host app has one.
     */
    public UserInfo userInfo = new UserInfo();

    /**
     * Each field starts as an empty string, and only getters are shown, so readers get empty
     * strings rather than null.
     */
    public static class UserInfo {
        private String apiUrl = "";
        private String phone = "";
        private String userCode = "";

        public String getApiUrl() {
            return apiUrl;
        }

        public String getPhone() {
            return phone;
        }

        public String getUserCode() {
            return userCode;
        }
    }
    public String areaToken = "";
    public boolean fullLandScape;
    public boolean relativeMode;
    public List<Version> gameList;
    /**
     * Input modes offered to others. getSelectedDeviceMask ORs the keyMaskMap bit of each entry,
     * so each entry must be one of the four actions that initKeyMasks registers.
     */
    public List<ControlAction> selectedDevices = new ArrayList<>();
    public boolean disableInputDevices;
    public boolean disableAllInputCmd;
    public String uniqueSeed = "";
    public String appUniqueToken = "";
    public long startTime;
    private int defaultStreamProtocol;
    private int mouseMode;
    private ControlAction currentMode;
    private boolean enabled;
    private boolean ready;
    private boolean active;
    private int inputMode;
    /**
     * Empty until initKeyMasks runs during init.
     */
    private Map<ControlAction, Integer> keyMaskMap = new HashMap<>();
    public boolean available;
    public boolean marked;
    public String deviceModel;
    /**
     * Starts at 1; init sets it to 2 when AppConfig selects the alternate launch.
     */
    public int launchState = 1;
    public boolean openGamePadMouseMode;
    private int beStreamProtocol;
    public boolean h265;
    public ScanCodeEntity scanCodeEntity;
    /**
     * reset puts this back to the same starting value of 2.
     */
    public int allocateResourceType = 2;
    public boolean extraMode;
    public boolean optionEnabled;
    public boolean featureEnabled;
    public long lastTime;
    public boolean sessionFlag;
    public boolean isH5;
    public String resourceDomain = "";
    public String gamePath = "";
    public String websocketUrl;
    public String extraInfo;
    /**
     * The init arguments, under the names the requests read them by (see init).
     */
    public Context context;
    public Context engineConfig;
    public Context screen;
    public String accessKey;
    public String bizId;
    public String platform = "";
    public String signature;
    public String secret;
    public long timestamp;
    public String nonce;
    /**
     * The session the union apply gave: ids, token and area.
     */
    public int uuid;
    public String uuidText = "";
    public String token = "";
    public String userId = "";
    public String uid = "";
    public String sessionId = "";
    public String opaque = "";
    public int roomId;
    public int areaType;
    public String gameKey = "";
    public String scriptUrl = "";
    public String launchParams;
    public String headerTitle = "";
    public String title = "";
    public String name = "";
    public int mode;
    public String handleId = "";
    public int targetUuid;
    public String entryArchiveName = "";
    public int entryUuid;
    public String wallPaperId = "";
    public int kickUuid;
    public int qualityLevel;
    public int deviceFlag;
    public int retryCount;
    public boolean retrying;
    public boolean preview;
    public boolean lowLatency;
    public boolean forceH265;
    public boolean tryH264;
    public boolean enableVfr;
    public boolean logEnabled;
    public boolean keepAlive;
    public boolean rotationEnabled;
    /**
     * IPv6 switches: ipv4Open lets the LS be reached over IPv6, ipv6Preferred and ipv6Priority
     * put IPv6 first for the ACC socket, dualStackEnabled diagnoses a missing IPv6 stream.
     */
    public boolean ipv4Open;
    public boolean ipv6Preferred;
    public boolean ipv6Priority;
    public boolean dualStackEnabled;
    public String vendorName = "";
    public boolean relativeMouse;
    public boolean vibrationMode;
    public boolean usbDriverEnabled;
    public boolean releasePointersOnStop;
    public boolean remoteControlled;
    public boolean inputBlocked;
    public boolean timersEnabled;
    public boolean singleAllocMode;
    public boolean pointerCaptureEnabled;
    public boolean fullscreen = true;
    public boolean finished;
    public boolean controlDisabled;
    public boolean gamepadEnabled = true;
    public boolean hideLocalCursor;
    public int layoutMode;

    /**
     * Gives each mode its own bit (1, 2, 4, 8) so that a set of modes packs into one int by OR.
     * getCurrentModeValue uses the same four values, so host and join masks use the same bits.
     */
    private void initKeyMasks() {
        this.keyMaskMap.put(ControlAction.CutScreen, 1);
        this.keyMaskMap.put(ControlAction.Assist, 2);
        this.keyMaskMap.put(ControlAction.Against, 4);
        this.keyMaskMap.put(ControlAction.Watch, 8);
    }

    /**
     * Clears the per-session tokens, paths and game list. The app identity and the aliases written
     * by init are kept, so another session can start without init running again. gameList becomes
     * null, not an empty list.
     */
    public void reset() {
        this.uniqueSeed = "";
        this.appUniqueToken = "";
        this.gameList = null;
        this.sessionFlag = false;
        this.areaToken = "";
        this.resourceDomain = "";
        this.gamePath = "";
        this.allocateResourceType = 2;
    }

    /**
     * Reads the orientation from the given context's current Configuration. ORIENTATION_LANDSCAPE
     * (2) sets fullLandScape true; any other value, including undefined, sets it false. A null
     * context leaves the flag as it was.
     */
    public void updateOrientation(Context context) {
        if (context == null)
            return;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == 2) {  // 当前为横屏
            setFullLandScape(true);
        } else {
            setFullLandScape(false);
        }
    }

    public void init(Context appContext, String packageName, String appKey,
                  String appType, String appVersion, long startTime,
                  String channel, String appId, String uniqueSeed, boolean isPhone) {
        // Stores the application context, which lives as long as the process, instead of the
        // context passed in.
        this.appContext = appContext.getApplicationContext();
        this.packageName = packageName;
        this.appKey = appKey;
        this.appType = appType;
        this.appVersion = appVersion;
        this.appStartTime = startTime;
        this.channel = channel;
        this.appId = appId;
        this.uniqueSeed = uniqueSeed;
        this.isPhone = isPhone;
        // Repeats the arguments under the names the requests read. All three context fields get
        // the application context, accessKey takes appKey, bizId and platform take appType,
        // signature and secret take appVersion, timestamp takes startTime, and nonce takes
        // channel.
        this.context = this.appContext;
        this.engineConfig = this.appContext;
        this.screen = this.appContext;
        this.accessKey = appKey;
        this.bizId = appType;
        this.platform = appType;
        this.signature = appVersion;
        this.secret = appVersion;
        this.timestamp = startTime;
        this.nonce = channel;
        // A non-numeric appId prints the stack trace and leaves appIdInt unchanged, which is 0 on
        // a fresh instance. For example, "1001" gives 1001 and "abc" gives 0.
        try {
            this.appIdInt = Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.gameList = new ArrayList<>();
        // Brand and model joined by one space.
        this.deviceModel = Build.BRAND + " " + Build.MODEL;
        initKeyMasks();
        // launchState becomes 2 under the alternate launch and 1 otherwise. defaultStreamProtocol
        // follows it (2 or 1) and is the value getStreamProtocol falls back on when no server
        // protocol was given.
        this.launchState = AppConfig.getInstance().isAlternateLaunch() ? 2 : 1;
        this.defaultStreamProtocol = (launchState == 2) ? 2 : 1;
        // Runs last and uses the context argument, so fullLandScape reflects the screen at init
        // time.
        updateOrientation(appContext);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Answers from the AppData held by DataCenter, which is this object when it was obtained
     * through DataCenter.getAppData.
     */
    public String getDeviceType() {
        return DataCenter.getInstance().getAppData().isPhone ? "android-phone" : "android-tv";
    }

    public void setPackageName(String packageName) {
    }

    /**
     * Maps appType to a platform number by exact match, plus one substring rule: any appType
     * containing "iptv" also gives 3. For example, "tvbox" gives 6, "my_iptv" gives 3, and an
     * unknown type gives 1. The appPlatform field is not consulted.
     */
    public int getAppPlatform() {
        if ("lightplay_sdk_android".equals(appType)) {
            return 2;
        } else if ("lightplay_sdk_tv".equals(appType) || appType.contains("iptv")) {
            return 3;
        } else if ("tvbox".equals(appType)) {
            return 6;
        } else {
            return 1;
        }
    }

    /**
     * Picks a non-zero beStreamProtocol from the server first, then a positive default from init,
     * then 1. Whatever it picks, the method returns 2 when StreamConfig reports VRTC unavailable.
     * For example, with beStreamProtocol 0 and default 1 the result is 1, or 2 if VRTC is
     * unavailable.
     */
    public int getStreamProtocol() {
        int protocol = beStreamProtocol != 0 ? beStreamProtocol
                : defaultStreamProtocol > 0 ? defaultStreamProtocol : 1;
        if (!StreamConfig.isVrtcAvailable()) {
            return 2;
        }
        return protocol;
    }

    public void setBeStreamProtocol(int beStreamProtocol) {
        AppLogger.writeLog(9, "DataCenter", "API-> setBeStreamProtocol=" + beStreamProtocol);
        this.beStreamProtocol = beStreamProtocol;
    }

    public int getMouseMode() {
        return this.mouseMode;
    }

    public boolean isWatchMode() {
        return this.currentMode == ControlAction.Watch;
    }

    /**
     * Returns the same bit that keyMaskMap holds for the current mode, but works without the map,
     * so it also answers before init. No mode, or a mode outside the four, gives 0.
     */
    public int getCurrentModeValue() {
        if (this.currentMode == null)
            return 0;
        else if (this.currentMode == ControlAction.CutScreen)
            return 1;
        else if (this.currentMode == ControlAction.Assist)
            return 2;
        else if (this.currentMode == ControlAction.Against)
            return 4;
        else if (this.currentMode == ControlAction.Watch)
            return 8;
        else
            return 0;
    }

    public int getInputMode() {
        return this.inputMode;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExtraMode() {
        return this.extraMode;
    }

    /**
     * ORs the bit of each selected action, so duplicates don't change the result; for example,
     * Assist and Watch give 2 | 8 = 10. A null or empty list gives 0 without reading keyMaskMap.
     */
    public int getSelectedDeviceMask() {
        if (selectedDevices == null || selectedDevices.size() == 0)
            return 0;

        int mask = 0;
        for (int i = 0; i < selectedDevices.size(); i++) {
            mask |= keyMaskMap.get(selectedDevices.get(i));
        }

        return mask;
    }

    public ScanCodeEntity getScanCodeEntity() {
        return this.scanCodeEntity;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public void setAppUniqueToken(String appUniqueToken) {
        AppLogger.writeLog(9, "DataCenter", "API-> setAppUniqueToken=" + appUniqueToken);
        this.appUniqueToken = appUniqueToken;
    }

    public void setAreaToken(String areaToken) {
        AppLogger.writeLog(9, "DataCenter", "API-> setAreaToken=" + areaToken);
        this.areaToken = areaToken;
    }

    public void setFullLandScape(boolean fullLandScape) {
        AppLogger.writeLog(9, "DataCenter", "API-> setFullLandScape=" + fullLandScape);
        this.fullLandScape = fullLandScape;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Keeps relativeMouse equal to relativeMode. Writing either public field directly lets the two
     * differ.
     */
    public void setRelativeMode(boolean relativeMode) {
        AppLogger.writeLog(9, "DataCenter", "API-> setRelativeMode=" + relativeMode);
        this.relativeMode = relativeMode;
        this.relativeMouse = relativeMode;
    }

    public void setAllocateResourceType(int allocateResourceType) {
        AppLogger.writeLog(9, "DataCenter", "API-> setAllocateResourceType=" + allocateResourceType);
        this.allocateResourceType = allocateResourceType;
    }

    public void setDisableInputDevices(boolean disableInputDevices) {
        AppLogger.writeLog(9, "DataCenter", "API-> setDisableInputDevices=" + disableInputDevices);
        this.disableInputDevices = disableInputDevices;
    }

    public void setDisableAllInputCmd(boolean disableAllInputCmd) {
        AppLogger.writeLog(9, "DataCenter", "API-> setDisableAllInputCmd=" + disableAllInputCmd);
        this.disableAllInputCmd = disableAllInputCmd;
    }

    public void setH265(boolean h265) {
        AppLogger.writeLog(9, "DataCenter", "API-> AppData->setH265=" + h265);
        this.h265 = h265;
    }

    public void setOpenGamePadMouseMode(boolean openGamePadMouseMode) {
        AppLogger.writeLog(9, "DataCenter", "API-> setOpenGamePadMouseMode=" + openGamePadMouseMode);
        this.openGamePadMouseMode = openGamePadMouseMode;
    }

    public int getLaunchState() {
        return this.launchState;
    }

    /**
     * True only when no mode is offered to others and this client has no current mode, which means
     * both masks are 0.
     */
    public boolean isNoInputSelected() {
        if (getSelectedDeviceMask() == 0 && getCurrentModeValue() == 0) {
            return true;
        }
        return false;
    }

    public String getWebsocketUrl() {
        return this.websocketUrl;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The app's own user id, given at init.
     */
    public void setAppUserId(String appUserId) {
        this.userId = appUserId;
    }

    public String getAppUserId() {
        return this.userId;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public String getDevType() {
        return getDeviceType();
    }

    public int getClientType() {
        return getAppPlatform();
    }

    public String getTerminalType() {
        return getDeviceType();
    }

    /**
     * How others may join this session (the modes selected) and how this client joins one (its
     * current mode).
     */
    public int getHostMethod() {
        return getSelectedDeviceMask();
    }

    public int getJoinMethod() {
        return getCurrentModeValue();
    }

    public int getTargetUuid() {
        return targetUuid;
    }

    public String getEntryArchiveName() {
        return entryArchiveName;
    }

    public int getEntryUuid() {
        return entryUuid;
    }

    public String getWallPaperId() {
        return wallPaperId;
    }

    public int getKickUuid() {
        return kickUuid;
    }

    public ScanCodeEntity getVPad() {
        return getScanCodeEntity();
    }

    public int getCodecLevel() {
        return qualityLevel;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * A stream type from the server wins over the default protocol.
     */
    public void setStreamType(int streamType) {
        setBeStreamProtocol(streamType);
    }

    /**
     * Sets only this object's h265; CoreData keeps a separate h265 flag with its own setter.
     */
    public void setHevcSupported(boolean supported) {
        setH265(supported);
    }

    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isTryH264() {
        return tryH264;
    }

    public boolean isEnableVfr() {
        return enableVfr;
    }

    public boolean isVfrEnabled() {
        return isEnableVfr();
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public boolean isSingleAllocMode() {
        return singleAllocMode;
    }

    public boolean isPointerCaptureEnabled() {
        return pointerCaptureEnabled;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setControlDisabled(boolean disabled) {
        this.controlDisabled = disabled;
    }

    public void setGamepadEnabled(boolean enabled) {
        this.gamepadEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHideLocalCursor(boolean hide) {
        this.hideLocalCursor = hide;
    }
}
