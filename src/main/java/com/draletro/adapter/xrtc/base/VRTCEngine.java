/*
 * Declares engine lifecycle operations: init with a context and callback, prepare, attach
 * renderer, start, stop, release, rotate and destroy.
 */
package com.draletro.adapter.xrtc.base;

import android.content.Context;

public interface VRTCEngine {
    void init(Context context, VRTCCallback callback);

    void prepare();

    void attachRenderer(VRTCRenderHost renderHost ,VRTCRenderView  rtcRenderView);

    void start();

    void stop();

    void release();

    void setRotation(int rotation);

    void destroy();
}
