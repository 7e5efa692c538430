/*
 * Checks the nano protobuf encoding of the control link's messages. Each test builds a message,
 * compares its serialized bytes to expected wire bytes where they are given, parses the bytes back
 * and reads the fields, and checks that input cut short is refused. The Checksum frame carries its
 * inner message as an already serialized byte payload, so a frame is written in two passes and
 * read back in two: first the frame, then the payload merged into a fresh Wrapper.
 */
package app.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.util.Arrays;

import org.junit.Test;

/** The control link's framing: a request in Checksum, a reply read back, and the messages that mix both APIs. */
public class ProtoFrameTest {

    /**
     * Turns space-separated hex pairs into bytes; each part is parsed in base 16 and narrowed, so
     * "8b" becomes -117, and a double space yields an empty part that fails to parse.
     */
    private static byte[] hex(String text) {
        String[] parts = text.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * Builds a Record with all three fields set; an id of 0 or an empty string is a protobuf
     * default and is left out of the encoding, as the status reply bytes show.
     */
    private static Record record(long id, String title, String label) {
        Record record = new Record();
        record.id = id;
        record.title = title;
        record.label = label;
        return record;
    }

    @Test
    public void helloFrameAndStatusReplyRoundTrip() throws Exception {
        Wrapper hello = new Wrapper();
        hello.header = record(123, "t", "l");
        Checksum frame = new Checksum();
        frame.sequence = 5;
        frame.version = 3;
        frame.payload = MessageNano.toByteArray(hello);
        byte[] wire = MessageNano.toByteArray(frame);
        // Sequence 5 and version 3 go as fixed32 fields (tags 0d and 15, four little-endian bytes
        // each), then tag 1a with length 0a holds the 10-byte Wrapper, whose Record is id 7b (123)
        // and one-byte title and label.
        assertArrayEquals(hex("0d 05 00 00 00 15 03 00 00 00 1a 0a 0a 08 08 7b 12 01 74 1a 01 6c"), wire);

        Checksum read = Checksum.parseFrom(wire);
        assertEquals(5, read.sequence);
        assertEquals(3, read.version);
        // The frame knows the payload only as bytes, so it is decoded separately into a new
        // Wrapper.
        Wrapper readHello = MessageNano.mergeFrom(new Wrapper(), read.payload);
        assertEquals(123, readHello.header.id);
        assertEquals("t", readHello.header.title);
        assertEquals("l", readHello.header.label);

        StatusResponse reply = new StatusResponse();
        reply.record = record(0, "", "l");
        reply.tag = new Tag();
        reply.tag.index = 1;
        reply.tag.key = "x";
        reply.tag.count = 2;
        reply.status = 5000;
        byte[] replyWire = MessageNano.toByteArray(reply);
        // The Record's id 0 and empty title are omitted, leaving 3 bytes; status 5000 is the
        // varint 88 27 (5000 = 39 × 128 + 8, low 7 bits first with the high bit set).
        assertArrayEquals(hex("0a 03 1a 01 6c 12 07 08 01 12 01 78 18 02 18 88 27"), replyWire);

        StatusResponse readReply = StatusResponse.parseFrom(replyWire);
        assertEquals("l", readReply.record.label);
        assertEquals(1, readReply.tag.index);
        assertEquals("x", readReply.tag.key);
        assertEquals(2, readReply.tag.count);
        assertEquals(5000, readReply.status);
    }

    /**
     * An empty Tag is still written as a zero-length field, so read.config comes back non-null
     * with index 0, and the repeated Tally entries keep their count and order.
     */
    @Test
    public void padReplyNestsScrambledAndRealMessages() throws Exception {
        Snapshot reply = new Snapshot();
        reply.info = record(7, "", "req-1");
        reply.config = new Tag();
        reply.start = 42;
        reply.extra = new Config();
        reply.extra.title = "127.0.0.1";
        reply.extra.count = 80;
        reply.extra.entries = new Tally[] {new Tally(), new Tally()};
        reply.extra.entries[0].first = 1;
        reply.extra.entries[1].first = 2;
        reply.extra.entries[1].label = "b";

        Snapshot read = Snapshot.parseFrom(MessageNano.toByteArray(reply));
        assertEquals("req-1", read.info.label);
        assertEquals(0, read.config.index);
        assertEquals(42, read.start);
        assertEquals("127.0.0.1", read.extra.title);
        assertEquals(80, read.extra.count);
        assertEquals(2, read.extra.entries.length);
        assertEquals(1, read.extra.entries[0].first);
        assertEquals(2, read.extra.entries[1].first);
        assertEquals("b", read.extra.entries[1].label);
    }

    @Test
    public void truncatedMessagesFailAsInvalidProtocolBuffer() {
        byte[] wire = hex("0d 05 00 00 00 15 03 00 00 00 1a 0a 0a 08 08 7b 12 01 74 1a 01 6c");
        // Dropping the last 3 bytes leaves the Wrapper field claiming 10 bytes with only 7 left.
        byte[] truncated = Arrays.copyOf(wire, wire.length - 3);
        InvalidProtocolBufferNanoException refused = assertThrows(InvalidProtocolBufferNanoException.class, () -> Checksum.parseFrom(truncated));
        // The exact class is compared, so a subclass of the exception would fail the test.
        assertEquals(InvalidProtocolBufferNanoException.class, refused.getClass());

        Snapshot reply = new Snapshot();
        reply.info = record(7, "", "req-1");
        byte[] replyWire = MessageNano.toByteArray(reply);
        // The nested Record's label ends early.
        byte[] replyTruncated = Arrays.copyOf(replyWire, replyWire.length - 1);
        assertThrows(InvalidProtocolBufferNanoException.class, () -> Snapshot.parseFrom(replyTruncated));
    }
}
