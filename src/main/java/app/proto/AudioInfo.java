/*
 * Nano protobuf message holding an optional Record in field 1 and an optional Tag in field 2, both
 * length-delimited. parseFrom() decodes bytes into a fresh instance through mergeFrom(), which
 * reads tags until input ends. writeTo() and computeSerializedSize() handle only the fields that
 * are set, followed by whatever the base class adds.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class AudioInfo extends MessageNano {
    public Record header;
    public Tag body;

    public AudioInfo() {
        // clear() leaves both fields null and marks the cached size as not yet computed.
        clear();
    }

    public static AudioInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (AudioInfo) MessageNano.mergeFrom(new AudioInfo(), data);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        Record header = this.header;
        if (header != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        Tag body = this.body;
        return body != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(2, body) : computeSerializedSize;
    }

    public AudioInfo clear() {
        this.header = null;
        this.body = null;
        // -1 tells the base class the size must be recomputed before it is next used.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public AudioInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left by three plus the wire type: 10 is field 1
            // and 18 is field 2, both wire type 2; 0 means the input is exhausted.
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            if (n != 10) {
                if (n != 18) {
                    // Unknown fields are skipped; parsing stops early when the skipper returns
                    // false, as on an end-group tag.
                    if (!WireFormatNano.parseUnknownField(input, n)) {
                        return this;
                    }
                } else {
                    // An existing body is reused, so repeated occurrences merge into one message
                    // instead of replacing it.
                    if (this.body == null) {
                        this.body = new Tag();
                    }
                    input.readMessage(this.body);
                }
            } else {
                // Likewise, a second header occurrence merges into the first.
                if (this.header == null) {
                    this.header = new Record();
                }
                input.readMessage(this.header);
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record header = this.header;
        if (header != null) {
            output.writeMessage(1, header);
        }
        Tag body = this.body;
        if (body != null) {
            output.writeMessage(2, body);
        }
        super.writeTo(output);
    }
}
