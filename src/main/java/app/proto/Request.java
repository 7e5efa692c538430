/*
 * Request is a protobuf nano message with three optional nested messages: header (field 1), body
 * (field 2) and detail (field 3). Detail has the type Label, a nested class holding two strings,
 * key and value. Parsing merges each nested message into an existing instance when there is one,
 * so two detail fields in one input combine field by field, with later values winning. Size and
 * write both skip null messages, and Label skips empty strings the same way.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Request extends MessageNano {

	public Record header;
	public Tag body;
	public Label detail;

	public Request() {
		clear();
	}

	public static Request parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Request message = new Request();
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
		if (detail != null)
			size += CodedOutputByteBufferNano.computeMessageSize(3, detail);
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return (Request) readFields(input);
	}

	public Request readFields(CodedInputByteBufferNano input) throws IOException {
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
			// Tag 26 is field 3 with wire type 2: 3 shifted left three bits is 24, plus 2.
			case 26: // position = 3
				// existing or new instance to read in
				if (detail == null)
					detail = new Label();
				input.readMessage(detail);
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
		if (detail != null)
			output.writeMessage(3, detail);
		super.writeTo(output);
	}

	public Request clear() {
		header = null;
		body = null;
		detail = null;
		cachedSize = -1;
		return this;
	}

	public static final class Label extends MessageNano {
		/**
		 * Both strings start out empty from clear(), and only a non-empty one is counted and
		 * written.
		 */
		public String key;
		public String value;

		public Label() {
			clear();
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// computeStringSize counts the UTF-8 length, so a key of three ASCII characters adds
			// one tag byte, one length byte and three data bytes.
			if (!key.equals(""))
				size += CodedOutputByteBufferNano.computeStringSize(1, key);
			if (!value.equals(""))
				size += CodedOutputByteBufferNano.computeStringSize(2, value);
			return size;
		}

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
			return (Label) readFields(input);
		}

		public Label readFields(CodedInputByteBufferNano input) throws IOException {
			while (true) { // read tag of this proto object
				int tag = input.readTag();
				switch (tag) {
				case 0: // done
					return this;
				case 10: // position = 1
					key = input.readString();
					continue;
				case 18: // position = 2
					// readString replaces the value, so a repeated field 2 keeps only its last
					// occurrence.
					value = input.readString();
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
			if (!key.equals(""))
				output.writeString(1, key);
			if (!value.equals(""))
				output.writeString(2, value);
			super.writeTo(output);
		}

		public Label clear() {
			// Resetting to empty strings rather than null lets the equals checks in the size and
			// write methods run on a cleared Label.
			key = "";
			value = "";
			cachedSize = -1;
			return this;
		}
	}
}
