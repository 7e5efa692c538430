/*
 * Stand-in for the protocol-1 signalling server (WSS, JSON text), which can't be had; part of BackendServer.
 * It plays the game host's side of SignalClient's exchange: a join whose session ids are those the LS
 * launch handed out is answered with the host's offer and its candidate; the client's answer and
 * candidates are kept (BackendServer.received("/signal")). A join for unknown sessions is closed.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

class SignalServer extends WebSocketServer {
    /** The peer name the host speaks under. */
    static final String HOST_PEER = "host";
    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);

    SignalServer(BackendServer backend, SSLContext ssl) {
        super(new InetSocketAddress(BackendServer.HOST, 0));
        this.backend = backend;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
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
        JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
        backend.keep("/signal", new BackendServer.Received("WS", null, message, msg));
        if (!msg.has("join")) {
            return;
        }
        BackendServer.Game game = null;
        for (BackendServer.Game g : backend.games.values()) {
            if (g.aSessionId != null && g.aSessionId.equals(BackendServer.string(msg, "aSessionId"))
                    && g.vSessionId.equals(BackendServer.string(msg, "vSessionId"))
                    && g.cSessionId.equals(BackendServer.string(msg, "cSessionId"))) {
                game = g;
            }
        }
        if (game == null) {
            conn.close(4001, "no session");
            return;
        }
        String uid = BackendServer.string(msg, "uid");
        JsonObject offer = new JsonObject();
        offer.addProperty("type", "offer");
        offer.addProperty("sdp", offer(game));
        conn.send(signal(uid, "offer", offer).toString());
        JsonObject candidate = new JsonObject();
        candidate.addProperty("sdpMid", "0");
        candidate.addProperty("sdpMLineIndex", 0);
        candidate.addProperty("candidate", "candidate:1 1 udp 2122260223 " + BackendServer.HOST + " "
                + (backend.lsPort() + 8) + " typ host");
        conn.send(signal(uid, "candidate", candidate).toString());
    }

    private static JsonObject signal(String uid, String kind, JsonObject value) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("peer", HOST_PEER);
        m.add(kind, value);
        return m;
    }

    /** The host's offer: video, audio and the data channel, the ICE credentials taken from the game's sessions. */
    private static String offer(BackendServer.Game game) {
        String c = "c=IN IP4 " + BackendServer.HOST + "\r\n";
        return "v=0\r\no=- " + game.ugid + " 2 IN IP4 " + BackendServer.HOST + "\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE 0 1 2\r\na=ice-ufrag:" + game.vSessionId + "\r\na=ice-pwd:" + game.cSessionId + game.aSessionId + "\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" + c + "a=mid:0\r\na=sendonly\r\na=rtpmap:96 " + (game.hevc ? "H265" : "H264") + "/90000\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" + c + "a=mid:1\r\na=sendonly\r\na=rtpmap:111 opus/48000/2\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n" + c + "a=mid:2\r\na=sctp-port:5000\r\n";
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
