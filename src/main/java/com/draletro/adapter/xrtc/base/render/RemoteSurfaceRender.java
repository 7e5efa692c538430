/*
 * Holds the render view that the engine draws into and sets it up once an EGL context is given.
 * The view must be set through setRenderView before setEglContext; otherwise setEglContext does
 * nothing.
 */
package com.draletro.adapter.xrtc.base.render;

import android.util.Log;

import app.debug.log.AppLogger;
import com.draletro.adapter.xrtc.base.VRTCEngine;
import com.draletro.adapter.xrtc.base.VRTCRenderHost;
import com.draletro.adapter.xrtc.base.VRTCRenderView;

import io.dormetia.EglBase;
import io.dormetia.RendererCommon;
import io.dormetia.SurfaceViewRenderer;

// 代理VRTC视图的渲染视图
public class RemoteSurfaceRender implements VRTCRenderHost {
    private VRTCRenderView renderView;

    @Override
    public SurfaceViewRenderer getRenderer() {
        return renderView;
    }

    @Override
    public void setRenderView(VRTCRenderView view) {
        this.renderView = view;
    }

    @Override
    public void setEngine(VRTCEngine engine) {

    }

    @Override
    public void setEglContext(EglBase rootEglBase) {
        if (renderView != null) {
            // Initialises the view on the shared EGL context, then fixes aspect-fill scaling with
            // the hardware scaler off.
            renderView.init(rootEglBase.getEglBaseContext(), null);
            renderView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            renderView.setEnableHardwareScaler(false);
            renderView.setTag("remote-surface-render");
        }
    }

    @Override
    public void release() {
        AppLogger.writeLog(Log.DEBUG, "VRTCPlayView", "release");
        if (renderView != null) {
            renderView.release();
            // Dropping the reference turns later release or setEglContext calls into no-ops until
            // a new view is set.
            renderView = null;
        }
    }
}
