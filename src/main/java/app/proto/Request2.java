/*
 * Wraps two optional nested messages in a protobuf-nano envelope: a Record header (field 1) and a
 * Tag body (field 2). Parsing creates each sub-message on first sight and merges later entries of
 * the same field into it. Writing and sizing include only non-null sub-messages, so an instance
 * fresh from clear() contributes no field bytes.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Request2 extends MessageNano {
    public Record header;
    public Tag body;

    public Request2() {
        clear();
    }

    /**
     * Resets both fields to null and cachedSize to -1, then returns this so calls can be chained.
     */
    public Request2 clear() {
        this.header = null;
        this.body = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Request2 mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                // The new Record is stored in the field before readMessage runs, so a second
                // field-1 entry merges into it.
                Record current = this.header;
                if (current == null) {
                    current = new Record();
                    this.header = current;
                }
                input.readMessage(current);
            } else if (tag == 18) {
                Tag currentBody = this.body;
                if (currentBody == null) {
                    currentBody = new Tag();
                    this.body = currentBody;
                }
                input.readMessage(currentBody);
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
        Tag bodyTag = this.body;
        if (bodyTag != null) {
            output.writeMessage(2, bodyTag);
        }
        // Header is written before body, in field-number order.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSize = super.computeSerializedSize();
        Record record = this.header;
        if (record != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        Tag bodyTag = this.body;
        // A message term counts the tag, a length prefix and the nested message's own serialized
        // size, which computeMessageSize asks the child for.
        return bodyTag != null ? computeSize + CodedOutputByteBufferNano.computeMessageSize(2, bodyTag) : computeSize;
    }

    /**
     * A fresh instance is filled from the whole array. Malformed input raises
     * InvalidProtocolBufferNanoException.
     */
    public static Request2 parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Request2 request2 = new Request2();
        MessageNano.mergeFrom(request2, bytes);
        return request2;
    }
}
