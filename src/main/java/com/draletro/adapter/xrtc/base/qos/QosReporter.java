/*
 * Fans engine statistics out to the app's stats stores as the VRTCCallback. Each CodecStatsResult
 * passed to onEvent updates an optional MediaSink, the DataCenter stream data, the StreamMonitor
 * stats collector and the QualityReportManager recorder. onStart and onRelease only reset the
 * sink. Only the MediaSink updates depend on setBridgeListener having been called; the other
 * stores are written on every event.
 */
package com.draletro.adapter.xrtc.base.qos;

import app.callback.MediaSink;
import app.datacenter.DataCenter;
import app.stream.stats.StreamMonitor;
import app.stream.stats.StreamStatsCollector;
import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.stats.CodecStatsResult;
import net.obmebex.QualityReportManager;

public class QosReporter implements VRTCCallback {

    private MediaSink sink;

    @Override
    public void onStart() {
        // With no sink set, start leaves everything untouched.
        if (sink != null) {
            sink.setSpeed(0);
        }
    }

    @Override
    public void onEvent(CodecStatsResult result) {
        if (sink != null) {
            // Slot 2 takes delay and video loss, slot 4 the frame size; the last argument is
            // always 0.
            sink.setRect(2, result.vsyncRenderFps, result.videoLossRate, 0);
            sink.setRect(4, result.frameWidth, result.frameHeight, 0);
        }

        // decodeFps is written both to the stream data here and to the stats collector just below.
        DataCenter.getInstance().getStreamData().decodeFps = result.decodeFps;

        StreamStatsCollector statsCollector = StreamMonitor.getInstance().getStatsCollector();
        statsCollector.setDecodeFps(result.decodeFps);
        // The dequeue slot holds the bitrate in kbps, as the LS path fills it (StreamStatsCollector).
        statsCollector.setDequeueDelay(result.videoBitrate);

        statsCollector.setRenderFps(result.renderFps);
        statsCollector.setDecodeLatency(result.decodeLatency);
        statsCollector.setRenderLatency(result.renderLatency);

        // The frame counters are copied as reported, not accumulated here.
        DataCenter.getInstance().getStreamData().droppedFrames = result.droppedFrames;
        DataCenter.getInstance().getStreamData().totalFrames = result.totalFrames;

        DataCenter.getInstance().getStreamData().vsyncDisplayFps = result.vsyncDisplayFps;
        DataCenter.getInstance().getStreamData().displayFps = result.displayFps;

        QualityReportManager.getInstance().getRecorder().reportRenderFps(result.renderFps);
    }

    public void setBridgeListener(MediaSink sink) {
        this.sink = sink;
    }

    @Override
    public void onRelease() {
        // With no sink set, release does nothing; otherwise it rewinds the sink to position 0.
        if (sink != null) {
            sink.seekTo(0L);
        }
    }
}
