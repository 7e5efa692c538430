// Stands for protobuf-javanano's InvalidProtocolBufferNanoException, unchecked here because the scrambled messages declare no throws.
package e.b.b.a;

import java.io.IOException;

public class d_2 extends RuntimeException {
    d_2(IOException cause) {
        super(cause.getMessage(), cause);
    }

    interface Io<T> {
        T call() throws IOException;
    }

    /** Runs one call of the real library, turning its IOException into d_2. */
    static <T> T io(Io<T> body) {
        try {
            return body.call();
        } catch (IOException e) {
            throw new d_2(e);
        }
    }
}
