/*
 * Sits between the engine and a SurfaceViewRenderer, forwarding frames unless paused and reporting
 * first-frame and per-frame render events. Every method is synchronized, so pause, resume and
 * target changes never interleave with a frame being delivered.
 */
package com.draletro.adapter.xrtc.base.render;

import android.graphics.Bitmap;

import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.adapter.xrtc.base.qos.QosEventDispatcher;

import io.dormetia.EglRenderer;
import io.dormetia.SurfaceViewRenderer;
import io.dormetia.VideoFrame;
import io.dormetia.VideoSink;

import net.obmebex.QualityReportManager;

public class ProxyVideoSink implements VideoSink {
    private boolean firstFrameSent = false;
    private boolean paused = false;

    private SurfaceViewRenderer target;

    public synchronized void pause() {
        Logger.debug("ProxyVideoSink", "pauseSink");
        QosEventDispatcher.getInstance().dispatch(3, null, null);
        // Clearing the flag here makes the first frame after resume report code 2 again.
        firstFrameSent = false;
        paused = true;
    }

    public synchronized void setTarget(SurfaceViewRenderer target) {
        this.target = target;
    }

    public synchronized void resetFirstFrame() {
        this.firstFrameSent = false;
    }

    public synchronized void resume() {
        Logger.debug("ProxyVideoSink", "resumeSink");
        paused = false;
    }

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        if (target == null) {
            Logger.debug("ProxyVideoSink", "Dropping frame in proxy because target is null.");
            return;
        }

        // While paused, frames are dropped without a log line and nothing is counted.
        if (!paused) {
            target.onFrame(videoFrame);

            // 帧统计
            if (!firstFrameSent) {
                firstFrameSent = true;
                QosEventDispatcher.getInstance().dispatch(2, null, null);
            }

            // A new listener is registered for every delivered frame; each one reports a rendered
            // frame to the recorder when the renderer calls it.
            target.addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap) {
                    QualityReportManager.getInstance().getRecorder().reportFrameRendered(0);
                }
            }, 0);
        }
    }
}
