/*
 * Consumer for outgoing payloads; InputSender pushes each packet it builds into one.
 */
package com.draletro.adapter.xrtc.base.datachannel;

public interface PayloadSink<T> {
    void accept(T stream);
}
