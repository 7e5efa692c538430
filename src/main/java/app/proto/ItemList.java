/*
 * Holds a message with optional Record and Tag submessages and a repeated list of SeriesData, and
 * reads and writes it in the protobuf nano wire format. parseFrom creates an instance and fills it
 * through mergeFrom. writeTo emits fields 1 to 3 in order, and computeSerializedSize counts the
 * same bytes with the same skip rules for null messages and null list entries. clear supplies the
 * defaults that the constructor applies.
 */
package app.proto;

public final class ItemList extends com.google.protobuf.nano.MessageNano {
    public Record record;
    public Tag tag;
    /**
     * Field 3. Each non-null element is written as its own length-delimited entry, and null
     * elements are dropped.
     */
    public SeriesData[] series;

    public static ItemList parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        ItemList message = new ItemList();
        com.google.protobuf.nano.MessageNano.mergeFrom(message, data);
        return message;
    }

    /**
     * Setting cachedSize to -1 marks the stored size as unknown, so it is recomputed after the
     * reset.
     */
    public ItemList clear() {
        this.record = null;
        this.tag = null;
        this.series = SeriesData.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    /**
     * Only non-null entries add to the size, each as tag, length and body. An empty or null array
     * adds nothing.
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
        SeriesData[] series = this.series;
        if (series == null || series.length <= 0) {
            return size;
        }
        int i = 0;
        while (true) {
            SeriesData[] current = this.series;
            if (i >= current.length) {
                return size;
            }
            SeriesData seriesData = current[i];
            if (seriesData != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3, seriesData);
            }
            i++;
        }
    }

    /**
     * When Record or Tag is seen again, it is merged into the existing instance rather than
     * replaced. A zero tag means the input is exhausted.
     */
    @Override
    public ItemList mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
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
            } else if (wireTag == 26) {
                // Tag 26 = (3 << 3) | 2. New SeriesData entries are appended after existing ones,
                // with one readTag() call per element except the last. The main loop then reads the tag
                // that follows the run.
                int count = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                SeriesData[] oldSeries = this.series;
                int index = oldSeries == null ? 0 : oldSeries.length;
                int total = count + index;
                // Example: with one SeriesData held and a count of 2, total is 3. Slot 0 is
                // copied, slot 1 is read in the loop and slot 2 after it.
                SeriesData[] newSeries = new SeriesData[total];
                if (index != 0) {
                    System.arraycopy(this.series, 0, newSeries, 0, index);
                }
                while (index < total - 1) {
                    newSeries[index] = new SeriesData();
                    input.readMessage(newSeries[index]);
                    input.readTag();
                    index++;
                }
                newSeries[index] = new SeriesData();
                input.readMessage(newSeries[index]);
                this.series = newSeries;
            } else if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, wireTag)) {
                return this;
            }
        }
    }

    /**
     * Must emit exactly what computeSerializedSize counted: the same fields, in the same order,
     * with the same values skipped.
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
        SeriesData[] series = this.series;
        if (series != null && series.length > 0) {
            int i = 0;
            while (true) {
                SeriesData[] current = this.series;
                if (i >= current.length) {
                    break;
                }
                SeriesData seriesData = current[i];
                if (seriesData != null) {
                    output.writeMessage(3, seriesData);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    public ItemList() {
        clear();
    }
}
