/*
 * Encodes and decodes a small protobuf-nano message of an int32 index (field 1), a key string
 * (field 2) and an int32 count (field 3). The other messages here nest it, as Request2's body,
 * Session's tag and Report's info. Parsing keeps the last value per field and skips unknown tags.
 * Writing and sizing omit zero ints and an empty key.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Tag extends MessageNano {
    public int index;
    public String key;
    public int count;

    public Tag() {
        clear();
    }

    public Tag clear() {
        this.index = 0;
        this.key = "";
        this.count = 0;
        // After clear(), the next size request recomputes instead of reusing a size cached before
        // the reset.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Tag mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int fieldTag = input.readTag();
            if (fieldTag == 0) {
                break;
            } else if (fieldTag == 8) {
                // Tag 8 is field 1 as a varint. A negative index, written by writeInt32 as a
                // ten-byte varint, is read back here intact.
                this.index = input.readInt32();
            } else if (fieldTag == 18) {
                this.key = input.readString();
            } else if (fieldTag == 24) {
                this.count = input.readInt32();
            } else if (!WireFormatNano.parseUnknownField(input, fieldTag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int indexValue = this.index;
        if (indexValue != 0) {
            output.writeInt32(1, indexValue);
        }
        // An empty key is treated as unset and not written.
        if (!this.key.equals("")) {
            output.writeString(2, this.key);
        }
        int countValue = this.count;
        if (countValue != 0) {
            output.writeInt32(3, countValue);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSize = super.computeSerializedSize();
        int indexValue = this.index;
        if (indexValue != 0) {
            // Each size term must match its write above: computeInt32Size() pairs with output.writeInt32() for ints, and
            // computeStringSize() pairs with output.writeString() for the key.
            computeSize += CodedOutputByteBufferNano.computeInt32Size(1, indexValue);
        }
        if (!this.key.equals("")) {
            computeSize += CodedOutputByteBufferNano.computeStringSize(2, this.key);
        }
        int countValue = this.count;
        // Example: index 0, key "ab" and count 5 give 0 + (1 tag + 1 length + 2 bytes) + (1 tag +
        // 1 value) = 6.
        return countValue != 0 ? computeSize + CodedOutputByteBufferNano.computeInt32Size(3, countValue) : computeSize;
    }
}
