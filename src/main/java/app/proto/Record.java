/*
 * Defines the Record message that the other messages here nest as field 1: an int64 id (field 1)
 * and two strings, title (field 2) and label (field 3). Reading keeps the last value for each
 * field and skips unknown tags. Writing and sizing both omit a zero id and empty strings. It has
 * no parseFrom and is filled through readMessage in the enclosing messages.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Record extends MessageNano {
    public long id;
    public String title;
    public String label;

    public Record() {
        clear();
    }

    public Record clear() {
        this.id = 0;
        // Strings never stay null after clear(), since writeTo and computeSerializedSize call
        // equals on them directly.
        this.title = "";
        this.label = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Record mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                // Tag 8 is field 1 as a varint: (1 << 3) | 0. Tags 18 and 26 are fields 2 and 3
                // length-delimited.
                this.id = input.readInt64();
            } else if (tag == 18) {
                this.title = input.readString();
            } else if (tag == 26) {
                this.label = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        long idValue = this.id;
        if (idValue != 0) {
            output.writeInt64(1, idValue);
        }
        if (!this.title.equals("")) {
            output.writeString(2, this.title);
        }
        if (!this.label.equals("")) {
            output.writeString(3, this.label);
        }
        // Fields go out in ascending number, and a zero id or empty string produces no bytes at
        // all.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSize = super.computeSerializedSize();
        long idValue = this.id;
        if (idValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt64Size(1, idValue);
        }
        if (!this.title.equals("")) {
            computeSize += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        }
        // Field 3 is folded into the return expression. Its term must match the writeString(3,
        // ...) call above.
        return !this.label.equals("") ? computeSize + CodedOutputByteBufferNano.computeStringSize(3, this.label) : computeSize;
    }
}
