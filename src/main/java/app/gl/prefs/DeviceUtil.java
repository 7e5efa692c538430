package app.gl.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's and the gamepads' settings for one session, read from the app's default preferences;
 * each key that was never stored keeps the default below.
 */
public class DeviceUtil {
    /** The decoder's own codec choice; when false (or forceCodecFlag) the media config's codec flag is set. */
    public boolean defaultCodec = true;
    public boolean forceCodecFlag;
    /** 0 stereo, 1 5.1 (MediaConfig's audio modes). */
    public int audioMode;
    public boolean enableFlag;
    public boolean audioEnabled;
    public boolean ignoreRefreshRate;
    public int sampleRate;
    public boolean multiControllerEnabled;
    public boolean hasBackRelease;

    public static DeviceUtil create(Activity activity) {
        DeviceUtil config = new DeviceUtil();
        // A null activity gives every default, with defaultCodec true.
        if (activity == null) {
            return config;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A key that was never stored keeps its default, and only defaultCodec defaults to true; a
        // key stored under another type throws ClassCastException.
        config.defaultCodec = prefs.getBoolean("defaultCodec", config.defaultCodec);
        config.forceCodecFlag = prefs.getBoolean("forceCodecFlag", false);
        config.audioMode = prefs.getInt("audioMode", 0);
        config.enableFlag = prefs.getBoolean("enableFlag", false);
        // This defaults to off, unlike HostData.audioEnabled, which starts true.
        config.audioEnabled = prefs.getBoolean("audioEnabled", false);
        config.ignoreRefreshRate = prefs.getBoolean("ignoreRefreshRate", false);
        config.sampleRate = prefs.getInt("sampleRate", 0);
        config.multiControllerEnabled = prefs.getBoolean("multiControllerEnabled", false);
        config.hasBackRelease = prefs.getBoolean("hasBackRelease", false);
        return config;
    }

    /**
     * Whether the stream is started by hand (a manual resume) for the app's device flag: any flag set.
     */
    public static boolean resolveFlag(int deviceFlag) {
        // Any nonzero flag counts, e.g. 4 gives true and 0 gives false.
        return deviceFlag != 0;
    }
}
