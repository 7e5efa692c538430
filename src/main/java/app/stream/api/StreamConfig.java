/*
 * Holds process-wide static stream settings and maps the stream protocol number to names and
 * modes, reading it from the app data on each call. Protocols 1, 2 and 3 are the only recognised
 * values, and the naming methods throw IllegalArgumentException for any other. loadRTCClass probes
 * whether the VRtcEngine class can be loaded, and isVrtcAvailable then reports the result.
 */
package app.stream.api;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;

public class StreamConfig {
    private static boolean vrtcAvailable = false;

    private static boolean disabled;
    private static boolean lowLatency;

    /**
     * Maps the protocol to a connection type name, so 2 gives "udpTcp"; the switch has no default,
     * so an unmatched value reaches the throw.
     */
    public static String getConnectionType() {
        int protocol = getStreamProtocol();
        switch (protocol) {
            case 1 :
                return "webrtcVideo";
            case 2 :
                return "udpTcp";
            case 3 :
                return "evneTro";
        }
        throw new IllegalArgumentException("getConnectionType Stream Protocol is wrong.");
    }

    public static void setDisabled(boolean disabled) {
        StreamConfig.disabled = disabled;
    }

    public static int getStreamProtocol() {
        return DataCenter.getInstance().getAppData().getStreamProtocol();
    }

    public static void setVrtcAvailable(boolean vrtcAvailable) {
        // Intentionally left empty.
    }

    public static String getProtocolLabel() {
        int protocol = getStreamProtocol();
        switch (protocol) {
            case 1 :
                return "XRTC";
            case 2 :
                return "COMMON_C";
            case 3 :
                return "XRTC_LITE";
        }
        throw new IllegalArgumentException("getProtocolLabel Stream Protocol is wrong.");
    }

    public static void setLowLatency(boolean lowLatency2) {
        lowLatency = lowLatency2;
    }

    /**
     * True for protocols 1 and 3, the two that StreamFactory serves with the VRTC view and player
     * classes.
     */
    public static boolean isVrtcMode() {
        return DataCenter.getInstance().getAppData().getStreamProtocol() == 1 || DataCenter.getInstance().getAppData().getStreamProtocol() == 3;
    }

    /**
     * disabled starts false, so streaming counts as enabled until setDisabled(true) is called.
     */
    public static boolean isEnabled() {
        return !disabled;
    }

    public static boolean isVrtcAvailable() {
        return vrtcAvailable;
    }

    public static boolean isLowLatency() {
        return lowLatency;
    }

    public static void loadRTCClass() {
        Class<?> cls = null;
        try {
            cls = Class.forName("io.dormetia.VRtcEngine");
        } catch (ClassNotFoundException e) {
            AppLogger.writeLog(9, "RTCConfig", "loadRTCClass Exception: " + AppLogger.stackTraceToString(e));
        }
        // A failed lookup leaves cls null and the flag false; the ternary below then logs "null"
        // instead of calling toString on null.
        vrtcAvailable = cls != null;
        StringBuilder sb = new StringBuilder();
        sb.append("VRtcEngine.forName: ");
        sb.append(vrtcAvailable ? cls.toString() : null);
        AppLogger.writeLog(9, "RTCConfig", sb.toString());
    }
}
