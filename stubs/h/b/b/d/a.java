// Stands for jcodec's org.jcodec.common.io.BitReader (a: createBitReader, b: skip).
package h.b.b.d;

import java.nio.ByteBuffer;
import org.jcodec.common.io.BitReader;

public final class a {
    public final BitReader real;

    private a(BitReader real) {
        this.real = real;
    }

    public static a a(ByteBuffer buffer) {
        return new a(BitReader.createBitReader(buffer));
    }

    public int b(int bits) {
        return real.skip(bits);
    }
}
