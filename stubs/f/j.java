// Stands for okhttp3.ConnectionPool.
package f;

import java.util.concurrent.TimeUnit;
import okhttp3.ConnectionPool;

public final class j {
    final ConnectionPool real;

    public j(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        real = new ConnectionPool(maxIdleConnections, keepAliveDuration, timeUnit);
    }
}
