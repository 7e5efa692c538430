// Stands for Java-WebSocket's org.java_websocket.client.WebSocketClient: it is one, handing calls and callbacks on both ways.
package h.a.d;

import h.a.f.b;
import h.a.k.h_2;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public abstract class a extends WebSocketClient {
    public a(URI serverUri, b draft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, draft, httpHeaders, connectTimeout);
    }

    /** onOpen */
    public abstract void a(h_2 handshakedata);

    /** onMessage(String) */
    public abstract void a(String message);

    /** onMessage(ByteBuffer) */
    public void a(ByteBuffer bytes) {
    }

    /** onClose */
    public abstract void a(int code, String reason, boolean remote);

    /** onError */
    public abstract void a(Exception ex);

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        a(new h_2(handshakedata));
    }

    @Override
    public void onMessage(String message) {
        a(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        a(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        a(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        a(ex);
    }

    /** send(byte[]) */
    public void a(byte[] data) {
        send(data);
    }

    /** send(String) */
    public void b(String text) {
        send(text);
    }

    /** setSocket */
    public void a(Socket socket) {
        setSocket(socket);
    }

    /** close */
    public void f() {
        close();
    }

    /** connect */
    public void h() {
        connect();
    }

    /** connectBlocking */
    public boolean i() throws InterruptedException {
        return connectBlocking();
    }

    /** reconnectBlocking */
    public boolean n() throws InterruptedException {
        return reconnectBlocking();
    }

    /** getReadyState */
    public h.a.b.a j() {
        return h.a.b.a.valueOf(getReadyState().name());
    }

    /** isOpen */
    public boolean m() {
        return isOpen();
    }
}
