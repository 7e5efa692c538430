/*
 * Nano protobuf message with an optional Record in field 1 and an int flag in field 2 that
 * decoding keeps to 0 or 1. mergeFrom() reads tags until the input ends. computeSerializedSize()
 * and writeTo() skip the flag when it is 0 and the header when it is null, so a cleared instance
 * adds no bytes beyond what the base class writes.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class FrameHeader extends MessageNano {
    public Record header;
    public int flag;

    public FrameHeader() {
        clear();
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        Record header = this.header;
        if (header != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        int flag = this.flag;
        return flag != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(2, flag) : computeSerializedSize;
    }

    public FrameHeader clear() {
        this.header = null;
        this.flag = 0;
        // -1 marks the cached size as stale so it is recomputed.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public FrameHeader mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            // Tag 10 is field 1 as a length-delimited message and tag 16 is field 2 as a varint;
            // an existing header is merged into rather than replaced.
            if (n == 10) {
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
            } else if (n != 16) {
                // Unknown fields are skipped; a false result, as on an end-group tag, ends the
                // parse.
                if (!WireFormatNano.parseUnknownField(input, n)) {
                    return this;
                }
            } else {
                // Only 0 and 1 are accepted as flag values
                int value = input.readInt32();
                // Any other value is read but dropped, leaving the previous flag untouched, so a 5
                // arriving after a 1 keeps 1.
                if (value == 0 || value == 1) {
                    this.flag = value;
                }
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record header = this.header;
        if (header != null) {
            output.writeMessage(1, header);
        }
        int flag = this.flag;
        // Since 0 is never written, a flag of 0 and an absent flag read back the same.
        if (flag != 0) {
            output.writeInt32(2, flag);
        }
        super.writeTo(output);
    }
}
