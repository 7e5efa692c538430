/*
 * Builds the byte arrays the client sends as control packets. Most builders fill a payload buffer,
 * usually big-endian, and pass it to wrapPacket, which prefixes an 8-byte little-endian header of
 * type and lengths; the ping, idle and string packets write a shorter 4-byte header themselves.
 * Many builders stamp the static sequence counter and the current wall-clock time at the end of
 * the payload, so those packets share one counter that only resetSequence rewinds.
 */
package e.c.b.packet;

import app.debug.log.AppLogger;
import app.datacenter.DataCenter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCreator {

    /**
     * Shared by every builder that stamps a sequence; post-increment means the first packet
     * carries 0, and since nothing bounds it, it wraps to negative after Integer.MAX_VALUE.
     */
    private static int sequence = 0;

    /**
     * Header layout: type (2 bytes), payload length plus 4 (2 bytes), payload length (4 bytes),
     * then the payload. Example: a 5-byte payload gives a 13-byte packet with 9 and 5 in the
     * length fields. The whole backing array is copied regardless of the buffer's position, so
     * payload buffers must be sized exactly to what is written; any unwritten tail goes out as
     * zeros, and the payload keeps its own byte order.
     */
    private static ByteBuffer wrapPacket(short type, ByteBuffer dataBuffer) {
        int totalLength = dataBuffer.capacity() + 8;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(type);
        buffer.putShort((short) (dataBuffer.capacity() + 4));
        buffer.putInt(dataBuffer.capacity());
        buffer.put(dataBuffer.array());
        return buffer;
    }

    public static void resetSequence() {
        sequence = 0;
    }

    public static byte[] createStreamPacket(byte status) {
        final int GSM_START_STREAM = 0x78;
        final int GSM_STOP_STREAM = -GSM_START_STREAM;
        // Any status other than 0x01 selects stop; the short cast turns -0x78 into 0xFF88 on the
        // wire.
        int cmd = (status == 0x01) ? GSM_START_STREAM : GSM_STOP_STREAM;
        // 26 bytes: 4 + 1 + 3 + 2 + 2 + 2 + 4 + 8 as written below, wrapped into a 34-byte packet.
        int capacity = 4 + 5 * 4 + 2;
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(10);
        buffer.put((byte) 10);
        buffer.put(new byte[3]);
        buffer.putShort((short) cmd);
        buffer.put(new byte[2]);
        buffer.put(new byte[2]);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    /**
     * 类型0x0305，负载为两个0字节
     */
    public static byte[] createPingPacket() {
        byte[] payload = new byte[2];
        // Not wrapped: the header is type and payload length only, without wrapPacket's 4-byte
        // length field, so the packet is 6 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 0x0305);
        buffer.putShort((short) 2);
        buffer.put(payload);
        return buffer.array();
    }

    /**
     * 类型0x0307，负载为一个0字节
     */
    public static byte[] createIdlePacket() {
        // Same short header as the ping, giving 5 bytes in total.
        byte[] payload = new byte[1];
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 0x0307);
        buffer.putShort((short) 1);
        buffer.put(payload);
        return buffer.array();
    }


    public static byte[] createSimplePacket(byte cmd, byte data) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        // 21 bytes: 4 + 1 + 4 + 4 + 8, matching the writes below exactly.
        int capacity = 4 + 1 + 4 + 4 + 8;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(5);
        // cmd is taken as unsigned before adding 1, then narrowed: 0x05 becomes 6 and 0xFF wraps
        // to 0.
        buffer.put((byte) ((cmd & 0xff) + 1));
        // data is widened unsigned, so (byte) -1 is written as the int 255.
        buffer.putInt(data & 0xff);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    /**
     * 输入设备触摸数据上报
     */
    public static byte[] createInputPacket(byte mouseLogType, byte actionType, byte leftButton, byte middleButton, short x, short y) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        // 24 bytes: a 4-byte code, four single bytes, two shorts, the 4-byte sequence and the
        // 8-byte time.
        int capacity = 4 + 5 * 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(35);
        buffer.put(mouseLogType);
        buffer.put(actionType);
        buffer.put(leftButton);
        buffer.put(middleButton);
        buffer.putShort(x);
        buffer.putShort(y);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    /**
     * 鼠标类型操作坐标上报接口
     */
    public static byte[] createMousePacket(byte mouseLogType, byte leftButton, byte middleButton, short coordinate_x, short coordinate_y) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        int capacity = 4 + 5 * 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(35);
        // Same layout as createInputPacket, with the first byte after the code fixed at 0 and
        // mouseLogType moved to the second byte.
        buffer.put((byte) 0);
        buffer.put(mouseLogType);
        buffer.put(leftButton);
        buffer.put(middleButton);
        buffer.putShort(coordinate_x);
        buffer.putShort(coordinate_y);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    /**
     * TV的编码profile上报接口
     */
    public static byte[] createCodecProfilePacket(int codecProfile) {
        AppLogger.writeLog(9, "PacketCreator", "send codecProfile:" + codecProfile);
        final short PKT_TYPE_STREAM_SETTING_CMD = 0x0401;
        // Payload is the 4-byte code and one value byte, 13 bytes once wrapped.
        int capacity = 4 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(67);
        // Only the low 8 bits of codecProfile are sent; 256 would go out as 0.
        buffer.put((byte) codecProfile);
        return wrapPacket(PKT_TYPE_STREAM_SETTING_CMD, buffer).array();
    }

    /**
     * 宽高参数上报
     */
    public static byte[] createSizePacket(int width, int height) {
        final short PKT_TYPE_STREAM_SETTING_CMD = 0x0401;
        int capacity = 4 + 4;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(66);
        // Width and height are narrowed to 16 bits: 1920 fits, 70000 would be sent as 4464.
        buffer.putShort((short) width);
        buffer.putShort((short) height);
        return wrapPacket(PKT_TYPE_STREAM_SETTING_CMD, buffer).array();
    }

    public static byte[] createTimestampPacket(long timestamp) {
        final short PKT_TYPE_TIME_SYNC_REQ = 0x0601;
        int capacity = 8;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        // Unlike most builders the payload here is little-endian; the packet is 16 bytes and its
        // second header field is 12.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(timestamp);
        return wrapPacket(PKT_TYPE_TIME_SYNC_REQ, buffer).array();
    }

    public static byte[] createStringPacket(String value) {
        final short PKT_TYPE_MOUSE_CUSTOM_EVENT = 0x0700;
        // The length and the body both use the platform-default encoded bytes.
        byte[] valueBytes = value.getBytes();
        int totalLength = 4 + valueBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(PKT_TYPE_MOUSE_CUSTOM_EVENT);
        // The length counts encoded bytes, not chars, so multi-byte characters make it larger than
        // value.length(); as a short it holds byte counts up to 32767. A null value throws at
        // getBytes.
        buffer.putShort((short) valueBytes.length);
        buffer.put(valueBytes);
        return buffer.array();
    }

    public static byte[] createKeyPacket(short keyCode, byte eventType, byte modifiers) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        // 26 bytes: 4 + 1 + 4 + 2 + 1 + 2 + 4 + 8, matching the writes below.
        int capacity = 4 + 5 * 4 + 2;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        // The buffer is little-endian, so keyCode, sequence and timestamp go out least significant
        // byte first, unlike the big-endian control builders.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reversing first, then writing little-endian, puts 10 on the wire as 00 00 00 0A, the
        // same bytes the big-endian builders produce with putInt(10).
        buffer.putInt(reverseBytes(10));
        buffer.put(eventType);
        buffer.putInt(0);
        buffer.putShort(keyCode);
        buffer.put(modifiers);
        buffer.putShort((short) 0);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    public static byte[] createPositionPacket(short x, short y, byte behavior) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        int capacity = 4 + 5 * 4;
        // behavior is taken unsigned, so (byte) -1 becomes 255; only 8 is shifted, to 9.
        int behaviorValue = behavior & 0xff;
        if (behavior == (byte) 8) {
            behaviorValue += 1;
        }
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(8);
        // Reversing inside a big-endian buffer writes the value least significant byte first: 9
        // goes out as 09 00 00 00.
        buffer.putInt(reverseBytes(behaviorValue));
        buffer.putShort(x);
        buffer.putShort(y);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    public static byte[] createWindowPacket(short x, short y, short screenWidth, byte rotate, byte screenScaling, short width, short height, short crop, short frameWidth) {
        final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
        final int ACTION_HOST_WINDOW_READY_RENDER = 12;
        // 46 bytes: 4 + 4 + five shorts + two bytes + four shorts + 4 + 2 + 4 + 8, matching the
        // writes below.
        int capacity = 4 + 5 * 4 + 22;
        final int windowIdentifier = 156;
        final short screenIdentifier = 85;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // As in createKeyPacket, reversing in a little-endian buffer sends 30 big-endian, while
        // every later field is little-endian.
        buffer.putInt(reverseBytes(30));
        buffer.putInt(ACTION_HOST_WINDOW_READY_RENDER);
        buffer.putShort((short) 26);
        buffer.putShort(x);
        buffer.putShort(y);
        buffer.putShort((short) 20);
        buffer.putShort(screenWidth);
        buffer.put(rotate);
        buffer.put(screenScaling);
        buffer.putShort(width);
        buffer.putShort(height);
        buffer.putShort(crop);
        buffer.putShort(frameWidth);
        buffer.putInt(windowIdentifier);
        buffer.putShort(screenIdentifier);
        buffer.putInt(sequence++);
        buffer.putLong(System.currentTimeMillis());
        return wrapPacket(PKT_TYPE_STREAM_CONTROL_REQ, buffer).array();
    }

    /**
     * Swaps the four bytes of value, the same result as Integer.reverseBytes: 10 (0x0000000A)
     * becomes 0x0A000000.
     */
    private static int reverseBytes(int value) {
        int byte1 = value & 0xff;
        int byte2 = (value >> 8) & 0xff;
        int byte3 = (value >> 16) & 0xff;
        int byte4 = (value >> 24) & 0xff;
        return (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
    }

    public static byte[] createStatePacket(boolean state, boolean touchMouseChaos) {
        // Only a call that finds CoreData's sent flag clear builds a packet; it sets the flag
        // first, so later calls return null until the flag is cleared, and callers must handle
        // null.
        if (!DataCenter.getInstance().getCoreData().isStatePacketSent()) {
            final short PKT_TYPE_STATE_CHANGE_REQ = 0x0304;
            DataCenter.getInstance().getCoreData().setStatePacketSent(true);
            // 18 bytes: a 4-byte code, two flag bytes, the 4-byte sequence and the 8-byte time.
            int capacity = 4 + 2 + 4 + 8;
            final int COMPOSITION_STATE_CHANGE = 17;
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.putInt(COMPOSITION_STATE_CHANGE);
            buffer.put((byte) (state ? 0x01 : 0x00));
            buffer.put((byte) (touchMouseChaos ? 0x01 : 0x00));
            buffer.putInt(sequence++);
            buffer.putLong(System.currentTimeMillis());
            return wrapPacket(PKT_TYPE_STATE_CHANGE_REQ, buffer).array();
        }
        return null;
    }

    public static byte[] createDataPacket(byte[] data, long portMask) {
        final short PKT_TYPE_GENERIC_CONTROL_REQ = 0x0208;
        final int NV_INPUT_HEADER_SIZE = 8;
        // Payload is 16 bytes of fixed fields (4 + 8 + four single bytes) plus data, so an empty
        // array still yields a 24-byte packet; null data throws.
        final int capacity = 8 + NV_INPUT_HEADER_SIZE + data.length;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(1);
        buffer.putLong(portMask);
        buffer.put((byte) 10);
        buffer.put((byte) 4);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x00);
        buffer.put(data);
        return wrapPacket(PKT_TYPE_GENERIC_CONTROL_REQ, buffer).array();
    }

    public static byte[] createCursorPacket(int cursor) {
        AppLogger.writeLog(9, "PacketCreator", "send cursor:" + cursor);
        final short PKT_TYPE_STREAM_SETTING_CMD = 0x0401;
        int capacity = 4 + 1;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(68);
        // Only the low 8 bits are sent, as in createCodecProfilePacket.
        buffer.put((byte) cursor);
        return wrapPacket(PKT_TYPE_STREAM_SETTING_CMD, buffer).array();
    }

    public static byte[] createDisplayPacket(int displayId) {
        final short PKT_TYPE_STREAM_SETTING_CMD = 0x0401;
        int capacity = 4 + 2;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(65);
        // displayId is narrowed to 16 bits; the payload is 6 bytes, 14 once wrapped.
        buffer.putShort((short) displayId);
        return wrapPacket(PKT_TYPE_STREAM_SETTING_CMD, buffer).array();
    }

}
