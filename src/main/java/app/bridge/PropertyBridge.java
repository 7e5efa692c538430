/*
 * Answers the SDK's string-keyed calls. get builds a map of stream figures as text from
 * DataCenter's stream, core, host and app data, and execute toggles the overlay on the current
 * play view. An unmatched key is logged at level 6; get then returns null and execute returns
 * false.
 */
package app.bridge;

import app.datacenter.DataCenter;
import app.datacenter.StreamStats;
import app.debug.log.AppLogger;

import com.draletro.play.api.LightPlayView;

import java.util.HashMap;

/**
 * The SDK's key/value channel. Keys are a fixed prefix plus a code: 1025 reads the stream
 * figures, 2005 shows or hides the stream-info overlay.
 */
public class PropertyBridge {
    private static final String logTag = "PropertyBridge";
    private static final String KEY_PREFIX = "8DF20A61-298E-4696-A1ED-22C51E47CDCF";

    public static Object get(String key) {
        // The key must equal the prefix plus the code exactly; a null key fails equals and falls
        // through to the log.
        if ((KEY_PREFIX + "1025").equals(key)) {
            return getStreamInfo();
        }
        AppLogger.writeLog(6, logTag, "unknown property:" + key);
        return null;
    }

    /**
     * Returns whether the key was handled.
     */
    public static boolean execute(String key, Object param1, Object param2, Object param3, Object param4) {
        if ((KEY_PREFIX + "2005").equals(key)) {
            LightPlayView view = DataCenter.getInstance().getInputState().playView;
            // With no play view yet, the command is still reported as handled and returns true.
            if (view != null) {
                // Only a Boolean TRUE shows the overlay; null, false or a value of any other type
                // hides it.
                view.setStreamInfoVisible(Boolean.TRUE.equals(param1));
            }
            return true;
        }
        AppLogger.writeLog(6, logTag, "unknown command:" + key);
        return false;
    }

    private static HashMap<String, String> getStreamInfo() {
        DataCenter dc = DataCenter.getInstance();
        StreamStats stats = dc.getStreamData();
        HashMap<String, String> info = new HashMap<>();
        info.put("lsDelay", String.valueOf(stats.rtt));
        info.put("screen_resolution", stats.realWidth + "x" + stats.realHeight);
        info.put("FPS", String.valueOf(stats.renderFps));
        info.put("bitrate", String.valueOf(stats.bitrate));
        info.put("AVC", dc.getCoreData().h265 ? "H265" : "H264");
        // packetLossRate is in hundredths of a percent, and integer division truncates, e.g. 1250
        // gives "12".
        info.put("Loss", String.valueOf(stats.packetLossRate / 100));
        info.put("IP", dc.getCoreData().getIp());
        info.put("port", String.valueOf(dc.getCoreData().getPort()));
        info.put("sdkVersion", String.valueOf(dc.getHostData().sdkVersion));
        info.put("lsVersion", String.valueOf(dc.getHostData().lsVersion));
        info.put("flowid", dc.getCoreData().getFlowId());
        info.put("vmid", String.valueOf(dc.getCoreData().vmid));
        info.put("uuid", String.valueOf(dc.getAppData().uuid));
        return info;
    }
}
