/*
 * Catalog encodes and decodes a protobuf nano message with an optional nested header (field 1), an
 * optional nested body (field 2) and a repeated list of Item messages (field 3), each Item holding
 * an int64 id and an int32 count. parseFrom builds a cleared instance and feeds the bytes to
 * readFields through MessageNano.mergeFrom. writeTo and computeSerializedSize walk the fields in
 * the same order and skip the same unset values, so the two must be changed together. Reading
 * merges into what the instance already holds instead of replacing it.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

public final class Catalog extends MessageNano {

	public Record header;
	public Tag body;

	/**
	 * Never null after clear(); readFields appends to it, and both writeTo and
	 * computeSerializedSize skip null elements.
	 */
	public Item[] items;

	public Catalog() {
		clear();
	}

	public static Catalog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		Catalog message = new Catalog();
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
		if (items != null && items.length > 0)
			for (int i = 0; i < items.length; i++) {
				Item element = items[i];

				if (element != null)
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
			}
		return size;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return (Catalog) readFields(input);
	}

	public Catalog readFields(CodedInputByteBufferNano input) throws IOException {
		while (true) { // read tag of this proto object
			int tag = input.readTag();
			switch (tag) {
			case 0: // done
				return this;
			// Tag 10 is field 1 with wire type 2 (length-delimited), since a tag is the field
			// number shifted left three bits plus the wire type.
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
			case 26: // position = 3
				// Counts how many field-3 entries follow back to back without consuming them, so a
				// whole run goes into one new array sized to the old length plus that count.
				int arraySize = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
				int i = items == null ? 0 : items.length;
				Item[] tempArray = new Item[arraySize + i];
				if (i != 0)
					System.arraycopy(items, 0, tempArray, 0, i);
				// Each entry but the last is read, and then its following tag, already known to be
				// 26, is consumed; the last entry leaves the next tag for the outer loop. With 2
				// existing items and 3 new ones the array has 5 slots: slots 2 and 3 are read and
				// each consumes a tag, and slot 4 is read alone.
				for (; i < tempArray.length - 1; i++) {
					tempArray[i] = new Item();
					input.readMessage(tempArray[i]);
					input.readTag();
				}
				tempArray[i] = new Item();
				input.readMessage(tempArray[i]);
				items = tempArray;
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
		if (items != null && items.length > 0)
			for (int i = 0; i < items.length; i++) {
				Item element = items[i];

				if (element != null)
					output.writeMessage(3, element);
			}
		super.writeTo(output);
	}

	public Catalog clear() {
		header = null;
		body = null;
		items = Item.emptyArray();
		// -1 marks the cached size as not computed, so it is worked out again after the fields
		// change.
		cachedSize = -1;
		return this;
	}

	public static final class Item extends MessageNano {
		/**
		 * One shared zero-length array for every cleared Catalog; readFields never writes into it
		 * but swaps in a new array.
		 */
		private static volatile Item[] EMPTY_ARRAY = null;

		public static Item[] emptyArray() {
			// Double-checked creation under the lock InternalNano.LAZY_INIT_LOCK. The field is volatile so the second
			// check sees a completed assignment.
			if (EMPTY_ARRAY == null)
				synchronized (InternalNano.LAZY_INIT_LOCK) {
					if (EMPTY_ARRAY == null)
						EMPTY_ARRAY = new Item[0];
				}
			return EMPTY_ARRAY;
		}

		public long id;
		public int count;

		public Item() {
			clear();
		}

		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// Zero is the default for both fields and is neither counted nor written, so an Item
			// with id 0 and count 0 encodes to no bytes.
			if (id != 0)
				size += CodedOutputByteBufferNano.computeInt64Size(1, id);
			if (count != 0)
				size += CodedOutputByteBufferNano.computeInt32Size(2, count);
			return size;
		}

		@Override
		public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
			return (Item) readFields(input);
		}

		public Item readFields(CodedInputByteBufferNano input) throws IOException {
			while (true) { // read tag of this proto object
				int tag = input.readTag();
				switch (tag) {
				case 0: // done
					return this;
				case 8: // position = 1
					id = input.readInt64();
					continue;
				case 16: // position = 2
					count = input.readInt32();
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
			if (id != 0)
				output.writeInt64(1, id);
			if (count != 0)
				output.writeInt32(2, count);
			super.writeTo(output);
		}

		public Item clear() {
			id = 0;
			count = 0;
			cachedSize = -1;
			return this;
		}
	}
}
