/*
 * Holds hours, minutes and seconds as unsigned varint fields 1 to 3. Each is written only when
 * non-zero, and the size pass mirrors the write pass.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class TimeParts extends MessageNano {
  public int hours;
  public int minutes;
  public int seconds;

  public TimeParts() {
    clear();
  }

  /**
   * Setting cachedSize to -1 makes the next size query recompute from the reset fields.
   */
  public TimeParts clear() {
    hours = 0;
    minutes = 0;
    seconds = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Unsigned encoding keeps a negative int's bits but spends five bytes on it. A zero part is
    // omitted, so an instance with all three at zero adds no field bytes.
    if (hours != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(1, hours);
    }
    if (minutes != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(2, minutes);
    }
    if (seconds != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(3, seconds);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (hours != 0) {
      output.writeUInt32(1, hours);
    }
    if (minutes != 0) {
      output.writeUInt32(2, minutes);
    }
    if (seconds != 0) {
      output.writeUInt32(3, seconds);
    }
    super.writeTo(output);
  }

  @Override
  public TimeParts mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      // Tags 8, 16 and 24 are fields 1, 2 and 3 as varints; a repeated field keeps its last value.
      switch (tag) {
        case 0:
          return this;
        case 8: {
          hours = input.readUInt32();
          break;
        }
        case 16: {
          minutes = input.readUInt32();
          break;
        }
        case 24: {
          seconds = input.readUInt32();
          break;
        }
        default: {
          // Unknown fields are skipped and not retained; an end-group tag stops the loop.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
