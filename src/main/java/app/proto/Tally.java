/*
 * Holds two 64-bit values and a label, encoded as protobuf fields 1 to 3, and offers a shared
 * empty array for callers that need a zero-length Tally[]. Zero values and an empty label are left
 * out on write. computeSerializedSize applies the same tests, so the cached size matches the
 * output. mergeFrom overwrites each field with its last occurrence.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Tally extends MessageNano {
  /**
   * Created on first use by emptyArray; volatile so the unlocked first check sees a fully built
   * array.
   */
  private static volatile Tally[] emptyCache;
  public long first;
  public long second;
  public String label;

  public Tally() {
    clear();
  }

  /**
   * Double-checked locking on the runtime's shared lock: once the array is set, no later call
   * allocates another, and later calls return it without locking.
   */
  public static Tally[] emptyArray() {
    if (emptyCache == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (emptyCache == null) {
          emptyCache = new Tally[0];
        }
      }
    }
    return emptyCache;
  }

  /**
   * label is reset to a non-null empty string because the size and write paths call equals on it.
   */
  public Tally clear() {
    first = 0;
    second = 0;
    label = "";
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (first != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, first);
    }
    if (second != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, second);
    }
    if (!label.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, label);
    }
    return size;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (first != 0) {
      output.writeInt64(1, first);
    }
    if (second != 0) {
      output.writeInt64(2, second);
    }
    if (!label.equals("")) {
      output.writeString(3, label);
    }
    super.writeTo(output);
  }

  @Override
  public Tally mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while(true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Tags 8 and 16 are varint fields 1 and 2; tag 26 is field 3, length-delimited (3 * 8 +
        // 2).
        case 8: {
          first = input.readInt64();
          break;
        }
        case 16: {
          second = input.readInt64();
          break;
        }
        case 26: {
          label = input.readString();
          break;
        }
        default: {
          // Other fields are skipped and dropped; an end-group tag ends parsing.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }
}
