// Stands for okhttp3.Dispatcher.
package f;

import java.util.concurrent.ExecutorService;
import okhttp3.Dispatcher;

public final class n {
    final Dispatcher real;

    public n(ExecutorService executorService) {
        real = new Dispatcher(executorService);
    }
}
