/*
 * Nano protobuf message carrying an optional Record in field 1, an optional Tag in field 2 and
 * four int32 values, width, height, bitrate and fps, in fields 3 to 6. parseFrom() decodes into a
 * new instance via mergeFrom(). Serialization writes fields in number order and leaves out nulls
 * and zeros. computeSerializedSize() mirrors the same choices, so the size it caches matches what
 * writeTo() emits.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VideoStats extends MessageNano {
    public Record header;
    public Tag body;
    public int width;
    public int height;
    public int bitrate;
    public int fps;

    public VideoStats() {
        // Starts with null messages, all four ints at 0 and an unset cached size.
        clear();
    }

    public static VideoStats parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (VideoStats) MessageNano.mergeFrom(new VideoStats(), data);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        Record header = this.header;
        if (header != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        Tag body = this.body;
        if (body != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        // Each int adds its tag plus varint bytes only when nonzero; a negative int32 is
        // sign-extended and takes ten bytes.
        int width = this.width;
        if (width != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(3, width);
        }
        int height = this.height;
        if (height != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(4, height);
        }
        int bitrate = this.bitrate;
        if (bitrate != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(5, bitrate);
        }
        int fps = this.fps;
        return fps != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(6, fps) : computeSerializedSize;
    }

    public VideoStats clear() {
        this.header = null;
        this.body = null;
        this.width = 0;
        this.height = 0;
        this.bitrate = 0;
        this.fps = 0;
        // -1 marks the cached size stale so it is recomputed before use.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public VideoStats mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags 10 and 18 are length-delimited fields 1 and 2; 24, 32, 40 and 48 are varint
            // fields 3 to 6, each field number times 8; 0 ends the input.
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            if (n == 10) {
                // Header and body already present are merged into, not replaced.
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
            } else if (n == 18) {
                if (this.body == null) {
                    this.body = new Tag();
                }
                input.readMessage(this.body);
            } else if (n == 24) {
                // Repeated scalar fields overwrite earlier values, so the last width read wins.
                this.width = input.readInt32();
            } else if (n == 32) {
                this.height = input.readInt32();
            } else if (n == 40) {
                this.bitrate = input.readInt32();
            } else if (n != 48) {
                // Unknown fields are skipped; a false result, as on an end-group tag, ends the
                // parse.
                if (!WireFormatNano.parseUnknownField(input, n)) {
                    return this;
                }
            } else {
                this.fps = input.readInt32();
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record header = this.header;
        if (header != null) {
            output.writeMessage(1, header);
        }
        Tag body = this.body;
        if (body != null) {
            output.writeMessage(2, body);
        }
        int width = this.width;
        // Zero is never written, so a width of 0 and a missing width decode alike.
        if (width != 0) {
            output.writeInt32(3, width);
        }
        int height = this.height;
        if (height != 0) {
            output.writeInt32(4, height);
        }
        int bitrate = this.bitrate;
        if (bitrate != 0) {
            output.writeInt32(5, bitrate);
        }
        int fps = this.fps;
        if (fps != 0) {
            output.writeInt32(6, fps);
        }
        // Whatever the base class writes comes after the declared fields.
        super.writeTo(output);
    }
}
