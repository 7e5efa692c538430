/*
 * Callbacks through which SignalClient delivers remote offers, ICE candidates, failures and
 * closure.
 */
package com.draletro.adapter.xrtc.base.signal;

public interface SignalListener {
    void onOffer(String peer, String sdp, String type);
    void onIceCandidate(String peer, String sdpMid, int sdpMLineIndex, String candidate);
    void onError(String reason);
    void onClosed();
}
