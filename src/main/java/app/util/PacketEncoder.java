/*
 * Frames JSON bytes as an 8-byte little-endian header (type 518, payload length plus 4, payload
 * length), then a big-endian int 50 and the JSON. For example, 10 JSON bytes give a 14-byte
 * payload, header values 518, 18 and 14, and 22 bytes in total.
 */
package app.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketEncoder {

    // 封装数据包
    private static ByteBuffer wrapPacket(short type, ByteBuffer data) {
        ByteBuffer packet = ByteBuffer.allocate(data.capacity() + 8);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        packet.putShort((short) type);
        packet.putShort((short) (data.capacity() + 4));
        packet.putInt(data.capacity());
        packet.put(data.array());
        return packet;
    }

    // 构建数据包
    public static byte[] encodePacket(byte[] jsonData) {
        ByteBuffer data = ByteBuffer.allocate(4 + jsonData.length);
        data.order(ByteOrder.BIG_ENDIAN);

        data.putInt(50);

        data.put(jsonData); // 添加JSON数据

        ByteBuffer packet =
                wrapPacket((short) 518, data);
        return packet.array();
    }
}
