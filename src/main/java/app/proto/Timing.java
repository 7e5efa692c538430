package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;

/**
 * Timing record. Fields 2 and 3 and fields 4, 5 and 7 are sized and written through different
 * encoder calls, so their wire forms differ.
 */
public final class Timing extends e_2 {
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

	public static Timing parseFrom(byte[] data) {
		Timing message = new Timing();
		e_2.a(message, data);
		return message;
	}

	@Override
	protected int a() {
		int size = super.a();
		if (header != null)
			size += b.b(1, header);
		if (startTime != 0)
			size += b.d(2, startTime);
		if (endTime != 0)
			size += b.d(3, endTime);
		// minDelay, maxDelay and stamp use the c/a calls, and startTime and endTime use d/b. Keep
		// each pair consistent when editing.
		if (minDelay != 0)
			size += b.c(4, minDelay);
		if (maxDelay != 0)
			size += b.c(5, maxDelay);
		if (kind != 0)
			size += b.f(6, kind);
		if (stamp != 0)
			size += b.c(7, stamp);
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Timing) readFields(input);
	}

	public Timing readFields(a input) {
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
			case 16: // position = 2
				startTime = input.p();
				continue;
			case 24: // position = 3
				endTime = input.p();
				continue;
			case 32: // position = 4
				minDelay = input.g();
				continue;
			case 40: // position = 5
				maxDelay = input.g();
				continue;
			case 48: // position = 6
				// only the known values 0 and 1 are kept
				int value = input.f();
				switch (value) {
				case 0:
				case 1:
					kind = value;
					continue;
				default:
					continue;
				}
			case 56: // position = 7
				stamp = input.g();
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
		if (startTime != 0)
			output.b(2, startTime);
		if (endTime != 0)
			output.b(3, endTime);
		if (minDelay != 0)
			output.a(4, minDelay);
		if (maxDelay != 0)
			output.a(5, maxDelay);
		// kind 0 is the default and is never written.
		if (kind != 0)
			output.b(6, kind);
		if (stamp != 0)
			output.a(7, stamp);
		super.a(output);
	}

	public Timing clear() {
		header = null;
		startTime = 0;
		endTime = 0;
		minDelay = 0;
		maxDelay = 0;
		kind = 0;
		stamp = 0;
		a_4 = -1;
		return this;
	}
}
