/*
 * Stand-in for the game's control-link server (ACC WebSocket, binary Checksum frames), which can't be had;
 * part of BackendServer.
 */
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

class ControlLink extends WebSocketServer {
    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);

    ControlLink(BackendServer backend) {
        super(new InetSocketAddress(BackendServer.HOST, 0));
        this.backend = backend;
        setReuseAddr(true);
    }

    void awaitStart() throws InterruptedException {
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
