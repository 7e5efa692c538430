/*
 * Encodes and decodes a protobuf-nano report of fifteen fields. They are a Record header, an int64
 * startTime, a type limited to a fixed set of values, five unsigned 32-bit numbers (fields 4, 5,
 * 7, 8, 11), six further nested messages and a flowId string. mergeFromStream switches on the raw
 * tag and returns on end of input or when parseUnknownField gives false. Each nested message is
 * created on first sight, and later entries merge into it. writeTo emits fields in ascending
 * number and skips defaults, and computeSerializedSize sums the same terms.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Report extends MessageNano {
    public Record header;
    public long startTime;
    public int type;
    public int level;
    public int code;
    public Config detail;
    public int count;
    public int flags;
    public Options payload;
    public TimeParts extra;
    public int mode;
    public DateStamp meta;
    public Tag info;
    public Document summary;
    /** The flow the game runs under (field 15), sent with the allocation. */
    public String flowId;

    public Report() {
        clear();
    }

    public Report clear() {
        this.header = null;
        this.startTime = 0;
        this.type = 0;
        this.level = 0;
        this.code = 0;
        this.detail = null;
        this.count = 0;
        this.flags = 0;
        this.payload = null;
        this.extra = null;
        this.mode = 0;
        this.meta = null;
        this.info = null;
        this.summary = null;
        // flowId is the only string field. It starts empty, not null, because the writer and size
        // code call equals on it.
        this.flowId = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Report mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Case labels are (field << 3) | wireType. For example, 50 is field 6
            // length-delimited, 88 is field 11 as a varint and 122 is field 15 length-delimited.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Assigned before readMessage, so repeated field-1 entries accumulate into the
                    // same Record.
                    if (this.header == null) {
                        this.header = new Record();
                    }
                    input.readMessage(this.header);
                break;
                case 16:
                    this.startTime = input.readInt64();
                break;
                case 24:
                    int typeValue = input.readInt32();
                    // Unknown types are ignored.
                    if (typeValue == 0 || typeValue == 1 || typeValue == 2 || typeValue == 3 || typeValue == 4 || typeValue == 5 || typeValue == 6 || typeValue == 7 || typeValue == 9 || typeValue == 11 || typeValue == 12 || typeValue == 13 || typeValue == 17) {
                        // The accepted set skips 8, 10 and 14 through 16. A wire value of 8 is
                        // consumed and the previous type is kept.
                        this.type = typeValue;
                    }
                break;
                case 32:
                    // Fields 4, 5, 7, 8 and 11 are read with readUInt32() and written with output.writeUInt32().
                    // Fields 2 and 3 use readInt64() and readInt32(). Each field's read, write and size calls must
                    // change together.
                    this.level = input.readUInt32();
                break;
                case 40:
                    this.code = input.readUInt32();
                break;
                case 50:
                    if (this.detail == null) {
                        this.detail = new Config();
                    }
                    input.readMessage(this.detail);
                break;
                case 56:
                    this.count = input.readUInt32();
                break;
                case 64:
                    this.flags = input.readUInt32();
                break;
                case 74:
                    if (this.payload == null) {
                        this.payload = new Options();
                    }
                    input.readMessage(this.payload);
                break;
                case 82:
                    if (this.extra == null) {
                        this.extra = new TimeParts();
                    }
                    input.readMessage(this.extra);
                break;
                case 88:
                    this.mode = input.readUInt32();
                break;
                case 98:
                    if (this.meta == null) {
                        this.meta = new DateStamp();
                    }
                    input.readMessage(this.meta);
                break;
                case 106:
                    if (this.info == null) {
                        this.info = new Tag();
                    }
                    input.readMessage(this.info);
                break;
                case 114:
                    if (this.summary == null) {
                        this.summary = new Document();
                    }
                    input.readMessage(this.summary);
                break;
                case 122:
                    // The last field-15 entry wins.
                    this.flowId = input.readString();
                break;
                // Unknown tags go to WireFormatNano.parseUnknownField. A false result ends parsing with the fields read so
                // far.
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record record = this.header;
        if (record != null) {
            output.writeMessage(1, record);
        }
        long start = this.startTime;
        if (start != 0) {
            output.writeInt64(2, start);
        }
        int typeValue = this.type;
        if (typeValue != 0) {
            output.writeInt32(3, typeValue);
        }
        int levelValue = this.level;
        if (levelValue != 0) {
            // writeUInt32 treats the int as unsigned, so a negative level takes five varint bytes
            // where writeInt32 would take ten. readUInt32 restores the same bits.
            output.writeUInt32(4, levelValue);
        }
        int codeValue = this.code;
        if (codeValue != 0) {
            output.writeUInt32(5, codeValue);
        }
        Config config = this.detail;
        if (config != null) {
            output.writeMessage(6, config);
        }
        int countValue = this.count;
        if (countValue != 0) {
            output.writeUInt32(7, countValue);
        }
        int flagsValue = this.flags;
        if (flagsValue != 0) {
            output.writeUInt32(8, flagsValue);
        }
        Options options = this.payload;
        if (options != null) {
            output.writeMessage(9, options);
        }
        TimeParts timeParts = this.extra;
        if (timeParts != null) {
            output.writeMessage(10, timeParts);
        }
        int modeValue = this.mode;
        if (modeValue != 0) {
            output.writeUInt32(11, modeValue);
        }
        DateStamp dateStamp = this.meta;
        if (dateStamp != null) {
            output.writeMessage(12, dateStamp);
        }
        Tag tag = this.info;
        if (tag != null) {
            output.writeMessage(13, tag);
        }
        Document document = this.summary;
        if (document != null) {
            output.writeMessage(14, document);
        }
        // An empty flowId is omitted, so a reader cannot tell it apart from an absent field 15.
        if (!this.flowId.equals("")) {
            output.writeString(15, this.flowId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int computeSize = super.computeSerializedSize();
        Record record = this.header;
        if (record != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(1, record);
        }
        long start = this.startTime;
        if (start != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt64Size(2, start);
        }
        int typeValue = this.type;
        if (typeValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt32Size(3, typeValue);
        }
        int levelValue = this.level;
        if (levelValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeUInt32Size(4, levelValue);
        }
        int codeValue = this.code;
        if (codeValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeUInt32Size(5, codeValue);
        }
        Config config = this.detail;
        if (config != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(6, config);
        }
        int countValue = this.count;
        if (countValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeUInt32Size(7, countValue);
        }
        int flagsValue = this.flags;
        if (flagsValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeUInt32Size(8, flagsValue);
        }
        Options options = this.payload;
        if (options != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(9, options);
        }
        TimeParts timeParts = this.extra;
        if (timeParts != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(10, timeParts);
        }
        int modeValue = this.mode;
        if (modeValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeUInt32Size(11, modeValue);
        }
        DateStamp dateStamp = this.meta;
        if (dateStamp != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(12, dateStamp);
        }
        Tag tag = this.info;
        if (tag != null) {
            computeSize += CodedOutputByteBufferNano.computeMessageSize(13, tag);
        }
        // Document is fetched here, but its size is added in the return after flowId's. The sum is
        // the same in either order, as long as fields 14 and 15 are each counted once.
        Document document = this.summary;
        if (!this.flowId.equals("")) {
            computeSize += CodedOutputByteBufferNano.computeStringSize(15, this.flowId);
        }
        return document != null ? computeSize + CodedOutputByteBufferNano.computeMessageSize(14, document) : computeSize;
    }

    /**
     * A fresh Report means no earlier values mix into the result. Malformed or truncated bytes
     * raise InvalidProtocolBufferNanoException.
     */
    public static Report parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Report report = new Report();
        MessageNano.mergeFrom(report, bytes);
        return report;
    }
}
