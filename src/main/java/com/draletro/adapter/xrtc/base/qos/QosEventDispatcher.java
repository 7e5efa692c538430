/*
 * Translates numeric first-frame events into FrameEvent callbacks on a single FrameEventListener
 * held by a shared instance. EngineEventMediator sends code 1 when the engine receives its first
 * frame. ProxyVideoSink sends code 2 on the first rendered frame and code 3 when it pauses. Each
 * dispatch is logged before the switch.
 */
package com.draletro.adapter.xrtc.base.qos;

import android.util.Log;

import app.debug.log.AppLogger;
import app.video.stats.FpsListener;
import app.video.stats.FrameEventListener;
import app.video.stats.FrameMarker;

public class QosEventDispatcher {
    private volatile static QosEventDispatcher instance;
    private FrameEventListener listener;

    private QosEventDispatcher() {
    }

    public static QosEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (QosEventDispatcher.class) {
                if (instance == null)
                    instance = new QosEventDispatcher();
            }
        }
        return instance;
    }

    /**
     * Codes 1, 2 and 3 map to received, rendered and stopped. Any other code is only logged, and
     * nothing is delivered while no listener is set.
     */
    public void dispatch(int event, Object arg1, Object arg2) {
        AppLogger.writeLog(Log.DEBUG, "QosEventDispatcher", "sendEvent: " + event);

        switch (event) {
            case 1:
                if (listener != null)
                    listener.onFrameEvent(FrameEventListener.FrameEvent.FIRST_VIDEO_FRAME_RECEIVED);
                break;
            case 2:
                if (listener != null)
                    listener.onFrameEvent(FrameEventListener.FrameEvent.FIRST_VIDEO_FRAME_RENDERED);
                break;
            case 3:
                if (listener != null)
                    listener.onFrameEvent(FrameEventListener.FrameEvent.FIRST_VIDEO_FRAME_STOPPED);
                break;

        }
    }

    public void addQosListener(FrameMarker marker) {

    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setListener(FrameEventListener listener) {
        this.listener = listener;
    }

    public void addStateListener(FpsListener listener) {

    }

    public void removeQosListener(FrameMarker marker) {

    }

    /**
     * Drops the current listener, whichever listener is passed in.
     */
    public void clearListener(FrameEventListener listener) {
        // clear all listener
        this.listener = null;
    }

    public void removeStateListener(FpsListener listener) {

    }
}
