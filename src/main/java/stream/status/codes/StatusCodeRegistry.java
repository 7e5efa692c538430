package stream.status.codes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each StreamStatusCode as declared. The constants are shared and mutable (getEnumEx,
 * setErrCodeMsg and the reports change them), so init puts every one back to its declared codes,
 * exit flag and message, with no details left from an earlier session.
 */
public class StatusCodeRegistry {
    private static StatusCodeRegistry instance;
    /**
     * The declared values are captured when the singleton is first created. getInstance must
     * therefore run before anything changes a constant, or the changed values become the ones init
     * restores.
     */
    private final StreamStatusCode[] codes = StreamStatusCode.values();
    private final int[] reportCodes = new int[codes.length];
    private final int[] appErrCodes = new int[codes.length];
    private final boolean[] exitApps = new boolean[codes.length];
    private final String[] messages = new String[codes.length];

    private StatusCodeRegistry() {
        for (int i = 0; i < codes.length; i++) {
            reportCodes[i] = codes[i].reportCode();
            appErrCodes[i] = codes[i].errCode();
            exitApps[i] = codes[i].bExitApp();
            messages[i] = codes[i].errCodeMsg();
        }
    }

    public static synchronized StatusCodeRegistry getInstance() {
        if (instance == null) {
            instance = new StatusCodeRegistry();
        }
        return instance;
    }

    /**
     * Writes a status into a report's JSON: its code as the event, its message as the description
     * (the QoS detail report overwrites both keys), value and extra text.
     */
    public void putStatus(JSONObject json, int code, String msg, int value, String extra) throws JSONException {
        json.put("event", code);
        json.put("desc", msg);
        json.put("value", value);
        json.put("extra", extra);
    }

    public synchronized void init() {
        for (int i = 0; i < codes.length; i++) {
            // set restores the codes, exit flag and message; the report details are cleared one by
            // one below.
            codes[i].set(reportCodes[i], appErrCodes[i], exitApps[i], messages[i]);
            codes[i].mAppValue1 = 0;
            codes[i].mAppValue2 = 0;
            codes[i].mAppExParams = null;
            codes[i].mReportCodeParams = null;
            codes[i].mReportCodeDebugMsg = null;
        }
    }
}
