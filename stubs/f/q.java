// Stands for okhttp3.Handshake, which EventListener's callbacks (f.p) hand on.
package f;

import okhttp3.Handshake;

public final class q {
    final Handshake real;

    q(Handshake real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return String.valueOf(real);
    }
}
