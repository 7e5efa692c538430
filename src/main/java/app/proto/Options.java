/*
 * Options is a protobuf-nano message of four int fields. kind, priority and state behave as enums
 * whose values are restricted on input, and count is encoded as unsigned 32-bit. Sizing and
 * writing skip zeros in field order 1 to 4. mergeFields overwrites each field as its tag arrives
 * and drops enum values outside each field's accepted set.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Options extends MessageNano {
  public int kind;
  public int count;
  public int priority;
  public int state;

  public Options() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    int localKind = kind;
    if (localKind != 0) {
      // A negative kind, which parsing never produces, would still be sized at 10 varint bytes by
      // int32 sizing.
      size += CodedOutputByteBufferNano.computeInt32Size(1, localKind);
    }
    int localCount = count;
    if (localCount != 0) {
      // count uses a different size/write pair (computeUInt32Size/writeUInt32) than the enum fields (computeInt32Size/writeInt32). Each sizing call
      // must match its write call.
      size += CodedOutputByteBufferNano.computeUInt32Size(2, localCount);
    }
    int localPriority = priority;
    if (localPriority != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, localPriority);
    }
    int localState = state;
    if (localState != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, localState);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Options mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 8: {
          int value = input.readInt32();
          // kind accepts only 0 and 1; for example, an input value of 2 is consumed and kind keeps
          // its previous value.
          switch (value) {
            case 0:
            case 1:
              kind = value;
              break;
            default:
              break;
          }
          break;
        }
        case 16: {
          count = input.readUInt32();
          break;
        }
        case 24: {
          int value = input.readInt32();
          // priority accepts 0 to 3, one more value than state or the other enum fields.
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
              priority = value;
              break;
            default:
              break;
          }
          break;
        }
        case 32: {
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              state = value;
              break;
            default:
              break;
          }
          break;
        }
        default:
          // Unrecognised tags are skipped; a false result stops parsing early.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
      }
    }
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    int localKind = kind;
    if (localKind != 0) {
      output.writeInt32(1, localKind);
    }
    int localCount = count;
    if (localCount != 0) {
      output.writeUInt32(2, localCount);
    }
    int localPriority = priority;
    if (localPriority != 0) {
      output.writeInt32(3, localPriority);
    }
    int localState = state;
    if (localState != 0) {
      output.writeInt32(4, localState);
    }
    super.writeTo(output);
  }

  public Options clear() {
    kind = 0;
    count = 0;
    priority = 0;
    state = 0;
    // -1 invalidates the cached size so the next query recomputes it.
    cachedSize = -1;
    return this;
  }
}
