/*
 * Range2 is a protobuf-nano message of a nested header message plus two int64 bounds, start and
 * end, as fields 1 to 3. Each bound is encoded only when non-zero and the header only when
 * non-null; no check ties start to end. Parsing overwrites the bounds and merges repeated header
 * records into one object.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Range2 extends MessageNano {
  public Record header;
  public long start;
  public long end;

  public Range2() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    Record localHeader = header;
    if (localHeader != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, localHeader);
    }
    long localStart = start;
    if (localStart != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, localStart);
    }
    long localEnd = end;
    // Example: end = 1000 adds 1 tag byte plus 2 varint bytes; end = 0 adds nothing.
    if (localEnd != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, localEnd);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Range2 mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // The existing header is kept, so each field-1 record read is merged into the same
          // object.
          if (localHeader == null) {
            header = new Record();
          }
          input.readMessage(header);
          break;
        }
        case 16: {
          start = input.readInt64();
          break;
        }
        case 24: {
          end = input.readInt64();
          break;
        }
        default:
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
    long localStart = start;
    if (localStart != 0) {
      output.writeInt64(2, localStart);
    }
    long localEnd = end;
    if (localEnd != 0) {
      output.writeInt64(3, localEnd);
    }
    super.writeTo(output);
  }

  public Range2 clear() {
    header = null;
    start = 0L;
    end = 0L;
    // -1 marks the cached size as stale.
    cachedSize = -1;
    return this;
  }
}
