/*
 * Holds a progress report with optional Record and Tag submessages and two int64 counters, and
 * converts it to and from the protobuf nano wire format. mergeFrom, writeTo and
 * computeSerializedSize share the field numbers 1 to 4. All three follow the rule that null
 * messages and zero counters are not written.
 */
package app.proto;

public final class ProgressEvent extends com.google.protobuf.nano.MessageNano {
    public Record record;
    public Tag tag;
    /**
     * Field 3 as int64. Zero is the default and is never put on the wire, so a sent 0 and an unset
     * value read back the same.
     */
    public long progress;
    public long total;

    public static ProgressEvent parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        ProgressEvent message = new ProgressEvent();
        com.google.protobuf.nano.MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * Zeros both counters and drops the submessages. cachedSize -1 forces the size to be
     * recomputed.
     */
    public ProgressEvent clear() {
        this.record = null;
        this.tag = null;
        this.progress = 0;
        this.total = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Example: progress 1000 adds a one-byte tag and a two-byte varint, 3 bytes in all, while a
     * total of 0 adds nothing.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        Record record = this.record;
        if (record != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, tag);
        }
        long progress = this.progress;
        if (progress != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, progress);
        }
        long total = this.total;
        return total != 0 ? size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(4, total) : size;
    }

    /**
     * Tags 24 and 32 are fields 3 and 4 with the varint wire type. A repeated occurrence
     * overwrites the earlier value.
     */
    @Override
    public ProgressEvent mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int wireTag = input.readTag();
            if (wireTag == 0) {
                return this;
            }
            if (wireTag == 10) {
                if (this.record == null) {
                    this.record = new Record();
                }
                input.readMessage(this.record);
            } else if (wireTag == 18) {
                if (this.tag == null) {
                    this.tag = new Tag();
                }
                input.readMessage(this.tag);
            } else if (wireTag == 24) {
                this.progress = input.readInt64();
            } else if (wireTag == 32) {
                this.total = input.readInt64();
            } else if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                return this;
            }
        }
    }

    /**
     * The order and skip rules match computeSerializedSize, so the cached size stays accurate for
     * the bytes written.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
        Record record = this.record;
        if (record != null) {
            output.writeMessage(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            output.writeMessage(2, tag);
        }
        long progress = this.progress;
        if (progress != 0) {
            output.writeInt64(3, progress);
        }
        long total = this.total;
        if (total != 0) {
            output.writeInt64(4, total);
        }
        super.writeTo(output);
    }

    public ProgressEvent() {
        clear();
    }
}
