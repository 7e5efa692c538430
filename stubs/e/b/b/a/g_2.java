// Stands for protobuf-javanano's WireFormatNano: the empty arrays and the two field helpers.
package e.b.b.a;

import com.google.protobuf.nano.WireFormatNano;

public final class g_2 {
    public static final int[] a = WireFormatNano.EMPTY_INT_ARRAY;
    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;
    public static final String[] c = WireFormatNano.EMPTY_STRING_ARRAY;
    public static final byte[] d = WireFormatNano.EMPTY_BYTES;

    /** parseUnknownField */
    public static boolean b(a input, int tag) { return d_2.io(() -> WireFormatNano.parseUnknownField(input.in, tag)); }

    /** getRepeatedFieldArrayLength */
    public static int a(a input, int lastTag) { return d_2.io(() -> WireFormatNano.getRepeatedFieldArrayLength(input.in, lastTag)); }
}
