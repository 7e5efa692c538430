/*
 * Carries two optional nested messages around a signed 64-bit count and maps them to protobuf
 * fields 1 to 3. The size pass and the write pass test the same conditions in the same order,
 * which keeps the cached size consistent with the bytes written. A count of 0 is never written, so
 * it reads back the same as an absent count.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Envelope2 extends MessageNano {
  public Record head;
  public long count;
  public Config body;

  public Envelope2() {
    clear();
  }

  public Envelope2 clear() {
    head = null;
    count = 0;
    body = null;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (head != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, head);
    }
    // count uses signed int64 encoding, so any negative value costs ten bytes.
    if (count != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, count);
    }
    if (body != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, body);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (head != null) {
      output.writeMessage(1, head);
    }
    if (count != 0) {
      output.writeInt64(2, count);
    }
    if (body != null) {
      output.writeMessage(3, body);
    }
    super.writeTo(output);
  }

  @Override
  public Envelope2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Field 1 (tag 10) and field 3 (tag 26) merge into an existing object, so two occurrences
        // combine instead of the later one winning.
        case 10: {
          if (this.head == null) {
            this.head = new Record();
          }
          input.readMessage(this.head);
          break;
        }
        // Tag 16 is field 2 as a varint; the last value read wins.
        case 16: {
          count = input.readInt64();
          break;
        }
        case 26: {
          if (this.body == null) {
            this.body = new Config();
          }
          input.readMessage(this.body);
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
