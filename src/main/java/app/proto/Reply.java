/*
 * Reply is a protobuf nano message with a nested header as field 1 and a nested body as field 2.
 * parseFrom builds a cleared instance, then MessageNano.mergeFrom runs readFields over the bytes
 * and reports malformed input through InvalidProtocolBufferNanoException.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Reply extends MessageNano {

	public Record header;
	public Tag body;

	public Reply() {
		clear();
	}

	public static Reply parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Reply message = new Reply();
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
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		// The cast applies to the Reply returned by readFields, so callers of the MessageNano
		// signature get this same object back.
		return (Reply) readFields(input);
	}

	public Reply readFields(CodedInputByteBufferNano input) throws IOException {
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
			// Tag 18 is field 2 with wire type 2: 2 shifted left three bits is 16, plus 2.
			case 18: // position = 2
				// existing or new instance to read in
				if (body == null)
					body = new Tag();
				input.readMessage(body);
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
		super.writeTo(output);
	}

	public Reply clear() {
		// Clearing drops the nested messages rather than clearing them, so a later parse builds
		// new ones.
		header = null;
		body = null;
		cachedSize = -1;
		return this;
	}
}
