/*
 * Lifecycle states of RtcWebSocketChannel; only Connected lets send() transmit anything.
 */
package com.draletro.adapter.xrtc.base.signal;

public enum ConnectionState
{
    Disconnect,
    Connecting,
    Connected
}
