/*
 * Nano protobuf message with an optional Record in field 1, an optional Tag in field 2 and a
 * 64-bit timestamp in field 3. parseFrom() builds a fresh instance from bytes via mergeFrom(),
 * which loops over tags until the input is exhausted. computeSerializedSize() and writeTo() omit
 * null messages and a zero timestamp in the same way, so the cached size matches the bytes
 * written.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class TimedFrame extends MessageNano {
    public Record header;
    public Tag body;
    public long timestamp;

    public TimedFrame() {
        // Starts with null header and body, a timestamp of 0 and an unset cached size.
        clear();
    }

    public static TimedFrame parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (TimedFrame) MessageNano.mergeFrom(new TimedFrame(), data);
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
        long timestamp = this.timestamp;
        // A timestamp of 0 adds no bytes, matching writeTo(), which leaves it out.
        return timestamp != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt64Size(3, timestamp) : computeSerializedSize;
    }

    public TimedFrame clear() {
        this.header = null;
        this.body = null;
        this.timestamp = 0L;
        // -1 marks the cached size stale so the base class recomputes it.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public TimedFrame mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            // Tags 10 and 18 are fields 1 and 2 with wire type 2; tag 24 is field 3 with wire type
            // 0, that is 3 shifted left by 3.
            if (n != 10) {
                if (n == 18) {
                    // An existing body is reused, so repeated occurrences merge.
                    if (this.body == null) {
                        this.body = new Tag();
                    }
                    input.readMessage(this.body);
                } else if (n != 24) {
                    // Unknown fields are skipped; a false result, as on an end-group tag, ends the
                    // parse.
                    if (!WireFormatNano.parseUnknownField(input, n)) {
                        return this;
                    }
                } else {
                    // A repeated timestamp overwrites the earlier one, while header and body
                    // merge.
                    this.timestamp = input.readInt64();
                }
            } else {
                // A header already present takes in the new data instead of being replaced.
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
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
        long timestamp = this.timestamp;
        if (timestamp != 0) {
            output.writeInt64(3, timestamp);
        }
        super.writeTo(output);
    }
}
