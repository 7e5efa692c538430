// Stands for jcodec's org.jcodec.codecs.h264.decode.CAVLCReader (a: readBool, readUE, readNBit).
package h.b.a.a.d;

import org.jcodec.codecs.h264.decode.CAVLCReader;

public final class a {
    public static boolean a(h.b.b.d.a bits, String message) {
        return CAVLCReader.readBool(bits.real, message);
    }

    public static int a(h.b.b.d.a bits) {
        return CAVLCReader.readUE(bits.real);
    }

    public static int a(h.b.b.d.a bits, int n, String message) {
        return CAVLCReader.readNBit(bits.real, n, message);
    }
}
