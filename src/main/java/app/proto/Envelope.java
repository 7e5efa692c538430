/*
 * Envelope is a protobuf nano message holding an optional header and body, two int32 values level
 * and mode, and a repeated list of Document messages in field 5. parseFrom starts from a cleared
 * instance and hands the bytes to readFields, which merges the nested header and body into
 * existing instances and appends new records to the current array. writeTo emits fields in
 * ascending number and skips the same defaults that computeSerializedSize skips.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Envelope extends MessageNano {
	public Record header;
	public Tag body;
	public int level;

	public int mode;

	public Document[] records;

	public Envelope() {
		clear();
	}

	public static Envelope parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Envelope message = new Envelope();
		MessageNano.mergeFrom(message, data);
		return message;
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (header != null)
			size += CodedOutputByteBufferNano.computeMessageSize(1, header);
		if (body != null)
			size += CodedOutputByteBufferNano.computeMessageSize(2, body);
		// A negative int32 is sign-extended to 64 bits on the wire, so a negative level or mode
		// costs ten bytes plus the tag.
		if (level != 0)
			size += CodedOutputByteBufferNano.computeInt32Size(3, level);
		if (mode != 0)
			size += CodedOutputByteBufferNano.computeInt32Size(4, mode);
		if (records != null && records.length > 0)
			for (int i = 0; i < records.length; i++) {
				Document element = records[i];

				if (element != null)
					size += CodedOutputByteBufferNano.computeMessageSize(5, element);
			}
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return (Envelope) readFields(input);
	}

	public Envelope readFields(CodedInputByteBufferNano input) throws IOException {
		while (true) { // read tag of this proto object
			int tag = input.readTag();
			switch (tag) {
			case 0: // done
				return this;
			case 10: // position = 1
				// existing or new instance to read in
				if (header == null)
					header = new Record();
				input.readMessage(header);
				continue;
			case 18: // position = 2
				// existing or new instance to read in
				if (body == null)
					body = new Tag();
				input.readMessage(body);
				continue;
			case 24: // position = 3
				level = input.readInt32();
				continue;
			case 32: // position = 4
				mode = input.readInt32();
				continue;
			case 42: // position = 5
				// Tag 42 is field 5 with wire type 2; the library counts the run of consecutive
				// tag-42 entries so the array grows once per run.
				int arraySize = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
				// A null records array is treated as empty, so the copy is skipped and filling
				// starts at index 0.
				int i = records == null ? 0 : records.length;
				Document[] tempArray = new Document[arraySize + i];
				if (i != 0)
					System.arraycopy(records, 0, tempArray, 0, i);
				// The last entry of the run is read outside the loop so that its trailing tag is
				// left for the outer readTag.
				for (; i < tempArray.length - 1; i++) {
					tempArray[i] = new Document();
					input.readMessage(tempArray[i]);
					input.readTag();
				}
				tempArray[i] = new Document();
				input.readMessage(tempArray[i]);
				records = tempArray;
				continue;
			default:
				// skip any other field; stop when it cannot be skipped
				if (WireFormatNano.parseUnknownField(input, tag))
					continue;
				return this;
			}
		}
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (header != null)
			output.writeMessage(1, header);
		if (body != null)
			output.writeMessage(2, body);
		if (level != 0)
			output.writeInt32(3, level);
		if (mode != 0)
			output.writeInt32(4, mode);
		if (records != null && records.length > 0)
			for (int i = 0; i < records.length; i++) {
				Document element = records[i];

				if (element != null)
					output.writeMessage(5, element);
			}
		super.writeTo(output);
	}

	public Envelope clear() {
		header = null;
		body = null;
		level = 0;
		mode = 0;
		records = Document.getInstances();
		cachedSize = -1;
		return this;
	}
}
