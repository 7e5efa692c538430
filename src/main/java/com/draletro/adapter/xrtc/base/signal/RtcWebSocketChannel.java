/*
 * Wraps a java_websocket client in a TLS channel with one listener and a tracked connection state.
 * The constructor builds the inner ChannelClient and injects a pre-made SSL socket whose protocols
 * come from the static block and whose server certificates SystemTrustManager checks against the
 * platform trust store. connect() and disconnect() drive the client, while ChannelClient's
 * callbacks, invoked by the library, update the state and forward open, message, close and error
 * events to the WebSocketListener. send() reads that state and transmits only while Connected.
 */
package com.draletro.adapter.xrtc.base.signal;

import android.os.Build;

import com.draletro.adapter.xrtc.base.l.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RtcWebSocketChannel
{
    /**
     * Protocols enabled on the TLS socket, chosen once per process by the static block below.
     */
    private static String[] protocols = null;

    static {
        // Releases from Jelly Bean onward enable only TLSv1.2; anything older is limited to TLSv1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            protocols = new String[]{"TLSv1.2"};
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            protocols = new String[]{"TLSv1.2"};
        }
        else {
            protocols = new String[]{"TLSv1"};
        }
    }

    private WebSocketClient client;
    private WebSocketListener listener;

    /**
     * Written by connect() and by the library callbacks in ChannelClient; send() reads it to drop
     * messages until the handshake has completed.
     */
    private ConnectionState state = ConnectionState.Disconnect;

    public RtcWebSocketChannel(URI uri) {
        // The client exists before the socket so the unconnected TLS socket can be injected ahead
        // of connect(), making the connection use the restricted protocol list.
        client = new RtcWebSocketChannel.ChannelClient(uri);
        try {
            Socket socket = this.createSocketFactory().createSocket();
            ((SSLSocket)socket).setEnabledProtocols(protocols);
            client.setSocket(socket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        Logger.warn("RTCWebSocketChannel",("RTCWebSocketChannel connect.. " + toString()));
        // State becomes Connecting before the call, so an early open callback's Connected stands.
        this.state = ConnectionState.Connecting;
        // Returns at once; the library opens the connection on its own thread and reports the
        // outcome through ChannelClient's onOpen or onError.
        client.connect();
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public void send(String message) {
        // Messages sent while Connecting or after a close are silently dropped, not queued.
        if (state == ConnectionState.Connected) {
            client.send(message);
        }
    }

    /**
     * Builds a TLS context with no client key managers (the null first argument) and
     * SystemTrustManager as its only trust manager; on either caught exception it prints the trace
     * and returns null.
     */
    public SSLSocketFactory createSocketFactory() {
        try {

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();
            return factory;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void disconnect() {
        Logger.warn("RTCWebSocketChannel",("RTCWebSocketChannel disconnect.. " + toString()));
        // Starts the closing handshake; state becomes Disconnect only when onClose or onError
        // arrives.
        client.close();
    }



    /**
     * Validates server certificates against the platform's trusted certificate store.
     */
    public static class SystemTrustManager implements X509TrustManager {
        /**
         * Looked up once per instance; stays null if the platform offers no X509 trust manager or
         * the lookup throws.
         */
        private final X509TrustManager delegate = findSystemTrustManager();

        private static X509TrustManager findSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // The first X509TrustManager offered is used and any others are ignored.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            return null;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // Without a delegate every server chain is rejected, so the TLS handshake fails
            // instead of proceeding unchecked.
            if (delegate == null) {
                throw new CertificateException("No system trust manager available");
            }
            delegate.checkServerTrusted(certificates, authType);
        }
    }


    private class ChannelClient extends WebSocketClient {
        ChannelClient(URI serverUri) {
            // RFC 6455 draft, no extra HTTP headers and a 20000 ms connect timeout.
            super(serverUri, new Draft_6455(), null, 20000);
        }

        public void onClose(int code, String reason, boolean remote) {
            Logger.warn("RTCWebSocketChannel",
                            ("RTCWebSocketClient onClose: code=" + code + ", reason=" + reason + ", remote: " +
                             remote + " " + RtcWebSocketChannel.this.toString()));
            // State is cleared before notifying, so any send() made from the listener callback is
            // dropped.
            RtcWebSocketChannel.this.state = ConnectionState.Disconnect;

            if (null != listener) {
                listener.onClose();
            }
        }

        public void onOpen(ServerHandshake handshakedata) {
            Logger.warn("RTCWebSocketChannel",
                            ("RTCWebSocketClient onOpen: " + (int) handshakedata.getHttpStatus() + RtcWebSocketChannel.this.toString()));
            // Set before listener.onOpen() so the join message SignalClient sends from that
            // callback passes send()'s Connected check.
            RtcWebSocketChannel.this.state = ConnectionState.Connected;
            if (listener != null) {
                listener.onOpen();
            }
        }

        public void onError(Exception ex) {
            Logger.warn("RTCWebSocketChannel",("RTCWebSocketClient onError: " + ex.getMessage()));
            // Only the exception's message text is forwarded, and it can be null.
            RtcWebSocketChannel.this.state = ConnectionState.Disconnect;
            if (listener != null) {
                listener.onError(ex.getMessage());
            }
        }

        public void onMessage(String message) {
            Logger.debug("RTCWebSocketChannel", ("RTCWebSocketClient onMessage: " + message));
            if (listener != null) {
                listener.onMessage(message);
            } else {
                // Text frames arriving with no listener are logged and discarded.
                Logger.warn("RTCWebSocketChannel","onMessage Listener = NULL");
            }

        }

        /**
         * Callback for binary messages received from the remote host
         *
         * @param bytes The binary message that was received.
         */
        @Override
        public void onMessage(ByteBuffer bytes)
        {
            // Decodes the buffer's backing array with the platform default charset so binary
            // frames reach the same listener.onMessage(String) path as text frames.
            String message = new String(bytes.array());
            Logger.debug("RTCWebSocketChannel", ("RTCWebSocketClient onMessage ByteBuffer : " + message));

            if (null != listener)
            {
                listener.onMessage(message);
            }
        }
    }

    /**
     * Events raised by ChannelClient on the library's threads; SignalClient implements it.
     */
    public interface WebSocketListener {
        void onOpen();

        void onMessage(String message);

        void onClose();

        void onError(String message);
    }
}
