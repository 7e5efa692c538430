package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with fields 1 and 2 nested, fields 3 and 4 varint ints, and field 5 repeated. Zero, null
 * and empty values are neither sized nor written.
 */
public final class Envelope extends e_2 {
	public Record header;
	public Tag body;
	public int level;

	public int mode;

	public Document[] records;

	public Envelope() {
		clear();
	}

	public static Envelope parseFrom(byte[] data) {
		Envelope message = new Envelope();
		e_2.a(message, data);
		return message;
	}

	@Override
	protected int a() {
		int size = super.a();
		if (header != null)
			size += b.b(1, header);
		if (body != null)
			size += b.b(2, body);
		if (level != 0)
			size += b.f(3, level);
		if (mode != 0)
			size += b.f(4, mode);
		// Null entries in records are skipped here and on write, so sizes and output agree.
		if (records != null && records.length > 0)
			for (int i = 0; i < records.length; i++) {
				Document element = records[i];

				if (element != null)
					size += b.b(5, element);
			}
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Envelope) readFields(input);
	}

	public Envelope readFields(a input) {
		while (true) { // read tag of this proto object
			int tag = input.n();
			switch (tag) {
			case 0: // done
				return this;
			case 10: // position = 1
				// existing or new instance to read in
				if (header == null)
					header = new Record();
				input.a(header);
				continue;
			case 18: // position = 2
				// existing or new instance to read in
				if (body == null)
					body = new Tag();
				input.a(body);
				continue;
			case 24: // position = 3
				level = input.f();
				continue;
			case 32: // position = 4
				mode = input.f();
				continue;
			case 42: // position = 5
				// Counts how many consecutive field-5 entries follow. For example, 2 existing
				// records plus 3 read gives length 5, filling indices 2 to 4.
				int arraySize = g_2.a(input, 42);
				int i = records == null ? 0 : records.length;
				Document[] tempArray = new Document[arraySize + i];
				if (i != 0)
					System.arraycopy(records, 0, tempArray, 0, i);
				// Every element but the last consumes the following tag, which repeats field 5.
				// The last leaves the next tag for the outer loop.
				for (; i < tempArray.length - 1; i++) {
					tempArray[i] = new Document();
					input.a(tempArray[i]);
					input.n();
				}
				tempArray[i] = new Document();
				input.a(tempArray[i]);
				records = tempArray;
				continue;
			default:
				// skip any other field; stop when it cannot be skipped
				if (g_2.b(input, tag))
					continue;
				return this;
			}
		}
	}

	@Override
	public void a(b output) throws b.a {
		if (header != null)
			output.a(1, header);
		if (body != null)
			output.a(2, body);
		if (level != 0)
			output.b(3, level);
		if (mode != 0)
			output.b(4, mode);
		if (records != null && records.length > 0)
			for (int i = 0; i < records.length; i++) {
				Document element = records[i];

				if (element != null)
					output.a(5, element);
			}
		// Base output is written last, after all known fields.
		super.a(output);
	}

	public Envelope clear() {
		header = null;
		body = null;
		level = 0;
		mode = 0;
		records = Document.getInstances();
		a_4 = -1;
		return this;
	}
}
