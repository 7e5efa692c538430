/*
 * Implements a VRTCSession by relaying each call to a VRTCEngine on the main thread. Every public
 * method posts a task through AppExecutors.getMainThread and returns at once, so the engine acts
 * after the caller has moved on. One RemoteSurfaceRender is created per player and reused for
 * every attachView. The callback given at construction reaches the engine only when resetView
 * runs.
 */
package com.draletro.adapter.xrtc.base.render;

import app.datacenter.DataCenter;
import app.net.AppExecutors;
import com.draletro.adapter.xrtc.base.VRTCCallback;
import com.draletro.adapter.xrtc.base.VRTCEngine;
import com.draletro.adapter.xrtc.base.VRTCRenderView;
import com.draletro.adapter.xrtc.base.VRTCSession;
import com.draletro.adapter.xrtc.base.l.Logger;

// VRTC播放器
public class VrtcPlayerImpl implements VRTCSession {
    private VRTCCallback eventListener;  // VRtc 事件回调Listener
    private RemoteSurfaceRender renderer;   // render 视图
    private VRTCEngine engine;

    public VrtcPlayerImpl(VRTCCallback callback, VRTCEngine engine) {
        this.eventListener = callback;
        this.renderer = new RemoteSurfaceRender();
        this.engine = engine;
    }

    @Override
    public void startRender() {
        // The log tags differ from the method names: startRender logs resume, stopRender logs
        // pause and resetView logs init.
        Logger.debug("VRTCPlayerImpl", "resume");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                engine.prepare();
            }
        });
    }


    private void applyRotation(int degree) {
        engine.setRotation(degree);
    }

    @Override
    public void setRotation(int degree) {
        Logger.debug("VRTCPlayerImpl", "rotate: degrees = " + degree);
        // The lambda captures degree, so the posted task applies the value from this call.
        AppExecutors.getMainThread().execute(() -> applyRotation(degree));
    }

    @Override
    public void attachView(VRTCRenderView renderView) {
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // The same renderer instance is paired with whichever view is passed.
                engine.attachRenderer(renderer, renderView);
            }
        });
    }

    @Override
    public void stopRender() {
        Logger.debug("VRTCPlayerImpl", "pause");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // stopRender ends in engine.destroy, not engine.stop; stop is the separate method
                // below.
                engine.destroy();
            }
        });
    }

    @Override
    public void resetView() {
        Logger.debug("VRTCPlayerImpl", "init");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                // engineConfig is read when the task runs on the main thread, not when resetView
                // is called.
                engine.init(DataCenter.getInstance().getAppData().engineConfig, eventListener);
            }
        });
    }

    @Override
    public void release() {
        Logger.debug("VRTCPlayerImpl", "release");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                engine.release();
            }
        });
    }

    @Override
    public void start() {
        Logger.debug("VRTCPlayerImpl", "start");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                engine.start();
            }
        });
    }

    @Override
    public void stop() {
        Logger.debug("VRTCPlayerImpl", "stop");
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                engine.stop();
            }
        });
    }
}
