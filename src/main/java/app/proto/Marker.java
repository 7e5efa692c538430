/*
 * Marker is a protobuf-nano message pairing a nested header message (field 1) with an int64 offset
 * (field 2). The header is written only when non-null and the offset only when non-zero. Parsing
 * creates the header on demand and merges into an existing one.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Marker extends MessageNano {
  public Record header;
  public long offset;

  public Marker() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    Record localHeader = header;
    if (localHeader != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, localHeader);
    }
    long localOffset = offset;
    // A zero offset is not encoded, so after a round trip it reads back the same as unset; a
    // negative offset takes 10 varint bytes.
    if (localOffset != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, localOffset);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Marker mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // Reuses an existing header, so repeated field-1 records merge into one object.
          if (localHeader == null) {
            header = new Record();
          }
          input.readMessage(header);
          break;
        }
        case 16: {
          offset = input.readInt64();
          break;
        }
        default:
          // Unknown tags are skipped; false from parseUnknownField ends parsing and returns this.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
      }
    }
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    Record localHeader = header;
    if (localHeader != null) {
      output.writeMessage(1, localHeader);
    }
    long localOffset = offset;
    if (localOffset != 0) {
      output.writeInt64(2, localOffset);
    }
    super.writeTo(output);
  }

  public Marker clear() {
    header = null;
    offset = 0L;
    cachedSize = -1;
    return this;
  }
}
