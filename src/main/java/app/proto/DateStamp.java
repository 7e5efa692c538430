/*
 * Holds five scalar date fields, including a zone string and an offset, and maps them to protobuf
 * fields 1 to 5. A field still at its cleared value (zero or empty) is left out by both
 * computeSerializedSize and writeTo, so a zero read back cannot be told apart from an absent
 * field. mergeFrom overwrites each field with the last occurrence it sees.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class DateStamp extends MessageNano {
  public int year;
  public int month;
  public int day;
  public String zone;
  public int offset;

  public DateStamp() {
    clear();
  }

  /**
   * zone is reset to a non-null empty string because the size and write paths call equals on it,
   * so it must never be set to null.
   */
  public DateStamp clear() {
    year = 0;
    month = 0;
    day = 0;
    zone = "";
    offset = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // The int fields use unsigned varints, so a negative int still encodes, but as five bytes.
    if (year != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(1, year);
    }
    if (month != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(2, month);
    }
    if (day != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(3, day);
    }
    if (!zone.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, zone);
    }
    if (offset != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(5, offset);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (year != 0) {
      output.writeUInt32(1, year);
    }
    if (month != 0) {
      output.writeUInt32(2, month);
    }
    if (day != 0) {
      output.writeUInt32(3, day);
    }
    if (!zone.equals("")) {
      output.writeString(4, zone);
    }
    if (offset != 0) {
      output.writeUInt32(5, offset);
    }
    super.writeTo(output);
  }

  @Override
  public DateStamp mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // A tag is the field number times 8 plus the wire type: 8, 16, 24 and 40 are varint fields
        // 1, 2, 3 and 5, and 34 is field 4, length-delimited (4 * 8 + 2).
        case 8: {
          year = input.readUInt32();
          break;
        }
        case 16: {
          month = input.readUInt32();
          break;
        }
        case 24: {
          day = input.readUInt32();
          break;
        }
        case 34: {
          zone = input.readString();
          break;
        }
        case 40: {
          offset = input.readUInt32();
          break;
        }
        default: {
          // Unrecognised fields are skipped and not kept; an end-group tag stops parsing.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
