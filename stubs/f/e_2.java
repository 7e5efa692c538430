// Stands for okhttp3.Call (g: execute, a: enqueue).
package f;

import java.io.IOException;
import okhttp3.Call;

public final class e_2 {
    final Call real;

    e_2(Call real) {
        this.real = real;
    }

    public a0 g() throws IOException {
        return new a0(real.execute());
    }

    public void a(f_2 callback) {
        real.enqueue(callback);
    }

    public void cancel() {
        real.cancel();
    }
}
