package app.proto;

import e.b.b.a.a;
import e.b.b.a.b;
import e.b.b.a.e_2;
import e.b.b.a.g_2;
import java.util.Arrays;

/**
 * Field 1 is sequence and field 2 is version, the reverse of declaration order. Tags 13 and 21 use
 * the 32-bit fixed wire type.
 */
public final class Checksum extends e_2 {
	public int version;
	public int sequence;
	public byte[] payload;

	public Checksum() {
		clear();
	}

	public static Checksum parseFrom(byte[] data) {
		Checksum message = new Checksum();
		e_2.a(message, data);
		return message;
	}

	@Override
	protected int a() {
		int size = super.a();
		if (sequence != 0)
			size += b.e(1, sequence);
		if (version != 0)
			size += b.e(2, version);
		// A payload equal to g_2.d is treated as the default and omitted.
		if (!Arrays.equals(payload, g_2.d))
			size += b.b(3, payload);
		return size;
	}

	@Override
	public e_2 a(a input) {
		return (Checksum) readFields(input);
	}

	public Checksum readFields(a input) {
		while (true) { // read tag of this proto object
			int tag = input.n();
			switch (tag) {
			case 0: // done
				return this;
			case 13: // position = 1
				sequence = input.e();
				continue;
			case 21: // position = 2
				version = input.e();
				continue;
			case 26: // position = 3
				// A later field 3 replaces the payload rather than appending to it.
				payload = input.d();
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
		if (sequence != 0)
			output.a(1, sequence);
		if (version != 0)
			output.a(2, version);
		if (!Arrays.equals(payload, g_2.d))
			output.a(3, payload);
		super.a(output);
	}

	public Checksum clear() {
		version = 0;
		sequence = 0;
		// clear resets the payload to g_2.d, so the comparison above skips it.
		payload = g_2.d;
		a_4 = -1;
		return this;
	}
}
