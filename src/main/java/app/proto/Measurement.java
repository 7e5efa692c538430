/*
 * Pairs one optional nested message with a signed 64-bit count and encodes them as protobuf fields
 * 1 and 2. A null message and a zero count are both left out on write, and mergeFrom fills the
 * instance back in from the same tags.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Measurement extends MessageNano {
  public Record detail;
  public long count;

  public Measurement() {
    clear();
  }

  /**
   * Setting cachedSize to -1 forces the next size query to recompute.
   */
  public Measurement clear() {
    detail = null;
    count = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (detail != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, detail);
    }
    if (count != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, count);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (detail != null) {
      output.writeMessage(1, detail);
    }
    if (count != 0) {
      output.writeInt64(2, count);
    }
    super.writeTo(output);
  }

  @Override
  public Measurement mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tag 10 is field 1, length-delimited; it merges into detail if detail is already set.
        case 10: {
          if (this.detail == null) {
            this.detail = new Record();
          }
          input.readMessage(this.detail);
          break;
        }
        // Tag 16 is field 2 as a varint; a later occurrence overwrites count.
        case 16: {
          count = input.readInt64();
          break;
        }
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
