/*
 * Bridges raw byte packets between the input side and a control channel. Outbound packets come in
 * through accept or send and are forwarded to the registered PayloadReceiver's sendControlData.
 * Inbound messages go through onMessage, which drops an all-zero four-byte message and hands
 * everything else to the shared PacketDispatcher parser.
 */
package com.draletro.adapter.xrtc.base.datachannel;

import app.utils.ByteUtils;
import com.draletro.adapter.xrtc.base.l.Logger;
import e.c.b.packet.PacketDispatcher;

public class DataChannel implements PayloadSink<byte[]> {

    private static final byte[] ZERO_PAYLOAD = new byte[4];

    private boolean debug = false;
    private PayloadReceiver<byte[]> receiver;

    /**
     * Compares the lengths first, then every byte; arrays of different lengths return false
     * without their contents being read.
     */
    private static boolean arrayEquals(byte[] a, byte[] b) {
        boolean result = a.length == b.length;
        if (result) {
            for (int i = 0; i < b.length; ++i) {
                if (a[i] != b[i]) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void setReceiver(PayloadReceiver<byte[]> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void accept(byte[] packet) {
        send(packet);
    }

    /**
     * Returns true only when the message was handed to the parser, which reads it from offset 0.
     */
    public boolean onMessage(byte[] message) {
        if (debug)
            Logger.debug("DataChannel",
                    "onMessage: " + ByteUtils.toHexString(message));

        // an all-zero 4-byte payload is ignored
        if (arrayEquals(message, ZERO_PAYLOAD)) {
            return false;
        }
        
        PacketDispatcher.getInstance().getParser().parse(message, 0);
        return true;
    }

    public void send(byte[] packet) {
        if (debug)
            Logger.debug("DataChannel",
                    "send: " + ByteUtils.toHexString(packet));

        // With no receiver set, outgoing packets are dropped silently.
        if (receiver != null) {
            receiver.sendControlData(packet);
        }
    }
}
