/*
 * Nano protobuf message carrying an optional Record as field 1 and an optional Tag as field 2,
 * both length-delimited. parseFrom() feeds bytes into a new instance through mergeFrom(), which
 * reads tags until input ends. Serialization writes only the non-null fields, and
 * computeSerializedSize() follows the same rule so its cached result fits writeTo().
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class VideoInfo extends MessageNano {
    public Record header;
    public Tag body;

    public VideoInfo() {
        // clear() sets both fields to null and marks the cached size as unknown.
        clear();
    }

    public static VideoInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (VideoInfo) MessageNano.mergeFrom(new VideoInfo(), data);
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

    public VideoInfo clear() {
        this.header = null;
        this.body = null;
        // -1 makes the base class compute the size again on next use.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public VideoInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is field number times 8 plus wire type: 10 is field 1 and 18 is field 2 as
            // length-delimited data, and 0 signals no more input.
            int n = input.readTag();
            if (n == 0) {
                return this;
            }
            if (n != 10) {
                if (n != 18) {
                    // Tags not listed are skipped; a false return, as on an end-group tag, stops
                    // parsing.
                    if (!WireFormatNano.parseUnknownField(input, n)) {
                        return this;
                    }
                } else {
                    // When a body exists, new data merges into it rather than replacing it.
                    if (this.body == null) {
                        this.body = new Tag();
                    }
                    input.readMessage(this.body);
                }
            } else {
                // The header follows the same merge rule.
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
