package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with header, body and a nested Label detail on field 3.
 */
public final class Request extends e_2 {

	public Record header;
	public Tag body;
	public Label detail;

	public Request() {
		clear();
	}

	public static Request parseFrom(byte[] data) {
		Request message = new Request();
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
		if (detail != null)
			size += b.b(3, detail);
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Request) readFields(input);
	}

	public Request readFields(a input) {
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
			case 26: // position = 3
				// existing or new instance to read in
				if (detail == null)
					detail = new Label();
				input.a(detail);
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
		if (detail != null)
			output.a(3, detail);
		super.a(output);
	}

	public Request clear() {
		header = null;
		body = null;
		detail = null;
		a_4 = -1;
		return this;
	}

	/**
	 * Key/value pair of strings. Empty strings are defaults and are not encoded.
	 */
	public static final class Label extends e_2 {
		public String key;
		public String value;

		public Label() {
			clear();
		}

		@Override
		protected int a() {
			int size = super.a();
			// key and value must never be null. clear sets them to "", and equals here would throw
			// on null.
			if (!key.equals(""))
				size += b.b(1, key);
			if (!value.equals(""))
				size += b.b(2, value);
			return size;
		}

		@Override
		public e_2 a(a input) {
			return (Label) readFields(input);
		}

		public Label readFields(a input) {
			while (true) { // read tag of this proto object
				int tag = input.n();
				switch (tag) {
				case 0: // done
					return this;
				case 10: // position = 1
					// A later occurrence overwrites the earlier key.
					key = input.m();
					continue;
				case 18: // position = 2
					value = input.m();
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
			if (!key.equals(""))
				output.a(1, key);
			if (!value.equals(""))
				output.a(2, value);
			super.a(output);
		}

		public Label clear() {
			key = "";
			value = "";
			a_4 = -1;
			return this;
		}
	}
}
