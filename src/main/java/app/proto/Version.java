/*
 * Version is a protobuf-nano message with unsigned major and minor numbers and a name, as fields 1
 * to 3. getInstances supplies a lazily built, shared empty Version array. Zero numbers and an
 * empty name are not encoded, and parsing overwrites each field as its tag is read.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Version extends MessageNano {
  /**
   * Volatile so that an array published under the lock is seen by threads that skip the lock.
   */
  private static volatile Version[] instances;

  public int major;
  public int minor;
  public String name;

  public Version() {
    clear();
  }

  // lazily created shared empty array
  public static Version[] getInstances() {
    if (instances == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (instances == null) {
          instances = new Version[0];
        }
      }
    }
    return instances;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    int localMajor = major;
    if (localMajor != 0) {
      // Example: major = 2 costs 2 bytes, tag plus value; major = 200 costs 3, since 200 needs two
      // varint bytes.
      size += CodedOutputByteBufferNano.computeUInt32Size(1, localMajor);
    }
    int localMinor = minor;
    if (localMinor != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(2, localMinor);
    }
    if (!name.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, name);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Version mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // 8 is field 1 varint, 16 is field 2 varint and 26 is field 3 length-delimited; 0 marks end
      // of input.
      int tag = input.readTag();
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 8: {
          major = input.readUInt32();
          break;
        }
        case 16: {
          minor = input.readUInt32();
          break;
        }
        case 26: {
          name = input.readString();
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
    int localMajor = major;
    if (localMajor != 0) {
      output.writeUInt32(1, localMajor);
    }
    int localMinor = minor;
    if (localMinor != 0) {
      output.writeUInt32(2, localMinor);
    }
    if (!name.equals("")) {
      output.writeString(3, name);
    }
    super.writeTo(output);
  }

  public Version clear() {
    major = 0;
    minor = 0;
    name = "";
    // -1 forces the serialized size to be recomputed.
    cachedSize = -1;
    return this;
  }
}
