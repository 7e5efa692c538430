/*
 * Holds a request with optional Record and Tag submessages, two int32 values and a repeated list
 * of Document messages, and converts it to and from the protobuf nano wire format. parseFrom
 * builds an empty instance and fills it through mergeFrom. writeTo emits each set field by number.
 * computeSerializedSize must count exactly the bytes writeTo emits, so it skips the same null,
 * zero and empty values. clear defines the defaults; the constructor applies them, and fields
 * absent from parsed input keep them.
 */
package app.proto;

public final class BatchRequest extends com.google.protobuf.nano.MessageNano {
    public Record record;
    public Tag tag;
    public int offset;
    public int limit;
    /**
     * Repeated field 5. Null slots are skipped by both sizing and writing, so they are lost on a
     * round trip.
     */
    public Document[] documents;

    /**
     * Throws InvalidProtocolBufferNanoException when the bytes are not a valid encoding. Fields
     * absent from data keep the defaults set by clear.
     */
    public static BatchRequest parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        BatchRequest message = new BatchRequest();
        com.google.protobuf.nano.MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * Resets every field and sets cachedSize to -1, so the next size request recomputes it instead
     * of using a stale value.
     */
    public BatchRequest clear() {
        this.record = null;
        this.tag = null;
        this.offset = 0;
        this.limit = 0;
        this.documents = Document.getInstances();
        this.cachedSize = -1;
        return this;
    }

    /**
     * Each int32 field costs a one-byte tag plus its varint. Example: offset 300 adds 1 + 2 = 3
     * bytes, while a negative limit such as -1 is sign-extended to a 10-byte varint and adds 11.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        Record record = this.record;
        if (record != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, tag);
        }
        int offset = this.offset;
        if (offset != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, offset);
        }
        int limit = this.limit;
        if (limit != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4, limit);
        }
        Document[] documents = this.documents;
        if (documents == null || documents.length <= 0) {
            return size;
        }
        int i = 0;
        while (true) {
            Document[] current = this.documents;
            if (i >= current.length) {
                return size;
            }
            Document document = current[i];
            if (document != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(5, document);
            }
            i++;
        }
    }

    /**
     * A nested message that appears more than once is merged into the same Record or Tag instance,
     * while offset and limit keep the last value read. A zero tag means the input is exhausted,
     * and the message is returned.
     */
    @Override
    public BatchRequest mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int wireTag = input.readTag();
            if (wireTag == 0) {
                return this;
            }
            if (wireTag == 10) {
                if (this.record == null) {
                    this.record = new Record();
                }
                input.readMessage(this.record);
            } else if (wireTag == 18) {
                if (this.tag == null) {
                    this.tag = new Tag();
                }
                input.readMessage(this.tag);
            } else if (wireTag == 24) {
                this.offset = input.readInt32();
            } else if (wireTag == 32) {
                this.limit = input.readInt32();
            } else if (wireTag == 42) {
                // Tag 42 = (5 << 3) | 2. Parsed documents are appended after existing ones, each
                // into a new Document. Between elements, input.readTag() consumes the next repeated tag.
                // The last element is read without it, so the main loop sees the following tag.
                int count = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                // Example: with 2 documents already held and a count of 3, total is 5. Slots 0 and
                // 1 are copied, the loop fills slots 2 and 3, and slot 4 is read after the loop.
                Document[] oldDocuments = this.documents;
                int index = oldDocuments == null ? 0 : oldDocuments.length;
                int total = count + index;
                Document[] newDocuments = new Document[total];
                if (index != 0) {
                    System.arraycopy(this.documents, 0, newDocuments, 0, index);
                }
                while (index < total - 1) {
                    newDocuments[index] = new Document();
                    input.readMessage(newDocuments[index]);
                    input.readTag();
                    index++;
                }
                newDocuments[index] = new Document();
                input.readMessage(newDocuments[index]);
                this.documents = newDocuments;
            } else if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                return this;
            }
        }
    }

    /**
     * Writes fields in number order 1 to 5 and leaves out null messages, zero ints and null
     * documents. These are the cases computeSerializedSize skips, which keeps the two in step.
     */
    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
        Record record = this.record;
        if (record != null) {
            output.writeMessage(1, record);
        }
        Tag tag = this.tag;
        if (tag != null) {
            output.writeMessage(2, tag);
        }
        int offset = this.offset;
        if (offset != 0) {
            output.writeInt32(3, offset);
        }
        int limit = this.limit;
        if (limit != 0) {
            output.writeInt32(4, limit);
        }
        Document[] documents = this.documents;
        if (documents != null && documents.length > 0) {
            int i = 0;
            while (true) {
                Document[] current = this.documents;
                if (i >= current.length) {
                    break;
                }
                Document document = current[i];
                if (document != null) {
                    output.writeMessage(5, document);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    public BatchRequest() {
        clear();
    }
}
