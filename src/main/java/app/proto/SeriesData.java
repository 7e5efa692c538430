/*
 * Holds a 64-bit key, an optional nested time message and a repeated list of 64-bit values,
 * encoded as protobuf fields 1 to 3. The values are always written unpacked, one tag per element.
 * mergeFrom accepts both the unpacked form (tag 24) and the packed form (tag 26) and appends to
 * whatever the array already holds. emptyArray hands out one shared zero-length array, created
 * lazily.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class SeriesData extends MessageNano {
  /**
   * Created on first use by emptyArray; volatile so the unlocked first check sees a fully
   * published array.
   */
  private static volatile SeriesData[] emptyCache;
  public long key;
  public TimeParts stats;
  public long[] values;

  public SeriesData() {
    clear();
  }

  /**
   * Double-checked locking on the runtime's shared lock: only the first caller allocates, and
   * later calls return the same instance without locking.
   */
  public static SeriesData[] emptyArray() {
    if (emptyCache == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyCache == null) {
          emptyCache = new SeriesData[0];
        }
      }
    }
    return emptyCache;
  }

  public SeriesData clear() {
    key = 0;
    stats = null;
    // values starts as a zero-length array rather than null, although the size and write paths
    // tolerate null too.
    values = WireFormatNano.EMPTY_LONG_ARRAY;
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (key != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, key);
    }
    if (stats != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, stats);
    }
    // Each element costs its varint size plus one tag byte, because tag 24 fits in one byte. For
    // example, values {1, 300} give 1 + 2 data bytes plus 2 tag bytes, 5 in all. This must match
    // the unpacked loop in writeTo.
    if (values != null && values.length > 0) {
      int dataSize = 0;
      for (int i = 0; i < values.length; i++) {
        dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(values[i]);
      }
      size += dataSize;
      size += 1 * values.length;
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (key != 0) {
      output.writeInt64(1, key);
    }
    if (stats != null) {
      output.writeMessage(2, stats);
    }
    if (values != null && values.length > 0) {
      for (int i = 0; i < values.length; i++) {
        output.writeInt64(3, values[i]);
      }
    }
    super.writeTo(output);
  }

  @Override
  public SeriesData mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        case 8: {
          key = input.readInt64();
          break;
        }
        case 18: {
          if (stats == null) {
            stats = new TimeParts();
          }
          input.readMessage(stats);
          break;
        }
        case 24: {
          // getRepeatedFieldArrayLength counts this and the following consecutive tag-24 entries,
          // then returns to the first value, so the array grows once per run; e.g. 2 existing
          // values and a run of 3 give a new array of 5 with the old values copied first.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
          int i = values == null ? 0 : values.length;
          long[] newArray = new long[i + arrayLength];
          if (i != 0) {
            System.arraycopy(values, 0, newArray, 0, i);
          }
          // After each element but the last, the next tag is read, and the count already showed it
          // is 24. The last value is read without touching the tag after it, which stays for the
          // outer loop.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = input.readInt64();
            input.readTag();
          }
          newArray[i] = input.readInt64();
          values = newArray;
          break;
        }
        case 26: {
          // packed encoding: count the values first, then rewind and read them
          int limit = input.pushLimit(input.readRawVarint32());
          int arrayLength = 0;
          int startPos = input.getPosition();
          while (input.getBytesUntilLimit() > 0) {
            input.readInt64();
            arrayLength++;
          }
          input.rewindToPosition(startPos);
          // Packed values are appended after the existing ones, so a mix of packed and unpacked
          // runs keeps wire order.
          int i = values == null ? 0 : values.length;
          long[] newArray = new long[i + arrayLength];
          if (i != 0) {
            System.arraycopy(values, 0, newArray, 0, i);
          }
          for (; i < newArray.length; i++) {
            newArray[i] = input.readInt64();
          }
          values = newArray;
          input.popLimit(limit);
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
