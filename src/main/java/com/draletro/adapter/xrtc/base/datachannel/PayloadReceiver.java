/*
 * Callback that takes outbound control data; DataChannel forwards every packet it sends to it.
 */
package com.draletro.adapter.xrtc.base.datachannel;

public interface PayloadReceiver<T> {
    void sendControlData(T stream);
}
