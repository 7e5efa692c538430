// Stands for okhttp3.Connection, which EventListener's callbacks (f.p) hand on.
package f;

import okhttp3.Connection;

public final class i {
    final Connection real;

    i(Connection real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return String.valueOf(real);
    }
}
