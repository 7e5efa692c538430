/*
 * Contract wiring an engine, an EGL context and a render view to a renderer, with release.
 */
package com.draletro.adapter.xrtc.base;

import io.dormetia.EglBase;
import io.dormetia.SurfaceViewRenderer;

public interface VRTCRenderHost {
    void setEngine(VRTCEngine engine);

    void setEglContext(EglBase eglContext);

    void setRenderView(VRTCRenderView renderView);

    SurfaceViewRenderer getRenderer();

    void release();
}
