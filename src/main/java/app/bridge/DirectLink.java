package app.bridge;

import android.text.TextUtils;

/**
 * Direct-link mode: the app hands the LS address ("host:port") in place of its token at init, and
 * the session skips the union apply and the allocation and launches on that LS with the game id
 * given to prepare as its token. Any other token leaves the mode off.
 */
public class DirectLink {
    public static String directIp;
    public static int directPort;
    public static String directToken;

    public static void initDirect(String appToken, String uuid, String appId) {
        directIp = null;
        directPort = 0;
        directToken = null;
        if (TextUtils.isEmpty(appToken)) {
            return;
        }
        int colon = appToken.lastIndexOf(':');
        if (colon <= 0) {
            return;
        }
        try {
            // The port is parsed before the host is set, so a non-numeric port leaves directIp
            // null and the mode off.
            directPort = Integer.parseInt(appToken.substring(colon + 1));
            directIp = appToken.substring(0, colon);
        } catch (NumberFormatException e) {
            directPort = 0;
        }
    }

    public static boolean isDirect() {
        return directIp != null;
    }
}
