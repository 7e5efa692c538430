/*
 * Holds a status reply with optional Record and Tag submessages and an int32 status, and converts
 * it to and from the protobuf nano wire format. computeSerializedSize, writeTo and mergeFrom all
 * use field numbers 1 to 3 and skip null messages and a zero status.
 */
package app.proto;

public final class StatusResponse extends com.google.protobuf.nano.MessageNano {
    public Record record;
    public Tag tag;
    /**
     * Field 3. Zero is the default and is never written, so a zero status and an absent one parse
     * the same.
     */
    public int status;

    public static StatusResponse parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        StatusResponse message = new StatusResponse();
        com.google.protobuf.nano.MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * cachedSize -1 forces the size to be recomputed after the reset.
     */
    public StatusResponse clear() {
        this.record = null;
        this.tag = null;
        this.status = 0;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Example: status 2 adds 1 + 1 = 2 bytes, while status -1 adds 11, because negative int32
     * values use a 10-byte varint.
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
        int status = this.status;
        // status uses the same computeInt32Size/writeInt32 encoder pair as the other plain int fields. The reader side
        // matches this with input.readInt32() for tag 24.
        return status != 0 ? size + com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, status) : size;
    }

    /**
     * When Record or Tag appears again, it is merged into the existing instance. A zero tag ends
     * the input, and unknown tags are skipped until parseUnknownField returns false.
     */
    @Override
    public StatusResponse mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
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
                this.status = input.readInt32();
            } else if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                return this;
            }
        }
    }

    /**
     * Emits the fields in the order, and with the skip rules, that computeSerializedSize counts.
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
        int status = this.status;
        if (status != 0) {
            output.writeInt32(3, status);
        }
        super.writeTo(output);
    }

    public StatusResponse() {
        clear();
    }
}
