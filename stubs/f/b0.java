// Stands for okhttp3.ResponseBody (l: string), which the scrambled callers reach through a0.g().
package f;

import java.io.IOException;
import okhttp3.ResponseBody;

public final class b0 {
    private final ResponseBody real;

    b0(ResponseBody real) {
        this.real = real;
    }

    public String l() throws IOException {
        return real.string();
    }
}
