/*
 * Timing is a protobuf nano message with an optional nested header, two signed 64-bit times, three
 * 64-bit values sent with the unsigned calls (minDelay, maxDelay and stamp), and an int32 kind
 * that readFields accepts only as 0 or 1. readFields overwrites scalar fields on each occurrence
 * and merges the header into an existing instance. A scalar at 0 is neither counted nor written,
 * so a cleared Timing encodes to no bytes.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Timing extends MessageNano {
	public Record header;
	public long startTime;
	public long endTime;
	public long minDelay;
	public long maxDelay;
	public int kind;
	public long stamp;

	public Timing() {
		clear();
	}

	public static Timing parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Timing message = new Timing();
		MessageNano.mergeFrom(message, data);
		return message;
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (header != null)
			size += CodedOutputByteBufferNano.computeMessageSize(1, header);
		// Int64 and UInt64 both write a varint of the raw 64 bits, so a negative startTime takes
		// ten bytes plus the tag.
		if (startTime != 0)
			size += CodedOutputByteBufferNano.computeInt64Size(2, startTime);
		if (endTime != 0)
			size += CodedOutputByteBufferNano.computeInt64Size(3, endTime);
		// minDelay, maxDelay and stamp use the computeUInt64Size/writeUInt64 calls, and startTime and endTime use computeInt64Size/writeInt64. Keep
		// each pair consistent when editing.
		if (minDelay != 0)
			size += CodedOutputByteBufferNano.computeUInt64Size(4, minDelay);
		if (maxDelay != 0)
			size += CodedOutputByteBufferNano.computeUInt64Size(5, maxDelay);
		if (kind != 0)
			size += CodedOutputByteBufferNano.computeInt32Size(6, kind);
		if (stamp != 0)
			size += CodedOutputByteBufferNano.computeUInt64Size(7, stamp);
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return (Timing) readFields(input);
	}

	public Timing readFields(CodedInputByteBufferNano input) throws IOException {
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
			case 16: // position = 2
				startTime = input.readInt64();
				continue;
			case 24: // position = 3
				endTime = input.readInt64();
				continue;
			case 32: // position = 4
				minDelay = input.readUInt64();
				continue;
			case 40: // position = 5
				maxDelay = input.readUInt64();
				continue;
			// Tag 48 is field 6 as a varint. For an input value of 2 the inner default branch runs
			// and kind keeps whatever it held before, which is 0 on a fresh instance.
			case 48: // position = 6
				// only the known values 0 and 1 are kept
				int value = input.readInt32();
				switch (value) {
				case 0:
				case 1:
					kind = value;
					continue;
				default:
					// This continue targets the outer while loop and moves on to the next tag; the
					// value has already been consumed.
					continue;
				}
			case 56: // position = 7
				// Tag 56 is field 7 as a varint: 7 shifted left three bits is 56, plus wire type
				// 0.
				stamp = input.readUInt64();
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
		if (startTime != 0)
			output.writeInt64(2, startTime);
		if (endTime != 0)
			output.writeInt64(3, endTime);
		if (minDelay != 0)
			output.writeUInt64(4, minDelay);
		if (maxDelay != 0)
			output.writeUInt64(5, maxDelay);
		if (kind != 0)
			output.writeInt32(6, kind);
		if (stamp != 0)
			output.writeUInt64(7, stamp);
		super.writeTo(output);
	}

	public Timing clear() {
		header = null;
		startTime = 0;
		endTime = 0;
		minDelay = 0;
		maxDelay = 0;
		kind = 0;
		stamp = 0;
		cachedSize = -1;
		return this;
	}
}
