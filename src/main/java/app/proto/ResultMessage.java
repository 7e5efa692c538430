/*
 * Holds six optional fields and moves them to and from the protobuf wire format through the nano
 * runtime. parseFrom builds an instance already reset to defaults, then lets the runtime's
 * mergeFrom call mergeFromStream, which reads tags until the input ends. writeTo and
 * computeSerializedSize visit the fields in field-number order. Each skips any field still at its
 * default (null, zero or empty label), so defaults are never sent.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class ResultMessage extends MessageNano {
    /**
     * Nested messages, null when absent; if one of these fields arrives twice, mergeFromStream
     * merges into the existing object rather than replacing it.
     */
    public Record item;
    public Tag info;
    public long timestamp;
    /**
     * A parse stores only the values listed in the switch in mergeFromStream, but writeTo sends
     * whatever nonzero value is set here.
     */
    public int type;
    public Config extra;
    /**
     * Must stay non-null: computeSerializedSize and writeTo call label.equals on it directly.
     */
    public String label;

    public ResultMessage() {
        reset();
    }

    public static ResultMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        ResultMessage message = new ResultMessage();
        MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * Each condition here must match its twin in writeTo(CodedOutputByteBufferNano output), or the computed size will disagree
     * with the bytes written.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (item != null)
            size += CodedOutputByteBufferNano.computeMessageSize(1,  item);
        if (info != null)
            size += CodedOutputByteBufferNano.computeMessageSize(2,  info);
        if (timestamp != 0L)
            size += CodedOutputByteBufferNano.computeInt64Size(3,  timestamp);
        if (type != 0)
            size += CodedOutputByteBufferNano.computeInt32Size(4,  type);
        if (extra != null)
            size += CodedOutputByteBufferNano.computeMessageSize(5,  extra);
        // Example: label "ab" adds 4 bytes, one for the field-6 tag, one for the length 2 and two
        // for the characters.
        if (!label.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(6,  label);
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return mergeFromStream(input);
    }

    public ResultMessage mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true){
            // tag = (field number << 3) | wire type
            int tag = input.readTag();
            switch (tag) {
                // 10 is field 1 with wire type 2 (length-delimited), 8 + 2; 18, 42 and 50 are
                // fields 2, 5 and 6 built the same way.
                case 10: {
                    if (item == null) {
                        item = new Record();
                    }
                    input.readMessage(item);
                }
                break;
                case 18: {
                    if (info == null) {
                        info = new Tag();
                    }
                    input.readMessage(info);
                }
                break;
                // 24 and 32 are fields 3 and 4 with wire type 0 (varint); a timestamp read twice
                // keeps the later value.
                case 24: {
                    timestamp = input.readInt64();
                }
                break;
                case 32: {
                    int value = input.readInt32();
                    // only known enum values are taken over
                    switch (value) {
                        // Any other number, say 8 or 10, is dropped without error and type keeps
                        // its earlier value, 0 on a fresh message.
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                        case 17:
                            type = value;
                            break;
                    }
                }
                break;
                case 42: {
                    if (extra == null) {
                        extra = new Config();
                    }
                    input.readMessage(extra);
                }
                break;
                case 50: {
                    label = input.readString();
                }
                break;
                // readTag gives 0 when the input is used up, which ends the parse normally.
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped, not kept, so writing the message again leaves
                    // them out; a false result ends parsing with what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (item != null) {
            output.writeMessage(1,  item);
        }
        if (info != null) {
            output.writeMessage(2,  info);
        }
        if (timestamp != 0L) {
            output.writeInt64(3,  timestamp);
        }
        if (type != 0) {
            output.writeInt32(4,  type);
        }
        if (extra != null) {
            output.writeMessage(5,  extra);
        }
        if (!label.equals("")) {
            output.writeString(6,  label);
        }
        super.writeTo(output);
    }

    public ResultMessage reset() {
        item = null;
        info = null;
        timestamp = 0L;
        type = 0;
        extra = null;
        label = "";
        // -1 marks the cached size as unknown, so it is recomputed instead of reusing a size from
        // before the reset.
        cachedSize = -1;
        return this;
    }
}
