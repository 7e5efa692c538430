/*
 * Receives the engine's callbacks from native code, each keyed by the call's handle id: errors,
 * ICE candidates, local SDP, timing, stats, connection changes, and data-channel open, message and
 * close. Every method is an empty default, so a subclass overrides only the events it needs.
 */
package io.dormetia;

import java.nio.ByteBuffer;

public abstract class VRtcObserver {

    @CalledByNative
    public void onReportError(String handle_id, int errCode, String errMsg) {
    }

    @CalledByNative
    public void onIceCandidate(String handle_id, String sdpMid, int sdpMLineIndex, String candidate) {
    }

    @CalledByNative
    public void onLocalDescription(String handle_id, String sdpType, String sdpDesc) {
    }

    @CalledByNative
    public void onTimingInfo(String handle_id, long allTime, VideoTiming video_timing) {
    }

    @CalledByNative
    public void onStatsReady(String handle_id, String stats) {
    }

    @CalledByNative
    public void onConnected(String handle_id) {
    }

    @CalledByNative
    public void onDisConnected(String handle_id) {
    }

    @CalledByNative
    public void onDataOpened(String handle_id, String label) {
    }

    @CalledByNative
    public void onDataMessage(String handle_id, String label, ByteBuffer buffer, boolean binary) {
    }

    @CalledByNative
    public void onDataClosed(String handle_id, String label) {
    }
}
