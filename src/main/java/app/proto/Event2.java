/*
 * Event2 is a protobuf-nano message with a nested header message, a timestamp, a label, a duration
 * and an enum-like mode, as fields 1 to 5. Sizing and writing include header only when it is
 * non-null and skip the other fields at their defaults. mergeFields merges a repeated header
 * record into the existing header instead of replacing it. It accepts only 0, 1 or 2 for mode.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Event2 extends MessageNano {
  /**
   * Null means absent; clear() resets it to null rather than to an empty instance.
   */
  public Record header;
  public long timestamp;
  public String label;
  public long duration;
  public int mode;

  public Event2() {
    clear();
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    Record localHeader = header;
    if (localHeader != null) {
      // computeMessageSize counts the tag, the length prefix and the header's own serialized size.
      size += CodedOutputByteBufferNano.computeMessageSize(1, localHeader);
    }
    long localTimestamp = timestamp;
    if (localTimestamp != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, localTimestamp);
    }
    if (!label.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, label);
    }
    long localDuration = duration;
    if (localDuration != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(4, localDuration);
    }
    int localMode = mode;
    if (localMode != 0) {
      // int32 sizing sign-extends, so a negative mode would take 10 varint bytes, though parsing
      // only ever stores 0 to 2.
      size += CodedOutputByteBufferNano.computeInt32Size(5, localMode);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Event2 mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 10: {
          Record localHeader = header;
          // A header object is created only the first time field 1 appears; any later field-1
          // record is read into that same object through readMessage.
          if (localHeader == null) {
            header = new Record();
          }
          input.readMessage(header);
          break;
        }
        case 16: {
          timestamp = input.readInt64();
          break;
        }
        case 26: {
          label = input.readString();
          break;
        }
        case 32: {
          duration = input.readInt64();
          break;
        }
        case 40: {
          // values outside the known enum range are ignored
          int value = input.readInt32();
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
    long localTimestamp = timestamp;
    if (localTimestamp != 0) {
      output.writeInt64(2, localTimestamp);
    }
    if (!label.equals("")) {
      output.writeString(3, label);
    }
    long localDuration = duration;
    if (localDuration != 0) {
      output.writeInt64(4, localDuration);
    }
    int localMode = mode;
    if (localMode != 0) {
      output.writeInt32(5, localMode);
    }
    super.writeTo(output);
  }

  public Event2 clear() {
    header = null;
    timestamp = 0L;
    label = "";
    duration = 0L;
    mode = 0;
    // -1 marks the cached size as stale after the reset.
    cachedSize = -1;
    return this;
  }
}
