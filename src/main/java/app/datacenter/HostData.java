package app.datacenter;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import app.core.platform.hardware.audio.AudioStatusManager;
import app.gameflow.PlaybackManager;
import app.gl.prefs.GlRendererInfo;
import app.utils.DeviceUtils;

import java.io.File;

/**
 * What the client device and host app are: versions, addresses, decoder abilities, and whether the
 * app or the player's surface is in the background.
 */
public class HostData {
    /**
     * 1 when the device has an H.265 decoder, else 0; supportHevc is what the launch asks for.
     */
    public int client;
    public int clientSupportHevc;
    public int supportHevc;
    public int clientType;
    public boolean withHWCursor;
    public String version = "";
    public String sdkVersion = "";
    public int lsVersion;
    public int hostMode;
    public GlRendererInfo glInfo;
    public String logPath;
    public String mac = "";
    public String localIp = "";
    public String defaultIp = "";
    /**
     * The client's address as the internet sees it, under the names each report uses.
     */
    public String ip = "";
    public String publicIp = "";
    public String terminalIP = "";
    public String host = "";
    public String devIdentity = "";
    public Fragment fragment;
    public boolean audioEnabled = true;
    private boolean background;
    private boolean surfaceDestroyed;
    private boolean deviceConnected;

    /**
     * Reads the device's facts once; reset leaves them in place.
     */
    public void init(Context context) {
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // versionName may itself be null, so both paths end in an empty string.
        if (version == null) {
            version = "";
        }
        sdkVersion = String.valueOf(DeviceUtils.getSdkVersion());
        logPath = new File(context.getFilesDir(), "lplogs").getAbsolutePath();
        glInfo = GlRendererInfo.load(context);
        mac = DeviceUtils.getMacAddress(context);
        localIp = DeviceUtils.getLocalhostAddress();
        // defaultIp starts equal to the local address.
        defaultIp = localIp;
        client = hasHevcDecoder() ? 1 : 0;
        clientSupportHevc = client;
        // All three decoder fields start from the same probe result.
        supportHevc = client;
        // Reads DataCenter's app data, so that must be set up before this runs.
        clientType = DataCenter.getInstance().getAppData().getClientType();
    }

    /**
     * Only decoders in the regular list count; an encoder of video/hevc does not.
     */
    private static boolean hasHevcDecoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears what belongs to one session; the device's own values stay.
     */
    public void reset() {
        // The client IP, the audio flag and the cursor flag are kept across sessions.
        lsVersion = 0;
        host = "";
        background = false;
        surfaceDestroyed = false;
        deviceConnected = false;
    }

    public String getVersion() {
        return version;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getDevIdentity() {
        return devIdentity;
    }

    public void setLsVersion(int lsVersion) {
        this.lsVersion = lsVersion;
    }

    /**
     * One address is written to all three names.
     */
    public void setClientIp(String ip) {
        this.ip = ip;
        this.publicIp = ip;
        this.terminalIP = ip;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Whether an input device (a gamepad) is connected.
     */
    public void setNetworkInfo(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    /**
     * The app is stopped (SDK onStop until onResume); reports and stats pause meanwhile.
     */
    public void setBackground(boolean background) {
        // The flag is set before the refresh, so a refresh that reads it sees the new value.
        this.background = background;
        AudioStatusManager.getInstance().refresh();
    }

    public boolean isBackground() {
        return background;
    }

    /**
     * isOnBack, isOffline and isReportSuppressed all read the same background flag as
     * isBackground.
     */
    public boolean isOnBack() {
        return background;
    }

    public boolean isOffline() {
        return background;
    }

    public boolean isReportSuppressed() {
        return background;
    }

    /**
     * The player's surface is gone; rendering and paused timers wait for it.
     */
    public void setSurfaceDestroyed(boolean destroyed) {
        this.surfaceDestroyed = destroyed;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    /**
     * These set and read the surface flag, not the app's background flag.
     */
    public void setInBackground(boolean inBackground) {
        setSurfaceDestroyed(inBackground);
    }

    public boolean isInBackground() {
        return surfaceDestroyed;
    }

    public boolean isExiting() {
        // Exiting means the launch flow is in the releasing state.
        return PlaybackManager.getInstance().isReleasing();
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        AudioStatusManager.getInstance().refresh();
    }

    public boolean isRecording() {
        // Reads audioEnabled.
        return audioEnabled;
    }

    /**
     * A shown cursor is drawn into the stream by the host.
     */
    public void setCursorVisible(boolean visible) {
        this.withHWCursor = visible;
    }
}
