package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with nested header (field 1) and body (field 2). Null fields are omitted from size and
 * output.
 */
public final class Reply extends e_2 {

	public Record header;
	public Tag body;

	public Reply() {
		clear();
	}

	public static Reply parseFrom(byte[] data) {
		Reply message = new Reply();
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
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Reply) readFields(input);
	}

	public Reply readFields(a input) {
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
		super.a(output);
	}

	public Reply clear() {
		header = null;
		body = null;
		a_4 = -1;
		return this;
	}
}
