package telemetry.timing;

import app.datacenter.DataCenter;
import net.obmebex.ReportConfigUrls.ReportTrigger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a quality report's content in the envelope the report server takes: the event, the time
 * range it covers, and the session it belongs to.
 */
public final class ReportInfoBuilder {

    private ReportInfoBuilder() {
    }

    /**
     * eventId 4800000 for the platform report, 4800001 for the detail report; periodMs is the
     * length of the range ending at rangeEndMs, foreMs the part of it spent in the foreground.
     */
    public static JSONObject fillReportInfo(int eventId, JSONObject content, int periodMs, long rangeEndMs, ReportTrigger trigger, int foreMs) {
        JSONObject report = new JSONObject();
        try {
            report.put("event_id", eventId);
            report.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());
            report.put("uid", DataCenter.getInstance().getAppData().userId);
            // range_start is derived from the end: rangeEndMs 100000 with periodMs 60000 gives
            // 40000.
            report.put("range_start", rangeEndMs - periodMs);
            report.put("range_end", rangeEndMs);
            // A null trigger is sent as NONE's name, so the key is always present.
            report.put("trigger", trigger == null ? ReportTrigger.NONE.name() : trigger.name());
            report.put("fore_ms", foreMs);
            report.put("content", content);
        } catch (JSONException e) {
            // only non-finite numbers are refused, and none are put here
        }
        return report;
    }
}
