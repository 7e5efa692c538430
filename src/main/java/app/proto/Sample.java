/*
 * Encodes and decodes a sample: a Record header (field 1), a kind limited to 0 through 17 (field
 * 2), an int64 timestamp (field 3) and a repeated int64 values list (field 4). mergeFromStream
 * accepts field 4 both unpacked (tag 32, one varint per tag) and packed (tag 34, one
 * length-prefixed block), and appends to any values already held. writeTo always emits the
 * unpacked form, and computeSerializedSize counts one tag byte per element to match.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Sample extends MessageNano {
    public Record header;
    public int kind;
    public long timestamp;
    public long[] values;

    public Sample() {
        clear();
    }

    public Sample clear() {
        this.header = null;
        this.kind = 0;
        this.timestamp = 0;
        // Values start as the shared array WireFormatNano.EMPTY_LONG_ARRAY, not null, so the writer and size code can check
        // the length directly.
        this.values = WireFormatNano.EMPTY_LONG_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        mergeFromStream(input);
        return this;
    }

    public Sample mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag != 10) {
                    if (tag == 16) {
                        int kindValue = input.readInt32();
                        // Unknown kinds are ignored.
                        if (kindValue == 0 || kindValue == 1 || kindValue == 2 || kindValue == 3 || kindValue == 4 || kindValue == 5 || kindValue == 6 || kindValue == 7 || kindValue == 8 || kindValue == 9 || kindValue == 10 || kindValue == 11 || kindValue == 12 || kindValue == 13 || kindValue == 14 || kindValue == 15 || kindValue == 16 || kindValue == 17) {
                            this.kind = kindValue;
                        }
                    } else if (tag == 24) {
                        // Tag 24 is field 3 as a varint. The last value read wins.
                        this.timestamp = input.readInt64();
                    } else if (tag == 32) {
                        // Unpacked entries: read this one and the following ones of the same run.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        long[] existing = this.values;
                        int length = existing == null ? 0 : existing.length;
                        long[] merged = new long[(arrayLength + length)];
                        if (length != 0) {
                            System.arraycopy(this.values, 0, merged, 0, length);
                        }
                        // The first value's tag has already been consumed. Each later value needs
                        // input.readTag() to skip its tag, but not after the last slot. Example: 2
                        // existing values and a run of 3 fill slots 2, 3 and 4.
                        while (true) {
                            merged[length] = input.readInt64();
                            // The break comes before readTag, so the tag following the run stays
                            // unread for the outer loop.
                            if (length >= merged.length - 1) {
                                break;
                            }
                            input.readTag();
                            length++;
                        }
                        this.values = merged;
                    } else if (tag == 34) {
                        // Packed entries: count them, rewind, then read them into the array.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // start marks the first byte of the packed block, the point the counting
                        // pass rewinds to.
                        int start = input.getPosition();
                        int count = 0;
                        // Counting pass: readInt64 consumes one varint at a time until the block's
                        // length is used up. A 3-byte block holding 1, 2, 3 gives count 3.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt64();
                            count++;
                        }
                        input.rewindToPosition(start);
                        long[] existing = this.values;
                        int length = existing == null ? 0 : existing.length;
                        long[] merged = new long[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.values, 0, merged, 0, length);
                        }
                        while (length < merged.length) {
                            merged[length] = input.readInt64();
                            length++;
                        }
                        this.values = merged;
                        // popLimit restores the limit that pushLimit returned. Without it, the
                        // outer loop would stay capped at the end of the block.
                        input.popLimit(limit);
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                } else {
                    if (this.header == null) {
                        this.header = new Record();
                    }
                    // Tag 10 is field 1, length-delimited. The header is created once and merged
                    // into on repeats.
                    input.readMessage(this.header);
                }
            } else {
                break;
            }
        }
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Record record = this.header;
        if (record != null) {
            output.writeMessage(1, record);
        }
        int kindValue = this.kind;
        if (kindValue != 0) {
            output.writeInt32(2, kindValue);
        }
        long time = this.timestamp;
        if (time != 0) {
            output.writeInt64(3, time);
        }
        long[] array = this.values;
        // Each element gets its own field-4 tag, the unpacked form, even if it arrived packed.
        if (array != null && array.length > 0) {
            int index = 0;
            while (true) {
                long[] current = this.values;
                if (index >= current.length) {
                    break;
                }
                output.writeInt64(4, current[index]);
                index++;
            }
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
        int kindValue = this.kind;
        if (kindValue != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt32Size(2, kindValue);
        }
        long time = this.timestamp;
        if (time != 0) {
            computeSize += CodedOutputByteBufferNano.computeInt64Size(3, time);
        }
        long[] array = this.values;
        // Null or empty values add nothing, matching writeTo, which then writes no field 4.
        if (array == null || array.length <= 0) {
            return computeSize;
        }
        int dataSize = 0;
        int index = 0;
        while (true) {
            long[] current = this.values;
            if (index >= current.length) {
                // Tag 32 fits in one varint byte, hence length * 1. Values {1, 300} take 1 + 2
                // data bytes plus 2 tag bytes, for 5 in total.
                return computeSize + dataSize + (current.length * 1);
            }
            dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(current[index]);
            index++;
        }
    }

    public static Sample parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        Sample sample = new Sample();
        MessageNano.mergeFrom(sample, bytes);
        return sample;
    }
}
