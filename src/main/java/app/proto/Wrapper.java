/*
 * Wrapper is a protobuf-nano message carrying a single nested header message as field 1. The
 * header is encoded only when non-null. Each field-1 record read is merged into the existing
 * header, which is created on first use.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Wrapper extends MessageNano {
  public Record header;

  public Wrapper() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    Record localHeader = header;
    if (localHeader != null) {
      // This adds the tag, length prefix and header body, so a header whose own size is 0 still
      // costs 2 bytes.
      size += CodedOutputByteBufferNano.computeMessageSize(1, localHeader);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Wrapper mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          if (localHeader == null) {
            header = new Record();
          }
          input.readMessage(header);
          break;
        }
        default:
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            // Any other tag is skipped; false from parseUnknownField ends parsing early.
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
    super.writeTo(output);
  }

  public Wrapper clear() {
    header = null;
    // -1 marks the cached size as stale after the reset.
    cachedSize = -1;
    return this;
  }
}
