/*
 * Document is a protobuf-nano message holding a sequence number, strings, a repeated list of tag
 * strings and a level, encoded as fields 1 to 6. clear() resets all fields, and sizing and writing
 * skip defaults and null tag entries in the same way. mergeFields overwrites scalars and appends
 * incoming tags to the existing array. getInstances hands out one lazily created empty Document
 * array, built under the library's shared lock.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Document extends MessageNano {
  private static volatile Document[] instances;

  public long sequence;
  public String title;
  public String description;
  /**
   * Repeated field 4; clear() sets it to the library's empty string array, and null elements are
   * neither sized nor written.
   */
  public String[] tags;
  public int level;
  public String author;

  public Document() {
    clear();
  }

  // lazily created shared empty array
  public static Document[] getInstances() {
    // Double-checked locking: the volatile field lets callers skip the lock once the array exists.
    if (instances == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (instances == null) {
          instances = new Document[0];
        }
      }
    }
    return instances;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    long localSequence = sequence;
    if (localSequence != 0) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, localSequence);
    }
    if (!title.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, title);
    }
    if (!description.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, description);
    }
    String[] localTags = tags;
    if (localTags != null && localTags.length > 0) {
      int elementCount = 0;
      int elementSize = 0;
      // The flat one-byte tag cost holds because tag 34 is below 128. Example: tags {"ab", null,
      // "c"} gives elementCount 2 and elementSize (1+2)+(1+1) = 5, so 7 bytes are added.
      for (String tagValue : localTags) {
        if (tagValue != null) {
          elementCount++;
          elementSize += CodedOutputByteBufferNano.computeStringSizeNoTag(tagValue);
        }
      }
      // one tag byte per non-null element
      size += elementSize + 1 * elementCount;
    }
    int localLevel = level;
    if (localLevel != 0) {
      size += CodedOutputByteBufferNano.computeUInt32Size(5, localLevel);
    }
    if (!author.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(6, author);
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return mergeFields(input);
  }

  public Document mergeFields(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      // readTag returns 0 at end of input, which ends the merge.
      if (tag == 0) {
        return this;
      }
      switch (tag) {
        case 8: {
          sequence = input.readInt64();
          break;
        }
        case 18: {
          title = input.readString();
          break;
        }
        case 26: {
          description = input.readString();
          break;
        }
        case 34: {
          // repeated values are appended to the existing ones
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
          // The new length is the existing tags plus the run of consecutive field-4 strings,
          // counting the one whose tag was just read.
          String[] newValue = new String[(tags == null ? 0 : tags.length) + arrayLength];
          if (tags != null) {
            System.arraycopy(tags, 0, newValue, 0, tags.length);
          }
          int index = tags == null ? 0 : tags.length;
          for (; index < newValue.length - 1; index++) {
            newValue[index] = input.readString();
            // Consumes the next element's tag, which the count guarantees is 34; the last string
            // is read after the loop without this step, so the outer loop receives the following
            // tag.
            input.readTag();
          }
          newValue[index] = input.readString();
          tags = newValue;
          break;
        }
        case 40: {
          level = input.readUInt32();
          break;
        }
        case 50: {
          author = input.readString();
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
    long localSequence = sequence;
    if (localSequence != 0) {
      output.writeInt64(1, localSequence);
    }
    if (!title.equals("")) {
      output.writeString(2, title);
    }
    if (!description.equals("")) {
      output.writeString(3, description);
    }
    String[] localTags = tags;
    if (localTags != null && localTags.length > 0) {
      for (String tagValue : localTags) {
        if (tagValue != null) {
          output.writeString(4, tagValue);
        }
      }
    }
    int localLevel = level;
    if (localLevel != 0) {
      output.writeUInt32(5, localLevel);
    }
    if (!author.equals("")) {
      output.writeString(6, author);
    }
    // Base-class output follows the declared fields.
    super.writeTo(output);
  }

  public Document clear() {
    sequence = 0L;
    title = "";
    description = "";
    tags = WireFormatNano.EMPTY_STRING_ARRAY;
    level = 0;
    author = "";
    // -1 forces the serialized size to be recomputed on the next query.
    cachedSize = -1;
    return this;
  }
}
