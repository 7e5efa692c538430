package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.c;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Message with header, body and a repeated Item list on field 3.
 */
public final class Catalog extends e_2 {

	public Record header;
	public Tag body;

	public Item[] items;

	public Catalog() {
		clear();
	}

	public static Catalog parseFrom(byte[] data) {
		Catalog message = new Catalog();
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
		// Only non-null items count, matching the write loop below.
		if (items != null && items.length > 0)
			for (int i = 0; i < items.length; i++) {
				Item element = items[i];

				if (element != null)
					size += b.b(3, element);
			}
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Catalog) readFields(input);
	}

	public Catalog readFields(a input) {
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
				// Reads the run of consecutive tag-26 items. New items are appended after any
				// already parsed, so a split list keeps its earlier entries.
				int arraySize = g_2.a(input, 26);
				int i = items == null ? 0 : items.length;
				Item[] tempArray = new Item[arraySize + i];
				if (i != 0)
					System.arraycopy(items, 0, tempArray, 0, i);
				// Each element before the last consumes the next repeated tag 26. The last one's
				// follower is read by the outer loop.
				for (; i < tempArray.length - 1; i++) {
					tempArray[i] = new Item();
					input.a(tempArray[i]);
					input.n();
				}
				tempArray[i] = new Item();
				input.a(tempArray[i]);
				items = tempArray;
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
		if (items != null && items.length > 0)
			for (int i = 0; i < items.length; i++) {
				Item element = items[i];

				if (element != null)
					output.a(3, element);
			}
		super.a(output);
	}

	public Catalog clear() {
		header = null;
		body = null;
		// Starts from the shared empty array, not null, so readers see length 0.
		items = Item.emptyArray();
		a_4 = -1;
		return this;
	}

	public static final class Item extends e_2 {
		/**
		 * One shared zero-length array, created lazily.
		 */
		private static volatile Item[] EMPTY_ARRAY = null;

		public static Item[] emptyArray() {
			// Double-checked creation under the lock c.b. The field is volatile so the second
			// check sees a completed assignment.
			if (EMPTY_ARRAY == null)
				synchronized (c.b) {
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
		protected int a() {
			int size = super.a();
			// Items with id and count both 0 encode to no bytes.
			if (id != 0)
				size += b.d(1, id);
			if (count != 0)
				size += b.f(2, count);
			return size;
		}

		@Override
		public e_2 a(a input) {
			return (Item) readFields(input);
		}

		public Item readFields(a input) {
			while (true) { // read tag of this proto object
				int tag = input.n();
				switch (tag) {
				case 0: // done
					return this;
				case 8: // position = 1
					id = input.p();
					continue;
				case 16: // position = 2
					count = input.f();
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
			if (id != 0)
				output.b(1, id);
			if (count != 0)
				output.b(2, count);
			super.a(output);
		}

		public Item clear() {
			id = 0;
			count = 0;
			a_4 = -1;
			return this;
		}
	}
}
