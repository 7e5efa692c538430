// Stands for Java-WebSocket's org.java_websocket.handshake.ServerHandshake (b: getHttpStatus).
package h.a.k;

import org.java_websocket.handshake.ServerHandshake;

public final class h_2 {
    private final ServerHandshake real;

    public h_2(ServerHandshake real) {
        this.real = real;
    }

    public short b() {
        return real.getHttpStatus();
    }
}
