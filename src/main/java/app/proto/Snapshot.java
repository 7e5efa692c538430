/*
 * Combines two optional nested messages, a start and a stop value and a third nested message, and
 * maps them to protobuf fields 1 to 5. parseFrom is the entry point for raw bytes; it starts from
 * a cleared instance and fills it through mergeFrom. On output, nested messages are written only
 * when non-null and the two longs only when non-zero, in field-number order. computeSerializedSize
 * applies exactly the same tests.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Snapshot extends MessageNano {
  /**
   * Throws InvalidProtocolBufferNanoException when the bytes are not a well-formed encoding.
   */
  public static Snapshot parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new Snapshot(), data);
  }

  public Record info;
  public Tag config;
  public long start;
  public long stop;
  public Config extra;

  public Snapshot() {
    clear();
  }

  /**
   * Clears every field and sets cachedSize to -1, so a reused instance never reports its old size.
   */
  public Snapshot clear() {
    info = null;
    config = null;
    start = 0;
    stop = 0;
    extra = null;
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
    // start and stop use signed int64 encoding: a negative value takes ten bytes, and zero is left
    // out, so an absent field and 0 read back the same.
    if (start != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, start);
    }
    if (stop != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(4, stop);
    }
    if (extra != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(5, extra);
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
    if (start != 0) {
      output.writeInt64(3, start);
    }
    if (stop != 0) {
      output.writeInt64(4, stop);
    }
    if (extra != null) {
      output.writeMessage(5, extra);
    }
    super.writeTo(output);
  }

  @Override
  public Snapshot mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tags 10, 18 and 42 are fields 1, 2 and 5 with wire type 2; each merges into the object
        // already set, if there is one.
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
        // Tags 24 and 32 are varint fields 3 and 4; the last occurrence wins.
        case 24: {
          start = input.readInt64();
          break;
        }
        case 32: {
          stop = input.readInt64();
          break;
        }
        case 42: {
          if (this.extra == null) {
            this.extra = new Config();
          }
          input.readMessage(this.extra);
          break;
        }
        default: {
          // Skips fields this class does not know, keeping nothing of them; an end-group tag stops
          // parsing.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
