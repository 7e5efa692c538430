// Stands for okhttp3.Response (g: body, n: isSuccessful, k: code).
package f;

import java.io.Closeable;
import okhttp3.Response;

public final class a0 implements Closeable {
    final Response real;

    a0(Response real) {
        this.real = real;
    }

    public b0 g() {
        return real.body() == null ? null : new b0(real.body());
    }

    public boolean n() {
        return real.isSuccessful();
    }

    public int k() {
        return real.code();
    }

    @Override
    public void close() {
        real.close();
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
