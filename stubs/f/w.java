// Stands for okhttp3.Protocol, which EventListener's callbacks (f.p) hand on.
package f;

import okhttp3.Protocol;

public final class w {
    final Protocol real;

    w(Protocol real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return String.valueOf(real);
    }
}
