/*
 * Encodes and decodes a session message: a Record header (field 1), a Tag (field 2), an int64
 * sequence (field 3) and a nested Device (field 4) holding name and value strings. Nested messages
 * are created on first sight and later entries merge into them, while sequence keeps the last
 * value read. writeTo and computeSerializedSize skip null messages, a zero sequence and empty
 * strings alike, so both must list the same fields with matching sizing calls.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Session extends MessageNano {
    public Record header;
    /**
     * This field is a Tag message. mergeFromStream names the wire tag fieldTag to keep the two
     * apart.
     */
    public Tag tag;
    public long sequence;
    public Device device;

    public Session() {
        clear();
    }

    public Session clear() {
        this.header = null;
        this.tag = null;
        this.sequence = 0;
        this.device = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Session mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags 10 and 18 are fields 1 and 2 length-delimited, 24 is field 3 as a varint, and
            // 34 is field 4 length-delimited: (4 << 3) | 2.
            int fieldTag = input.readTag();
            if (fieldTag == 0) {
                break;
            } else if (fieldTag == 10) {
                Record currentHeader = this.header;
                if (currentHeader == null) {
                    currentHeader = new Record();
                    // Stored before readMessage, so repeated field-1 entries merge into one
                    // Record.
                    this.header = currentHeader;
                }
                input.readMessage(currentHeader);
            } else if (fieldTag == 18) {
                Tag currentTag = this.tag;
                if (currentTag == null) {
                    currentTag = new Tag();
                    this.tag = currentTag;
                }
                input.readMessage(currentTag);
            } else if (fieldTag == 24) {
                // Later field-3 values overwrite earlier ones.
                this.sequence = input.readInt64();
            } else if (fieldTag == 34) {
                Device currentDevice = this.device;
                if (currentDevice == null) {
                    currentDevice = new Device();
                    this.device = currentDevice;
                }
                input.readMessage(currentDevice);
            } else if (!WireFormatNano.parseUnknownField(input, fieldTag)) {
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
        Tag tagValue = this.tag;
        if (tagValue != null) {
            output.writeMessage(2, tagValue);
        }
        long sequenceValue = this.sequence;
        if (sequenceValue != 0) {
            // A zero sequence is omitted, so a reader cannot tell it from an absent field 3.
            output.writeInt64(3, sequenceValue);
        }
        Device deviceValue = this.device;
        if (deviceValue != null) {
            output.writeMessage(4, deviceValue);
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
        Tag tagValue = this.tag;
        if (tagValue != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(2, tagValue);
        }
        long sequenceValue = this.sequence;
        if (sequenceValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt64Size(3, sequenceValue);
        }
        Device deviceValue = this.device;
        // Device's size is added in the return expression and must match the writeMessage(4, ...)
        // branch above.
        return deviceValue != null ? computeSize + CodedOutputByteBufferNano.computeMessageSize(4, deviceValue) : computeSize;
    }

    public static Session parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Session session = new Session();
        MessageNano.mergeFrom(session, bytes);
        return session;
    }

    /**
     * Nested message with string fields numbered 2 and 3 and no field 1. The code here reaches it
     * only through Session's field 4 and gives it no parseFrom.
     */
    public static final class Device extends MessageNano {
        public String name;
        public String value;

        public Device() {
            clear();
        }

        public Device clear() {
            // Empty-string defaults let writeTo and computeSerializedSize call equals without null
            // checks.
            this.name = "";
            this.value = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            mergeFromStream(input);
            return this;
        }

        public Device mergeFromStream(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int fieldTag = input.readTag();
                // fieldTag 18 is field 2 and 26 is field 3, both length-delimited. Any other tag,
                // field 1 included, goes to parseUnknownField and is skipped.
                if (fieldTag == 0) {
                    break;
                } else if (fieldTag == 18) {
                    this.name = input.readString();
                } else if (fieldTag == 26) {
                    this.value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, fieldTag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.name.equals("")) {
                output.writeString(2, this.name);
            }
            if (!this.value.equals("")) {
                output.writeString(3, this.value);
            }
            // Name is written before value, in field-number order, and empty strings are left out.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int computeSize = super.computeSerializedSize();
            if (!this.name.equals("")) {
                computeSize += CodedOutputByteBufferNano.computeStringSize(2, this.name);
            }
            return !this.value.equals("") ? computeSize + CodedOutputByteBufferNano.computeStringSize(3, this.value) : computeSize;
        }
    }
}
