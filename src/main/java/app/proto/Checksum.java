/*
 * Checksum carries two fixed-width 32-bit integers and a byte payload as a protobuf nano message,
 * with sequence as field 1, version as field 2 and payload as field 3. A field left at its default
 * is neither counted by computeSerializedSize nor written by writeTo, and readFields overwrites
 * each field it finds.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;
import java.util.Arrays;

public final class Checksum extends MessageNano {
	public int version;
	public int sequence;
	public byte[] payload;

	public Checksum() {
		clear();
	}

	public static Checksum parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Checksum message = new Checksum();
		MessageNano.mergeFrom(message, data);
		return message;
	}

	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (sequence != 0)
			size += CodedOutputByteBufferNano.computeFixed32Size(1, sequence);
		if (version != 0)
			size += CodedOutputByteBufferNano.computeFixed32Size(2, version);
		// A payload equal to WireFormatNano.EMPTY_BYTES is treated as the default and omitted.
		if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES))
			size += CodedOutputByteBufferNano.computeBytesSize(3, payload);
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return (Checksum) readFields(input);
	}

	public Checksum readFields(CodedInputByteBufferNano input) throws IOException {
		while (true) { // read tag of this proto object
			int tag = input.readTag();
			switch (tag) {
			case 0: // done
				return this;
			// Tag 13 is field 1 with wire type 5 (32-bit), and tag 21 below is field 2 with the
			// same wire type.
			case 13: // position = 1
				sequence = input.readFixed32();
				continue;
			case 21: // position = 2
				version = input.readFixed32();
				continue;
			case 26: // position = 3
				// A later payload field replaces an earlier one rather than being joined to it.
				payload = input.readBytes();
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
		if (sequence != 0)
			output.writeFixed32(1, sequence);
		if (version != 0)
			output.writeFixed32(2, version);
		if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES))
			output.writeBytes(3, payload);
		super.writeTo(output);
	}

	public Checksum clear() {
		version = 0;
		sequence = 0;
		// clear resets the payload to WireFormatNano.EMPTY_BYTES, so the comparison above skips it.
		payload = WireFormatNano.EMPTY_BYTES;
		cachedSize = -1;
		return this;
	}
}
