/*
 * Platform quality counters that composeJSON turns into a JSONObject. Gson serializes every
 * instance field, the resulting string is parsed into org.json, and config_version is added from
 * the current platform config.
 */
package com.draletro.core.datacenter.entity;

import app.debug.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.obmebex.QualityReportDataCenter;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class QualityReportData_platform {

    public int rtt_arg;
    public int rtt_99;

    public int rtp_loss_rank_arg;
    public int rtp_loss_rank_99;

    public int video_idr_send_count;
    public int video_idr_receive_count;

    public long video_op_delay_avg;
    public long video_op_delay_99;

    public int video_kbps_arg;
    public int video_kbps_99;

    //FPS
    public int fps_total;
    public int fps_receive_total;

    //RTT
    public int rtt_high_count;
    public int rtt_send_count;
    public int rtt_lost_count;

    //video KA
    public int video_ka_count = 0;
    public int video_ka_time_ms = 0;

    public int fps_drop_count = 0;
    public int fps_low_count = 0;


    /**
     * After logging, returns null if any step fails, including a missing config, so callers must
     * check the result before using it.
     */
    public JSONObject composeJSON()
    {
        try {
            Gson gson = new Gson();
            Type JsonToObjectType = new TypeToken<QualityReportData_platform>(){}.getType();
            String clientJson = gson.toJson(this,JsonToObjectType);
            JSONObject jsonObject = new JSONObject(clientJson);
            // Added after serialization; this class has no field of that name, so nothing is
            // overwritten.
            jsonObject.put("config_version", QualityReportDataCenter.getInstance().getConfig().PLATFORM_VERSION);
            return jsonObject;
        }
        catch (Exception e){
            AppLogger.writeLog(6, "QualityReportData_platform", "composeJSON exception:" + e.toString());
            return null;
        }

    }
}
