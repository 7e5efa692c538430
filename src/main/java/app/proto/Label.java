/*
 * Encodes and decodes a protobuf-nano label: a Record header (field 1), a priority limited to 0
 * through 6 (field 2) and a text string (field 3). Parsing merges into the current instance, so
 * the last scalar value seen wins and a repeated header merges into one Record. Fields at their
 * clear() defaults (null, 0, empty string) are neither written nor counted in the size.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Label extends MessageNano {
    public Record header;
    public int priority;
    public String text;

    public Label() {
        clear();
    }

    public Label clear() {
        this.header = null;
        this.priority = 0;
        // text starts as an empty string, not null, because writeTo and computeSerializedSize call
        // equals on it without a null check.
        this.text = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Label mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
            } else if (tag == 16) {
                int priorityValue = input.readInt32();
                // Unknown priorities are ignored.
                if (priorityValue == 0 || priorityValue == 1 || priorityValue == 2 || priorityValue == 3 || priorityValue == 4 || priorityValue == 5 || priorityValue == 6) {
                    // A value such as 9 is read and dropped, leaving priority unchanged.
                    this.priority = priorityValue;
                }
            } else if (tag == 26) {
                // Tag 26 is field 3 with wire type 2: (3 << 3) | 2.
                this.text = input.readString();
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
        int priorityValue = this.priority;
        if (priorityValue != 0) {
            output.writeInt32(2, priorityValue);
        }
        // Empty text counts as unset and is omitted, so a reader sees the cleared default.
        if (!this.text.equals("")) {
            output.writeString(3, this.text);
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
        int priorityValue = this.priority;
        if (priorityValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt32Size(2, priorityValue);
        }
        // A string term counts the tag byte, the length prefix and the UTF-8 bytes. Text "hi" adds
        // 1 + 1 + 2 = 4.
        return !this.text.equals("") ? computeSize + CodedOutputByteBufferNano.computeStringSize(3, this.text) : computeSize;
    }

    public static Label parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Label label = new Label();
        MessageNano.mergeFrom(label, bytes);
        return label;
    }
}
