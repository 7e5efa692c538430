/*
 * Holds two optional nested messages and converts them to and from the protobuf wire format
 * through the nano runtime. parseFrom builds an empty instance and lets the runtime feed the bytes
 * into mergeFrom. writeTo emits the fields in field-number order. computeSerializedSize must test
 * the same fields under the same conditions, so the runtime's length prefixes match the bytes
 * written.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Bundle2 extends MessageNano {
  /**
   * Throws InvalidProtocolBufferNanoException when the bytes are not a well-formed encoding.
   */
  public static Bundle2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new Bundle2(), data);
  }

  public Record info;
  public Tag config;

  public Bundle2() {
    clear();
  }

  /**
   * Clears both fields and sets cachedSize to -1, so the next size query recomputes instead of
   * reusing a stale value; returns this for chaining.
   */
  public Bundle2 clear() {
    info = null;
    config = null;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (info != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, info);
    }
    if (config != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, config);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (info != null) {
      output.writeMessage(1, info);
    }
    if (config != null) {
      output.writeMessage(2, config);
    }
    super.writeTo(output);
  }

  @Override
  public Bundle2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tag 10 is field 1 with wire type 2 (1 * 8 + 2). A second occurrence merges into the
        // object already set instead of replacing it.
        case 10: {
          if (this.info == null) {
            this.info = new Record();
          }
          input.readMessage(this.info);
          break;
        }
        case 18: {
          if (this.config == null) {
            this.config = new Tag();
          }
          input.readMessage(this.config);
          break;
        }
        default: {
          // Other fields are skipped and nothing here keeps them; parseUnknownField returns false
          // on an end-group tag, which ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
