/*
 * Config is a protobuf-nano message with fields numbered 1 to 15. It computes its encoded size,
 * writes itself and parses itself in the protobuf wire format. The constructor runs clear(), which
 * puts every field at its default. computeSerializedSize and writeTo test the fields in the same
 * order under the same conditions, so the size the library caches matches the bytes written.
 * mergeFields reads tags until the input ends: it overwrites scalars, appends to entries and skips
 * unrecognised fields, while kind and format keep only 0, 1 or 2 from the input.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Config extends MessageNano {
  /**
   * String fields must stay non-null, since sizing and writing call equals on them directly;
   * clear() sets them to the empty string.
   */
  public String title;
  public int count;
  public int kind;
  public long created;
  public String url;
  public String host;
  public String path;
  public int port;
  public String token;
  public String region;
  public String zone;
  public String note;
  public Tally[] entries;
  public long size;
  public int format;

  public Config() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    // Starts from the base class's contribution; each field below adds tag plus payload bytes only
    // when it differs from its default.
    int size = super.computeSerializedSize();
    if (!title.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, title);
    }
    int localCount = count;
    if (localCount != 0) {
      // Example: count = 300 costs 1 tag byte plus 2 varint bytes, 3 in all; a negative count is
      // sized as a large unsigned value, 5 varint bytes.
      size += CodedOutputByteBufferNano.computeUInt32Size(2, localCount);
    }
    int localKind = kind;
    if (localKind != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, localKind);
    }
    long localCreated = created;
    if (localCreated != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(4, localCreated);
    }
    if (!url.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(5, url);
    }
    if (!host.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(6, host);
    }
    if (!path.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, path);
    }
    int localPort = port;
    if (localPort != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(8, localPort);
    }
    if (!token.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(9, token);
    }
    if (!region.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(10, region);
    }
    if (!zone.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(11, zone);
    }
    if (!note.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(12, note);
    }
    Tally[] localEntries = entries;
    // Each non-null entry adds its own tag, length prefix and body; null elements are skipped here
    // exactly as in writeTo.
    if (localEntries != null && localEntries.length > 0) {
      for (Tally entry : localEntries) {
        if (entry != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(13, entry);
        }
      }
    }
    // this.size is required because the local accumulator, also named size, shadows the field.
    long localSize = this.size;
    if (localSize != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(14, localSize);
    }
    int localFormat = format;
    if (localFormat != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(15, localFormat);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Config mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // A tag is the field number shifted left by 3 plus the wire type: 10 is field 1
      // length-delimited, 16 is field 2 varint and 106 is field 13 length-delimited; readTag
      // returns 0 at end of input.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          title = input.readString();
          break;
        }
        case 16: {
          count = input.readUInt32();
          break;
        }
        case 24: {
          // Any value other than 0, 1 or 2 is still read off the stream but dropped, so kind keeps
          // its previous value.
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              kind = value;
              break;
            default:
              break;
          }
          break;
        }
        case 32: {
          created = input.readInt64();
          break;
        }
        case 42: {
          url = input.readString();
          break;
        }
        case 50: {
          host = input.readString();
          break;
        }
        case 58: {
          path = input.readString();
          break;
        }
        case 64: {
          port = input.readUInt32();
          break;
        }
        case 74: {
          token = input.readString();
          break;
        }
        case 82: {
          region = input.readString();
          break;
        }
        case 90: {
          zone = input.readString();
          break;
        }
        case 98: {
          note = input.readString();
          break;
        }
        case 106: {
          // repeated messages are appended to the existing ones
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
          // The count covers the run of consecutive field-13 records, including the one whose tag
          // was just read; with 2 existing entries and 3 on the wire, newValue has length 5 and
          // slots 2 to 4 are filled.
          Tally[] newValue = new Tally[(entries == null ? 0 : entries.length) + arrayLength];
          if (entries != null) {
            System.arraycopy(entries, 0, newValue, 0, entries.length);
          }
          int index = entries == null ? 0 : entries.length;
          for (; index < newValue.length - 1; index++) {
            newValue[index] = new Tally();
            input.readMessage(newValue[index]);
            // Consumes the next element's tag, which the count guarantees is 106, so the following
            // readMessage starts on that element's body.
            input.readTag();
          }
          // The last element is read without consuming a tag, which leaves the following tag for
          // the outer loop.
          newValue[index] = new Tally();
          input.readMessage(newValue[index]);
          entries = newValue;
          break;
        }
        case 112: {
          size = input.readInt64();
          break;
        }
        case 120: {
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              format = value;
              break;
            default:
              break;
          }
          break;
        }
        default:
          // Unrecognised tags are skipped; when parseUnknownField returns false, parsing stops and
          // returns this as if at end of input.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
      }
    }
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // Fields go out in ascending field number under the same skip conditions as
    // computeSerializedSize; a change to either must be mirrored in the other.
    if (!title.equals("")) {
      output.writeString(1, title);
    }
    int localCount = count;
    if (localCount != 0) {
      output.writeUInt32(2, localCount);
    }
    int localKind = kind;
    if (localKind != 0) {
      output.writeInt32(3, localKind);
    }
    long localCreated = created;
    if (localCreated != 0) {
      output.writeInt64(4, localCreated);
    }
    if (!url.equals("")) {
      output.writeString(5, url);
    }
    if (!host.equals("")) {
      output.writeString(6, host);
    }
    if (!path.equals("")) {
      output.writeString(7, path);
    }
    int localPort = port;
    if (localPort != 0) {
      output.writeUInt32(8, localPort);
    }
    if (!token.equals("")) {
      output.writeString(9, token);
    }
    if (!region.equals("")) {
      output.writeString(10, region);
    }
    if (!zone.equals("")) {
      output.writeString(11, zone);
    }
    if (!note.equals("")) {
      output.writeString(12, note);
    }
    Tally[] localEntries = entries;
    if (localEntries != null && localEntries.length > 0) {
      for (Tally entry : localEntries) {
        if (entry != null) {
          output.writeMessage(13, entry);
        }
      }
    }
    long localSize = size;
    if (localSize != 0) {
      output.writeInt64(14, localSize);
    }
    int localFormat = format;
    if (localFormat != 0) {
      output.writeInt32(15, localFormat);
    }
    super.writeTo(output);
  }

  public Config clear() {
    title = "";
    count = 0;
    kind = 0;
    created = 0L;
    url = "";
    host = "";
    path = "";
    port = 0;
    token = "";
    region = "";
    zone = "";
    note = "";
    entries = Tally.emptyArray();
    size = 0L;
    format = 0;
    // -1 marks the cached serialized size as stale, so the next size query recomputes it.
    cachedSize = -1;
    return this;
  }
}
