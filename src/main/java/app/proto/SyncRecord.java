/*
 * Holds one nested message, several 64-bit and string scalars, an int mode that parsing limits to
 * 0, 1 or 2, and a repeated list of nested entries, encoded as protobuf fields 1 to 11. clear()
 * sets every field to its default before any parsing, including entries from
 * Version.getInstances(). computeSerializedSize and writeTo walk the fields in number order with
 * identical tests, so the size used for length prefixes matches the bytes written. mergeFrom
 * appends new entries to the existing array and lets the last occurrence of each scalar win.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class SyncRecord extends MessageNano {
  public Record meta;
  public long timestamp;
  public int mode;
  public long duration;
  public String name;
  public String title;
  public String label;
  public String owner;
  public Version[] entries;
  public long start;
  public long end;

  public SyncRecord() {
    clear();
  }

  /**
   * The four strings are reset to empty rather than null because the size and write paths call
   * equals on them.
   */
  public SyncRecord clear() {
    meta = null;
    timestamp = 0;
    mode = 0;
    duration = 0;
    name = "";
    title = "";
    label = "";
    owner = "";
    entries = Version.getInstances();
    start = 0;
    end = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (meta != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, meta);
    }
    if (timestamp != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, timestamp);
    }
    // mode is written whatever it holds, though mergeFrom only ever stores 0, 1 or 2; int32
    // encoding makes any negative value cost ten bytes.
    if (mode != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, mode);
    }
    if (duration != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(4, duration);
    }
    if (!name.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(5, name);
    }
    if (!title.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(6, title);
    }
    if (!label.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, label);
    }
    if (!owner.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(8, owner);
    }
    // Null slots in entries are skipped, so fewer elements can appear on the wire than
    // entries.length; writeTo skips the same slots, so size and output agree.
    if (entries != null && entries.length > 0) {
      for (int i = 0; i < entries.length; i++) {
        Version element = entries[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(9, element);
        }
      }
    }
    if (start != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(10, start);
    }
    if (end != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(11, end);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (meta != null) {
      output.writeMessage(1, meta);
    }
    if (timestamp != 0) {
      output.writeInt64(2, timestamp);
    }
    if (mode != 0) {
      output.writeInt32(3, mode);
    }
    if (duration != 0) {
      output.writeInt64(4, duration);
    }
    if (!name.equals("")) {
      output.writeString(5, name);
    }
    if (!title.equals("")) {
      output.writeString(6, title);
    }
    if (!label.equals("")) {
      output.writeString(7, label);
    }
    if (!owner.equals("")) {
      output.writeString(8, owner);
    }
    if (entries != null && entries.length > 0) {
      for (int i = 0; i < entries.length; i++) {
        Version element = entries[i];
        if (element != null) {
          output.writeMessage(9, element);
        }
      }
    }
    if (start != 0) {
      output.writeInt64(10, start);
    }
    if (end != 0) {
      output.writeInt64(11, end);
    }
    super.writeTo(output);
  }

  @Override
  public SyncRecord mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          if (this.meta == null) {
            this.meta = new Record();
          }
          input.readMessage(this.meta);
          break;
        }
        case 16: {
          timestamp = input.readInt64();
          break;
        }
        // Tag 24 is field 3 as a varint. A value outside 0 to 2, such as 5, leaves mode at its
        // previous value, so an earlier valid occurrence still stands.
        case 24: {
          int value = input.readInt32();
          // unknown enum values are ignored
          switch (value) {
            case 0:
            case 1:
            case 2:
              mode = value;
              break;
            default:
              break;
          }
          break;
        }
        case 32: {
          duration = input.readInt64();
          break;
        }
        // Tags 42, 50, 58 and 66 are the length-delimited string fields 5 to 8; the last
        // occurrence of each wins.
        case 42: {
          name = input.readString();
          break;
        }
        case 50: {
          title = input.readString();
          break;
        }
        case 58: {
          label = input.readString();
          break;
        }
        case 66: {
          this.owner = input.readString();
          break;
        }
        case 74: {
          // Tag 74 is field 9 (9 * 8 + 2). The run of consecutive tag-74 entries is counted first
          // so the array grows once; e.g. 1 existing entry and 2 new ones give an array of 3, with
          // the old entry kept at index 0.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
          int i = entries == null ? 0 : entries.length;
          Version[] newArray = new Version[i + arrayLength];
          if (i != 0) {
            System.arraycopy(entries, 0, newArray, 0, i);
          }
          // Between entries the next tag is consumed, already known to be 74. After the last entry
          // the following tag is left unread for the outer loop.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new Version();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          newArray[i] = new Version();
          input.readMessage(newArray[i]);
          entries = newArray;
          break;
        }
        // Tags 80 and 88 are varint fields 10 and 11.
        case 80: {
          start = input.readInt64();
          break;
        }
        case 88: {
          end = input.readInt64();
          break;
        }
        default: {
          // Unrecognised fields are skipped without being stored; an end-group tag ends the
          // message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
