/*
 * Receives engine events and log lines from VRtcContext and routes them into the app's QoS
 * reporting and logging. register installs this object as both the event reporter and the logger
 * writer, and unregister clears both, so callbacks arrive only in between. report turns the
 * first-frame event into dispatcher code 1 and sends frame rate and operation delay to the
 * recorder.
 */
package com.draletro.adapter.xrtc.base.render;

import app.datacenter.DataCenter;
import com.draletro.adapter.xrtc.base.l.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.adapter.xrtc.base.qos.QosEventDispatcher;

import io.dormetia.VRtcContext;

import net.obmebex.QualityReportManager;

import org.json.JSONObject;

// 代理的事件处理
public class EngineEventMediator implements VRtcContext.EventReporter, VRtcContext.LoggerWriter {

    private void logDecoderInfo(JSONObject json) {
        // Missing keys fall back to empty strings, so the log line is still written.
        String codecName = json.optString("codecName", "");
        String mimeType = json.optString("mimeType", "");
        Logger.log("VRTCEngineMediator", "DecoderInfo: " + DecoderInfoHelper.generateText(codecName, mimeType));
    }

    public void register() {
        VRtcContext.setEventReporter(this);
        VRtcContext.setLoggerWriter(this);
    }

    public void setRotateDegree(int degree) {
        VRtcContext.setRotateDegree(degree);
    }

    public void unregister() {
        VRtcContext.setEventReporter(null);
        VRtcContext.setLoggerWriter(null);
    }

    @Override
    public void report(VRtcContext.VRTCEngineEvent event, Object arg1) {
        // arg1 must match the event: an Integer fps for EVENT_RECEIVE_FRAME, a JSONObject for
        // EVENT_CODEC_CREATE and a Long for EVENT_RECEIVE_VIDEO_OP_DELAY. Any other type throws
        // ClassCastException.
        switch (event) {
            case EVENT_RECEIVE_FIRST_FRAME: {
                Logger.debug("VRTCEngineMediator", "event=" + event.description());
                QosEventDispatcher.getInstance().dispatch(1, null, null);
                break;
            }
            case EVENT_RECEIVE_FRAME: {
                int fps = ((Integer) arg1).intValue();
                QualityReportManager.getInstance().getRecorder().reportDecodeFps(0, fps);
                // Logged only when the test config turns on logFrameEvents.
                if (DataCenter.getInstance().getTestConfig().logFrameEvents) {
                    Logger.debug("VRTCEngineMediator", "event=" + event.description());
                }
                break;
            }
            case EVENT_CODEC_CREATE: {
                logDecoderInfo((JSONObject) arg1);
                break;
            }
            case EVENT_RECEIVE_VIDEO_OP_DELAY: {
                QualityReportManager.getInstance().getRecorder().reportVideoOpDelay(((Long) arg1).longValue());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void write(String tag, int level, String message) {
        // Levels above 4 go to Logger.log and the rest to Logger.debug; for example, level 5 is
        // logged and level 4 goes to debug.
        if (level > 4) {
            Logger.log(tag, message);
        } else {
            Logger.debug(tag, message);
        }
    }
}
