/*
 * Stand-in for the RTC library's (a WebRTC fork's) SurfaceView renderer, whose GL renderer can't be had: a frame
 * fills the surface with grey when a canvas can be had, and each frame listener hears of the next frame once.
 */
package io.dormetia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final List<EglRenderer.FrameListener> frameListeners = new ArrayList<>();
    private EglBase.Context eglContext;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        eglContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
        eglContext = null;
    }

    public synchronized void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        frameListeners.add(listener);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        List<EglRenderer.FrameListener> listeners;
        synchronized (this) {
            if (eglContext == null) {
                return;
            }
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.GRAY);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        for (EglRenderer.FrameListener listener : listeners) {
            // Listeners get null here, where WebRTC's renderer hands them a Bitmap of the rendered
            // frame, scaled as asked.
            listener.onFrame(null);
        }
    }
}
