/*
 * Runs one WebSocket connection for the ACC logic type and passes its events to a
 * ConnectionListener on the main thread. connect either resolves the host on a background thread
 * first or goes straight to connectSocket. connectSocket builds the client and hands it to
 * connectBlocking, which starts a "reconnect" thread for the blocking connect and arms a timeout.
 * The end of that thread, the timeout and the client's error callback lead to onConnected or
 * onConnectFailed, which move state under the static lock. The released flag and the static
 * connectionSeq make callbacks from a released or replaced client return without effect. send
 * queues the write on the network executor and writes only while state is CONNECTED.
 */
package net.melroro;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;
import app.dns.DnsService;
import app.net.AppExecutors;
import net.renvatec.NetConfig;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection extends BaseConnection {
    /**
     * This lock is static, so one monitor guards state for every instance. send, connectBlocking,
     * onConnectFailed, onConnected and the client's message and close callbacks take it around
     * their state checks.
     */
    public static final Object lock = new Object();
    /**
     * This thread runs the current blocking connect. closeConnection interrupts it, and the thread
     * clears it in its finally block. Because it is static, all instances share it.
     */
    static Thread reconnectThread;
    /**
     * This number is incremented for each new client. Each client captures its own value, so
     * callbacks from an older client see a mismatch and return.
     */
    static int connectionSeq;

    /**
     * State goes from IDLE to CONNECTING in connectBlocking. It then becomes CONNECTED in
     * onConnected, or CLOSED in onConnectFailed or onClose. closeConnection sets it back to IDLE.
     */
    private NetConfig.ConnState state = NetConfig.ConnState.IDLE;
    String url = "";
    /**
     * The client is null until connectSocket builds one and again after closeConnection. While it
     * is non-null, later connectSocket calls reuse it instead of creating a new one.
     */
    private WebSocketClient socketClient;

    public WebSocketConnection() {
        super(NetConfig.LogicType.ACC);
    }

    @Override
    public synchronized void send(final Object data) {

        // The call returns at once. Whether the data goes out is decided when the task runs, by
        // the state at that moment.
        AppExecutors.getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (WebSocketConnection.lock) {

                    if (data == null) {
                        AppLogger.writeLog(6, getLogTag(), "API-> send fail, data is null");
                        return;
                    }

                    if (socketClient == null) {
                        AppLogger.writeLog(6, getLogTag(), "API-> send fail, socket is null");
                        return;
                    }

                    if (state != NetConfig.ConnState.CONNECTED) {
                        AppLogger.writeLog(9, getLogTag(), "API-> send fail, socket is not open, state: " + state);
                        return;
                    }

                    // Callers must pass a byte[]. The cast sits outside the try, so any other type
                    // throws out of the task instead of being logged.
                    byte[] bytes = (byte[]) data;
                    try {
                        socketClient.send(bytes);

                        AppLogger.writeLog(3, getLogTag(), "API-> send success, length:" + bytes.length);
                    } catch (Exception e) {
                        AppLogger.writeLog(6, getLogTag(), "send Exception， " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Only an attempt that is still CONNECTING moves to CLOSED and reports onError. The connect
     * thread, the timeout and the client's onError can all reach this for one attempt, and only
     * the first one reports.
     */
    void onConnectFailed(final String error) {
        AppLogger.writeLog(6, getLogTag(), "connect error:" + error);
        synchronized (lock) {
            if (released) return;
            if (state != NetConfig.ConnState.CONNECTING) return;
            state = NetConfig.ConnState.CLOSED;
        }
        // The listener runs on the main thread. released is checked again there because release
        // may run between the post and the callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    @Override
    public synchronized boolean connect() {
        super.connect();

        // This forgets any earlier connect thread without interrupting it. An old thread that
        // later finishes compares its client with socketClient before reporting.
        reconnectThread = null;
        //Whether you need to query the address first
        if (TextUtils.isEmpty(DataCenter.getInstance().getCoreData().getServerIp()) && !DataCenter.getInstance().getCoreData().isAddressParseFailed()) {
            // Resolving happens only when no server IP is stored and no earlier resolve has
            // failed. It runs on its own thread and calls connectSocket itself.
            resolveAddressAndConnect();
        } else {
            connectSocket();
        }
        // This always returns true. The real outcome arrives later through the listener.
        return true;
    }

    @Override
    public synchronized boolean reconnect() {
        // Tearing down the client first makes connectSocket build a new one, with a fresh sequence
        // number and the current URL.
        closeConnection();
        // This is false only when the URL cannot be parsed as a URI.
        return connectSocket();
    }

    /**
     * Connection URL with the terminal information
     */
    @Override
    public String getUrl() {
        // The token is appended straight after the base URL, so the base must already end with the
        // query key for it. Device type and ANDROID_ID follow as further query values.
        String secondProduct = AppConfig.getInstance().getSocketBaseUrl();
        String url = secondProduct + DataCenter.getInstance().getAppData().token + "&dev_type=" +
                DataCenter.getInstance().getAppData().getDevType() + "&dev_id=";
        url += android.provider.Settings.Secure.getString(DataCenter.getInstance().getAppData().context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return url;
    }

    /**
     * Current status
     */
    @Override
    public NetConfig.ConnState getState() {
        return state;
    }

    /**
     * With no client this returns early, so the reconnect thread, the timer and the state are left
     * untouched.
     */
    void closeConnection() {
        if (socketClient == null) {
            return;
        }
        AppLogger.writeLog(5, getLogTag(), "API-> clear connection");
        if (socketClient != null) {
            // Nulling the client before state becomes IDLE makes the connect thread's finally
            // block and the timeout callback see a different socketClient, so they skip reporting.
            socketClient.close();
            socketClient = null;
        }
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }

        // The pending connect timeout is cancelled so it cannot fire for a connection that no
        // longer exists.
        TimeoutManager.getInstance().removeTimer(NetConfig.connectTimeoutId);
        state = NetConfig.ConnState.IDLE;
    }

    /**
     * doConnectBlocking
     */

    boolean connectBlocking() {
        final WebSocketClient client;
        synchronized (lock) {
            // This refuses when there is no client or an attempt is already CONNECTING. Otherwise
            // it claims the attempt by setting CONNECTING under the lock, so two callers cannot
            // both start one.
            if (socketClient == null) {

                AppLogger.writeLog(6, getLogTag(), "API-> doConnectBlocking fail,mWebSocketClient=null");
                return false;
            } else if (state == NetConfig.ConnState.CONNECTING) {

                AppLogger.writeLog(6, getLogTag(), "API-> doConnectBlocking fail,m_status:" + state);
                return false;
            }
            // The client is captured here so the thread and the timeout can later compare it with
            // socketClient and ignore a client replaced in the meantime.
            client = socketClient;
            state = NetConfig.ConnState.CONNECTING;

        }
        reconnectThread = new Thread("reconnect") {
            @Override
            public void run() {
                if (released) return;
                if (client == null) {
                    return;
                }

                if (listener != null) {
                    // onReconnecting is called on this background thread, not posted to the main
                    // thread like the other callbacks.
                    listener.onReconnecting();
                }

                try {
                    ReadyState status = client.getReadyState();
                    // A fresh client uses connectBlocking. A client that has connected or closed
                    // before goes through reconnectBlocking instead, because the library does not
                    // reconnect with connect.
                    if (status == ReadyState.NOT_YET_CONNECTED) {
                        AppLogger.writeLog(9, getLogTag(), "connect start");
                        client.connectBlocking();
                    } else {
                        AppLogger.writeLog(9, getLogTag(), "reconnect start");
                        client.reconnectBlocking();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.writeLog(6, getLogTag(), "connect Exception， " + e.toString());
                } finally {
                    // The finally block decides the result even after an exception or interrupt.
                    // It judges by client.isOpen() rather than by the blocking call's return
                    // value.
                    reconnectThread = null;
                    if (released) return;
                    if (socketClient != client) return;
                    // Cancelling the timer here keeps the timeout from reporting after the thread
                    // has already decided the result.
                    TimeoutManager.getInstance().removeTimer(NetConfig.connectTimeoutId);
                    if (client.isOpen()) {
                        onConnected();
                    } else {
                        onConnectFailed("connect fail, curStatus:" + state);
                    }
                }
            }
        };
        reconnectThread.start();


        // Any earlier timer is removed first, so only one connect timeout keyed by
        // connectTimeoutId is pending. Its delay is heartbeatIntervalMs.
        TimeoutManager.getInstance().removeTimer(NetConfig.connectTimeoutId);
        TimeoutManager.getInstance().addTimer(NetConfig.connectTimeoutId, NetConfig.heartbeatIntervalMs, new TimeoutCallback() {

            @Override
            public void onTimeout(String id, long elapsedMs) {
                // A timeout fails the attempt only if this client is still current.
                // onConnectFailed also ignores it unless state is still CONNECTING, so a
                // connection that has already opened stays open.
                if (released || client == null || client != socketClient) {
                    AppLogger.writeLog(6, getLogTag(), "connect timeout, but it's another one, cur status:" + state);
                    return;
                }
                onConnectFailed("connect timeout, cur status:" + state);
            }
        });
        return true;
    }


    /**
     * This sets CONNECTED without checking the previous state, then notifies the listener on the
     * main thread.
     */
    void onConnected() {

        if (released) return;

        AppLogger.writeLog(9, getLogTag(), "connect successful,curStatus:" + state);
        synchronized (lock) {
            state = NetConfig.ConnState.CONNECTED;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                if (listener != null) {
                    listener.onConnected();
                }
            }
        });

    }

    /**
     * Creates the socket client if needed and starts connecting to the server
     */
    public boolean connectSocket() {
        // The URL is rebuilt and logged on every call, but an existing client keeps the URI it was
        // created with.
        url = getUrl();
        AppLogger.writeLog(8, getLogTag(), "connect, URL:" + url + ",curStatus:" + state);
        try {
            if (socketClient == null) {

                // Each new client takes the next sequence number, and its callbacks compare this
                // captured seq with the current connectionSeq.
                final int seq = ++connectionSeq;

                // heartbeatIntervalMs is passed as the library's connect timeout, and no extra
                // headers are sent.
                socketClient = new WebSocketClient(new URI(url), new Draft_6455(), null, NetConfig.heartbeatIntervalMs) {

                    @Override
                    public void onMessage(ByteBuffer message) {
                        if (released) return;
                        // callbacks of an older client are ignored
                        if (seq != connectionSeq) {
                            AppLogger.writeLog(5, getLogTag(), "CB-> onMessage(),received last websocket message");
                            return;
                        }
                        AppLogger.writeLog(3, getLogTag(), "CB-> onMessage(),curStatus:" + state);
                        // Messages that arrive while state is not CONNECTED are dropped.
                        synchronized (lock) {
                            if (WebSocketConnection.this.state != NetConfig.ConnState.CONNECTED) {
                                return;
                            }
                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (released) return;

                                if (listener != null) {
                                    // The listener gets the buffer's backing array as a byte[].
                                    // This relies on the buffer having an accessible array.
                                    listener.onMessage(message.array());
                                }
                            }
                        });

                    }

                    @Override
                    public void onOpen(ServerHandshake handshakedata) {

                    }


                    @Override
                    public void onMessage(String message) {

                    }

                    @Override
                    public void onClose(final int code, final String reason, final boolean remote) {
                        if (released) return;
                        if (seq != connectionSeq) {
                            AppLogger.writeLog(5, getLogTag(), "CB-> onClose()" + ",received last websocket message" + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote));
                            return;
                        }

                        synchronized (lock) {
                            // Only a CONNECTED connection turns into CLOSED and reports onClosed.
                            // A close during connecting is left to the connect thread's finally
                            // block, which reports it as a failure.
                            if (WebSocketConnection.this.state != NetConfig.ConnState.CONNECTED) {
                                return;
                            }
                            AppLogger.writeLog(9, getLogTag(), "onClose,curStatus:" + state + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote));
                            state = NetConfig.ConnState.CLOSED;

                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (released) return;

                                if (listener != null) {
                                    listener.onClosed(code, reason, remote);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception ex) {
                        if (released) return;
                        if (seq != connectionSeq) {
                            AppLogger.writeLog(5, getLogTag(), "CB-> onError()" + ",received last websocket message:" + ex.getMessage());
                            return;
                        }
                        ex.printStackTrace();
                        // Errors go through onConnectFailed, which reports only while CONNECTING.
                        // An error on an open connection therefore changes nothing here.
                        onConnectFailed("onError, curStatus:" + state + ",exception:" + ex.getMessage());
                    }
                };


            }
            // This runs even when the client already existed. connectBlocking then refuses if an
            // attempt is in progress.
            connectBlocking();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed URL returns false and never starts a connection, and the listener is not
            // told.
            return false;
        }

        return true;
    }

    public void resolveAddressAndConnect() {
        // The host is resolved on a separate thread. The results are stored in the core data, and
        // then connectSocket runs on that thread.
        Thread resolverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_ADDRESS_PARSE_START, AppConfig.getInstance().getHost());

                DnsService dnsService = DnsService.getInstance(DataCenter.getInstance().getAppData().context);

                // This is a blocking lookup given 4000, which is why it runs off the caller's
                // thread.
                String[] addresses = dnsService.resolve(AppConfig.getInstance().getHost(), 4000);
                if (released) return;
                boolean hasIpv4 = false;
                // An empty result records the failure, so later connect calls skip resolving and
                // go straight to connectSocket.
                if (addresses == null || addresses.length == 0) {
                    long ts = System.currentTimeMillis() - startTime;
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_ADDRESS_PARSE_FAILED, String.format("spend tims:%dms", (int) ts));
                    DataCenter.getInstance().getCoreData().setAddressParseFailed(true);
                } else {

                    for (int i = 0; i < addresses.length; ++i) {
                        if (TextUtils.isEmpty(addresses[i])) {
                            continue;
                        }
                        if ("null".equalsIgnoreCase(addresses[i])) {
                            continue;
                        }
                        // An address with four dot-separated parts counts as IPv4, and anything
                        // else as IPv6, wrapped in brackets for use in a URL. Later entries
                        // overwrite earlier ones, so the last address of each kind wins.
                        if (addresses[i].split("\\.").length == 4) {
                            DataCenter.getInstance().getCoreData().setIpv4Address(addresses[i]);
                            hasIpv4 = true;
                        } else {
                            String ipv6Address = "[" + addresses[i] + "]";
                            DataCenter.getInstance().getCoreData().setIpv6Address(ipv6Address);
                            DataCenter.getInstance().getCoreData().setIpv6Available(true);
                        }
                    }
                    long ts = System.currentTimeMillis() - startTime;
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_ADDRESS_PARSE_SUCCESS, String.format("spend tims:%dms", (int) ts));

                    if (!hasIpv4) {
                        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_AREA_IPV4_NOT_EXISTS);
                    }
                }

                // Unless IPv6 is preferred, finding an IPv4 address clears any stored IPv6
                // address.
                if (!DataCenter.getInstance().getAppData().ipv6Preferred && hasIpv4) {
                    DataCenter.getInstance().getCoreData().setIpv6Address((String) null);
                }
                // This connects whether or not resolving found anything. Only a release during the
                // lookup stops it.
                connectSocket();
            }
        });
        resolverThread.start();
    }

    @Override
    public synchronized void release() {
        // released is set before closing, so callbacks already posted or still running see it and
        // stop.
        super.release();
        closeConnection();
    }


}
