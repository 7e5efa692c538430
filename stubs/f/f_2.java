// Stands for okhttp3.Callback: it is one, and hands the real callbacks on to a(call, response) and a(call, e).
package f;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public interface f_2 extends Callback {
    void a(e_2 call, a0 response);

    void a(e_2 call, IOException e);

    @Override
    default void onResponse(Call call, Response response) {
        a(new e_2(call), new a0(response));
    }

    @Override
    default void onFailure(Call call, IOException e) {
        a(new e_2(call), e);
    }
}
