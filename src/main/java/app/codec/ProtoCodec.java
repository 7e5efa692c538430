package app.codec;

import com.google.protobuf.nano.MessageNano;

/**
 * The wire bytes of an ACC request message.
 */
public class ProtoCodec {
    /**
     * The nano runtime's serialised message, with no length prefix.
     */
    public static byte[] encode(MessageNano message) {
        return MessageNano.toByteArray(message);
    }

    public static byte[] toByteArray(MessageNano message) {
        return encode(message);
    }
}
