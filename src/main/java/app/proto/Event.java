/*
 * Encodes and decodes a protobuf-nano message with a nested Record header (field 1), a status
 * limited to 0 through 6 (field 2), and two int64 times, startedAt (field 3) and endedAt (field
 * 4). mergeFromStream reads tags until the input ends. writeTo emits each field only when it
 * differs from its clear() default, and computeSerializedSize adds up exactly the same fields so
 * the two agree. parseFrom fills a fresh instance from a byte array.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Event extends MessageNano {
    public Record header;
    public int status;
    public long startedAt;
    public long endedAt;

    public Event() {
        clear();
    }

    public Event clear() {
        this.header = null;
        this.status = 0;
        this.startedAt = 0;
        this.endedAt = 0;
        // -1 marks the serialized size as not yet computed, so the next size request recomputes it
        // instead of reusing a stale value.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Event mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is (field << 3) | wireType. 10 is field 1 length-delimited, 16, 24 and 32
            // are fields 2 to 4 as varints, and 0 means end of input.
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                // The Record is created only on the first field-1 entry, so a second entry merges
                // into it instead of replacing it.
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
            } else if (tag == 16) {
                int statusValue = input.readInt32();
                // Unknown statuses are ignored.
                if (statusValue == 0 || statusValue == 1 || statusValue == 2 || statusValue == 3 || statusValue == 4 || statusValue == 5 || statusValue == 6) {
                    // An out-of-range value such as 7 is consumed but leaves status at whatever it
                    // held before.
                    this.status = statusValue;
                }
            } else if (tag == 24) {
                this.startedAt = input.readInt64();
            } else if (tag == 32) {
                this.endedAt = input.readInt64();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record record = this.header;
        if (record != null) {
            output.writeMessage(1, record);
        }
        int statusValue = this.status;
        // A zero status is not written, so a reader cannot tell an explicit 0 from an absent field
        // 2.
        if (statusValue != 0) {
            output.writeInt32(2, statusValue);
        }
        long started = this.startedAt;
        if (started != 0) {
            output.writeInt64(3, started);
        }
        long ended = this.endedAt;
        if (ended != 0) {
            output.writeInt64(4, ended);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSize = super.computeSerializedSize();
        Record record = this.header;
        if (record != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        int statusValue = this.status;
        if (statusValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt32Size(2, statusValue);
        }
        long started = this.startedAt;
        if (started != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt64Size(3, started);
        }
        long ended = this.endedAt;
        // Field 4's size is added in the return expression and must stay in step with the
        // writeInt64(4, ...) branch in writeTo.
        return ended != 0 ? computeSize + CodedOutputByteBufferNano.computeInt64Size(4, ended) : computeSize;
    }

    public static Event parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Event event = new Event();
        MessageNano.mergeFrom(event, bytes);
        return event;
    }
}
