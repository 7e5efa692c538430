package telemetry.quality;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail report's records: under each key the list of [time, value] entries, or
 * [frame, time, value] for per-frame keys, in the order they were added.
 */
public class QualityReportData {
    private final JSONObject data = new JSONObject();

    public synchronized void addRecord(String key, long timeMs, long value) {
        // A key's list is created on its first record, so keys with no records never appear in the
        // data.
        entries(key).put(new JSONArray().put(timeMs).put(value));
    }

    public synchronized void addRecord(int frame, String key, long timeMs, long value) {
        entries(key).put(new JSONArray().put(frame).put(timeMs).put(value));
    }

    public synchronized JSONObject getData() {
        // This returns the live object, not a copy. A reader working outside the lock can see
        // records being added while it reads.
        return data;
    }

    private JSONArray entries(String key) {
        JSONArray list = data.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(key, list);
            } catch (Exception e) {
                // a key is never null here
            }
        }
        return list;
    }
}
