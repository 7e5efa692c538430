/*
 * Session contract driven by VRTCConnection and VRTCPlayerView: lifecycle, view attachment,
 * rotation and render control.
 */
package com.draletro.adapter.xrtc.base;

public interface VRTCSession {
    void start();

    void stop();

    void release();

    void setRotation(int rotation);

    void  attachView(VRTCRenderView rtcRenderView);

    void startRender();

    void stopRender();

    void resetView();
}
