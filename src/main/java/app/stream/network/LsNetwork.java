/*
 * Runs one streaming session. start5 resets the per-session flags, builds the failure and
 * reconnect handlers, and resolves the configured domain on a background thread; resumeStream then
 * asks the LaunchController to launch the game and, on success, calls connect. Connect and
 * disconnect requests go to one static worker thread, which reads the latest pending request under
 * a shared lock, so requests made in quick succession collapse into the last one. The native side
 * reports back through the MediaSink methods: setSpeed gives the connect result, seekTo reports
 * termination, writeData delivers packets and setRect delivers statistics. networkState moves from
 * IDLE to CONNECTING to CONNECTED and returns to IDLE on failure or disconnect; every state
 * callback does nothing once stop has cleared started.
 */
package app.stream.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.MediaSink;
import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutManager;
import app.event.EventBus;
import app.event.NetworkQualityEvent;
import app.event.SimpleEvent;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.net.NetworkUtil;
import e.c.b.packet.PacketDispatcher;
import app.stream.api.StreamConfig;
import app.stream.api.StreamConnection;
import app.stream.api.StreamFactory;
import app.stream.session.HelloHandler;
import app.stream.session.LaunchController;
import app.stream.session.ReconnectHandler;
import app.stream.stats.StreamMonitor;
import app.utils.DeviceUtils;
import app.video.stats.FrameEventListener;
import net.obmebex.QualityReportManager;
import stream.control.AppListenerHelper;
import stream.hevc.StreamErrorHandler;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import com.draletro.play.api.RenderOption;

import java.nio.ByteBuffer;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * lightStream协议的游戏连接
 * connect方法发起连接
 * disconnect方法发起断开
 */
public class LsNetwork implements FrameEventListener, MediaSink {
    private static String TAG = "LsNetwork";
    StreamCallback listener; //连接后的一些状态回调
    private boolean started = false; //start标记是否要启动连接
    boolean resuming = false; //串流恢复标记 reconnect后为true，
    // onRecRenderSuccessed时置为false表示恢复成功
    boolean renderPending = true; //等待第一帧渲染成功，然后置为false
    boolean firstFramePending = true; //等待第一帧解码成功，然后置为false
    long connectStartTime = 0; //记录初始建链的时候
    /**
     * Holds a hello timer. The timer is started after a disconnect or failed connect and stopped
     * once a connect succeeds; if it runs out, a connect-failure code is reported. stop sets the
     * field to null, so the next start5 builds a new handler.
     */
    private HelloHandler connectFailureHandler;
    /**
     * Told about each connect and each close. Its onReconnect callback retries only when the state
     * is IDLE, so it cannot start a second attempt while one is in progress.
     */
    private ReconnectHandler streamWatchdog = null;

    private LaunchController resumeController = new LaunchController(); //激活游戏

    private NetworkState networkState = NetworkState.IDLE; //连接IDLE，CONNECTING，CONNECTED三个状态切换 在connect
    // onConnectFailed onConnected  onDisconnect回调时

    public interface StreamCallback {
        void onLaunched(long guid);

        void onConnected();

        void onDisconnected();

        void onConnectFailed();

        void onFirstFrame();

        void onFrameRendered();
    }

    //设置app层监听连接回调
    public void setListener(StreamCallback streamCallback) {
        listener = streamCallback;
    }

    /**
     * 解析域名，成功与失败都会调resumeStream建链
     */
    private void resolveAddresses() {
        // With no domain, resolution is skipped and the connection uses whatever stream address is
        // already stored.
        if (TextUtils.isEmpty(AppConfig.getInstance().getLsDomain())) {
            AppLogger.writeLog(9, TAG, "no domain address");
            if (isIdle()) {
                resumeStream();
            }
        } else {
            // The lookup has a 5000 ms limit and runs off the caller's thread; resumeStream then
            // runs on this new thread, not on the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.writeLog(9, TAG, "start ls address parse");
                    String[] ipList = DeviceUtils.resolveHostWithTimeout(AppConfig.getInstance().getLsDomain(), 5000);
                    boolean isIPV6Exists = true;
                    boolean isIPV4Exists = false;
                    // If the lookup returns nothing, the resolve failure is recorded and the
                    // stream address is cleared, but the launch below still goes ahead.
                    if (ipList == null || ipList.length == 0) {
                        DataCenter.getInstance().getCoreData().setDomainResolveFailed(true);
                        DataCenter.getInstance().getCoreData().setStreamAddress(null, 0);
                    } else {
                        for (int i = 0; i < ipList.length; i++) {
                            AppLogger.writeLog(9, TAG, "parse ls address :" + ipList[i]);

                            // If every entry is skipped, both flags keep their starting values, so
                            // both branches below run: the address is cleared and then replaced
                            // with the backup address.
                            if (TextUtils.isEmpty(ipList[i]) || "null".equalsIgnoreCase(ipList[i])) {
                                continue;
                            }

                            AppLogger.writeLog(9, TAG, "parse address: " + ipList[i]);
                            String[] split = ipList[i].split("\\.");
                            if (split.length == 4) {
                                isIPV4Exists = true;
                            } else {
                                DataCenter.getInstance().getCoreData().setIpv4Only(false);
                                isIPV6Exists = false;
                            }
                        }

                        if (isIPV6Exists) {
                            DataCenter.getInstance().getCoreData().setIpv4Only(true);
                            DataCenter.getInstance().getCoreData().setStreamAddress(null, 0);
                        }
                        if (!isIPV4Exists) {
                            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_IPV4_NOT_EXISTS);
                            DataCenter.getInstance().getCoreData().setStreamAddress(DataCenter.getInstance().getCoreData().getBackupAddress(), DataCenter.getInstance().getCoreData().getBackupPort());
                        }

                    }
                    // The idle check stops a second launch when a reconnect has already moved the
                    // state to CONNECTING during the lookup.
                    if (isIdle()) {
                        resumeStream();
                    }
                }
            }).start();
        }
    }


    public boolean isIdle() {
        return networkState == NetworkState.IDLE;
    }

    public boolean isConnected() {
        return networkState == NetworkState.CONNECTED;
    }

    public boolean isConnecting() {
        return networkState == NetworkState.CONNECTING;
    }

    /**
     * 收到帧成功回调
     * 1.加激活成功日志
     */
    @Override
    public void onFrameEvent(FrameEventListener.FrameEvent frame) {
        // Each pending flag makes its notification fire once per connection. STOPPED re-arms only
        // the render notification; the worker thread re-arms both flags when it tears down a
        // connection.
        switch (frame) {
            case FIRST_VIDEO_FRAME_RECEIVED:  //第一帧收到之后，通知app层
                if (firstFramePending) {
                    firstFramePending = false;
                    TimelineLog.logStep("LS: receive first frame" + ":" + StreamStatusCode.CODE_RENDER_SUCC.reportCode());
                    onFirstFrameReceived();
                }
                break;
            case FIRST_VIDEO_FRAME_RENDERED: //第一帧渲染到surface上
                if (renderPending) {
                    renderPending = false;
                    onFrameRendered();
                }
                break;
            case FIRST_VIDEO_FRAME_STOPPED: //重置渲染状态
                renderPending = true;
                break;
            default:
                break;
        }
    }

    /**
     * 启动lightStream协议的连接
     */
    public void start5() {
        // Interrupts any earlier worker thread and waits for it to end, so this call can block
        // before the new session is set up.
        stopMoonlightThread();
        AppLogger.writeLog(9, TAG, "API-> start");
        EventBus.getInstance().register(SimpleEvent.class, this);
        started = true;
        // The state is forced back to IDLE so that the idle check in resolveAddresses lets the
        // launch go ahead.
        networkState = NetworkState.IDLE;
        renderPending = true;
        firstFramePending = true;
        initStreamWatchdog();
        initConnectFailureHandler();
        resolveAddresses();
    }

    /**
     * 初始化建链失败的处理器，超时上报建链失败
     */
    void initConnectFailureHandler() {
        if (this.connectFailureHandler == null) {
            this.connectFailureHandler = new HelloHandler() {
                @Override
                public void onHelloTimeout() {
                    ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TERMINATE_CONNECT_FAILED);
                }
            };
        }

    }

    /**
     * 重新建链，成功发起返回true
     */
    public boolean reconnect(boolean isManual) {
        // Returns false and does nothing if the session is not started, is already connecting, is
        // in a manual resume, or has no network.
        if (this.started) {
            if (isConnecting()) {
                return false;
            }
            if (this.resuming) {
                AppLogger.writeLog(4, TAG, "current is in resuming,return");
                return false;
            }
            boolean networkState = NetworkUtil.isNetworkAvailable();
            AppLogger.writeLog(9, TAG, "reconnect\uff0cnetwork state:" + networkState + ",isOnBack:" + DataCenter.getInstance().getHostData().isOnBack());
            if (!networkState) {
                return false;
            }
            // Only a manual reconnect sets resuming. It is cleared by the first rendered frame, by
            // a failed connect, or by a disconnect under stream protocol 2.
            if (isManual) {
                this.resuming = true;
            }
            // In VRTC mode the current connection is stopped directly before the game is launched
            // again.
            if (StreamConfig.isVrtcMode()) {
                StreamConnection streamConnection = StreamFactory.getConnection();
                if (streamConnection != null) {
                    streamConnection.stopConnection();
                }
            }
            ErrorReporter
                    .getInstance()
                    .report(StreamStatusCode.CODE_APP_TRY_RESUME_STREAM,
                            "bManumal:" + isManual + ", network avaliable:" + networkState + ", app on back:" + DataCenter.getInstance().getHostData().isOnBack());
            // resumeStream sets CONNECTING right away, so a second reconnect made before the
            // launch finishes sees isConnecting and returns false.
            resumeStream();
            return true;
        }
        return false;
    }

    void resumeStream() {
        // The state is set to CONNECTING before launching. Both launch callbacks check started, so
        // a result that arrives after stop is ignored.
        onStartConnect();
        resumeController.launchGame(new LaunchController.LaunchCallback() {
            @Override
            public void onLaunched(long currentTime) {
                if (!started) {
                    return;
                }
                if (listener != null) {
                    listener.onLaunched(currentTime);
                }
                connect();
            }

            @Override
            public void onFailed() {
                if (!started) {
                    return;
                }
                onConnectFailed();
            }
        });
    }

    public void quitGame() {
        AppLogger.writeLog(9, TAG, "API-> quitLsGame");
        resumeController.quitGame();
    }

    public void stop() {
        AppLogger.writeLog(9, TAG, "API-> stop");
        // Clearing started turns any later launch, connect or frame callback into a no-op. The
        // disconnect is still queued, and the worker tears down the native connection only if it
        // was marked CONNECTED.
        EventBus.getInstance().unregister(SimpleEvent.class, this);
        started = false;
        networkState = NetworkState.IDLE;
        cancelStreamWatchdog();
        cancelConnectFailureHandler();
        disconnect();
    }


    void cancelConnectFailureHandler() {
        if (connectFailureHandler != null) {
            connectFailureHandler.stopHello();
            connectFailureHandler = null;
        }
    }

    /**
     * Any SimpleEvent triggers an automatic reconnect while idle. The subscription starts in
     * start5 and ends in stop.
     */
    @Subscribe
    public void onEvent(SimpleEvent event) {
        if (isIdle()) {
            reconnect(false);
        }
    }

    /**
     * 停止并释放重连处理器
     */
    void cancelStreamWatchdog() {
        if (streamWatchdog != null) {
            streamWatchdog.stopReconnect();
            streamWatchdog = null;
        }
    }

    enum NetworkState {
        IDLE,
        CONNECTING,
        CONNECTED
    }

    /**
     * Tracks the native connection separately from networkState. It is only set to CONNECTED by a
     * zero result in setSpeed.
     */
    enum MoonlightState {
        IDLE,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * The worker keeps only one queued request, so a newer request replaces an older one that has
     * not yet been read.
     */
    enum PendingOp {
        NONE,
        CONNECT,
        DISCONNECT
    }


    public void connect() {
        if (!started) {
            return;
        }
        // This time is passed to the connect-success report.
        connectStartTime = System.currentTimeMillis();

        startMoonlightOp(PendingOp.CONNECT);
    }

    void disconnect() {

        startMoonlightOp(PendingOp.DISCONNECT);
    }

    void onStartConnect() {
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onStartConnect");
        networkState = NetworkState.CONNECTING;
    }


    /**
     * Runs on the main thread, posted by setSpeed after a zero result.
     */
    void onConnected() { //建链成功之后
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onConnected");
        networkState = NetworkState.CONNECTED;
        QualityReportManager.getInstance().getRecorder().setConnected(true);
        TimelineLog.logStep("LS: connect AVC success" + ":" + StreamStatusCode.CODE_START_STREAM_SUCC.reportCode());
        // The reEnterGame status picks the relaunch-success code instead of the normal success
        // code.
        if (PlaybackManager.getInstance().hasStatus(GameState.reEnterGame)) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_RELAUNCH_SUCC, "", 0, 0, "", connectStartTime);
        } else {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_SUCC, "", 0, 0, "", connectStartTime);
        }
        if (connectFailureHandler != null) {
            connectFailureHandler.stopHello();
        }
        if (streamWatchdog != null) {
            this.streamWatchdog.onNetworkConnected3();
        }
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * Reached from seekTo when the native connection ends.
     */
    void onDisconnect() {
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onDisconnect");
        networkState = NetworkState.IDLE;
        QualityReportManager.getInstance().getRecorder().setConnected(false);
        // A pending resume is reported as failed here only when the stream protocol is 2;
        // onConnectFailed reports it for every protocol.
        if (resuming && StreamConfig.getStreamProtocol() == 2) {
            resuming = false;
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TERMINATE_RESUME_FAILED);
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TERMINATE_NO_NETWORK);
        }
        // The terminate code is always reported, and the no-network code is reported before it
        // when offline.
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TERMINATE_ALL);
        // Queues a teardown of the native connection. The state is already IDLE before the
        // watchdog is told, so the watchdog's idle check allows a reconnect.
        disconnect();
        HelloHandler failureHandler = this.connectFailureHandler;
        if (failureHandler != null) {
            failureHandler.startHello();
        }
        ReconnectHandler reconnectHandler = this.streamWatchdog;
        if (reconnectHandler != null) {
            reconnectHandler.onNetworkClosed3();
        }
        StreamCallback streamCallback = listener;
        if (streamCallback != null) {
            streamCallback.onDisconnected();
        }
    }

    /**
     * Unlike onDisconnect, this queues no disconnect, because a non-zero result in setSpeed never
     * marks the native connection CONNECTED.
     */
    void onConnectFailed() {
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onConnectFailed");
        networkState = NetworkState.IDLE;
        if (resuming) {
            resuming = false;
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TERMINATE_RESUME_FAILED);
        }

        HelloHandler helloHandler = this.connectFailureHandler;
        if (helloHandler != null) {
            helloHandler.startHello();
        }
        if (streamWatchdog != null) {
            streamWatchdog.onNetworkClosed3();
        }
        if (listener != null) {
            listener.onConnectFailed();
        }
    }

    void onFrameRendered() {
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onRecRenderSuccessed");
        // The first rendered frame after a manual reconnect marks the resume as successful.
        if (resuming) {
            resuming = false;
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_RESUME_FRAME_DISPLAY);
        }
        if (PlaybackManager.getInstance().hasStatus(GameState.reEnterGame)) {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_RELOCATE_RENDER_SUCC);
        } else {
            ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_RENDER_SUCC);
        }
        if (listener != null) {
            listener.onFrameRendered();
        }
    }

    void onFirstFrameReceived() {
        if (!started) {
            return;
        }
        AppLogger.writeLog(9, TAG, "onRecFrameSuccessed");
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_IPUT_FIRST_FRAME); //第一帧到达
        if (listener != null) {
            listener.onFirstFrame();
        }
    }


    void initStreamWatchdog() {
        if (streamWatchdog == null) {
            // The retry is always automatic (false), so it never sets resuming.
            streamWatchdog = new ReconnectHandler() {
                @Override
                public void onReconnect() {
                    if (isIdle()) {
                        reconnect(false);
                    }
                }
            };
        }
    }

    /**
     * All four fields are static, so every LsNetwork instance shares one worker and one native
     * state. The lock guards pendingOp and the handoff of moonlightThread.
     */
    private static Object lock = new Object();
    private static Thread moonlightThread = null;
    private static MoonlightState moonlightState = MoonlightState.IDLE;
    private static PendingOp pendingOp = PendingOp.NONE;

    /**
     * Each request overwrites pendingOp; a live worker picks it up on its next pass, otherwise a
     * new worker starts. For example, CONNECT followed by DISCONNECT before the worker reads
     * pendingOp runs only DISCONNECT.
     */
    void startMoonlightOp(PendingOp pop) {
        synchronized (lock) {
            AppLogger
                    .writeLog(9, TAG, "startMoonlightOp:" + pop + ",cur state:" + moonlightState);

            pendingOp = pop;
            if (moonlightThread != null && moonlightThread.isAlive()) {
                return;
            }

            moonlightThread = new Thread("moonlight op " + System.currentTimeMillis()) {
                @Override
                public void run() {
                    try {
                        while (true) {
                            PendingOp op;
                            synchronized (lock) {
                                // The request is read and cleared in one locked step, and the
                                // worker clears moonlightThread under the same lock, so a request
                                // made after this point starts a new worker.
                                op = pendingOp;
                                pendingOp = PendingOp.NONE;
                                if (op == PendingOp.NONE) {
                                    moonlightThread = null;
                                    AppLogger.writeLog(5, TAG, "do connect over, cur state:" + moonlightState);
                                    return;
                                }
                            }

                            AppLogger
                                    .writeLog(9, TAG, "start do moonlight op:" + op + ",cur state:" + moonlightState);

                            StreamConnection streamConnection = StreamFactory.getConnection();
                            // When there is no connection object the worker ends without clearing
                            // moonlightThread. The isAlive check in startMoonlightOp still lets
                            // the next request start a new worker, and any request left in
                            // pendingOp is picked up then.
                            if (streamConnection == null) {
                                return;
                            }

                            // Both kinds of request first tear down a CONNECTED native connection,
                            // so CONNECT on a live link acts as a reconnect. The frame flags are
                            // re-armed so the next stream reports its first frame again.
                            if (moonlightState == MoonlightState.CONNECTED) {
                                AppLogger.writeLog(9, TAG, "do disconnect");
                                streamConnection.interruptConnection();
                                streamConnection.stopConnection();
                                streamConnection.cleanupBridge();
                                renderPending = true;
                                firstFramePending = true;
                                moonlightState = MoonlightState.DISCONNECTED;
                            }
                            if (op == PendingOp.CONNECT) {
                                // A stop that lands between queueing and running the request
                                // abandons the connect.
                                if (!started) {
                                    AppLogger.writeLog(5, TAG, "do connect fail, is not playing,cur state:" + moonlightState);
                                    moonlightThread = null;
                                    return;
                                }
                                AppLogger.writeLog(9, TAG, "do connect");
                                // Only the first 4 of the 16 bytes are written (big-endian by
                                // ByteBuffer default); the other 12 stay zero.
                                ByteBuffer ssrcBuffer = ByteBuffer.allocate(16); // 4 * 32bit
                                ssrcBuffer.putInt(DataCenter.getInstance().getStreamData().ssrc);

                                TimelineLog.logStep("LS: connect AVC start");
                                // The bridge is set before startConnection, so the native
                                // callbacks reach this instance. CONNECTED is not set here; it
                                // waits for setSpeed.
                                streamConnection.setupBridge(LsNetwork.this);
                                streamConnection.startConnection(DataCenter.getInstance().getCoreData().getHostAddress(), DataCenter.getInstance().getCoreData().getHostPort(), DataCenter.getInstance().getStreamData().streamWidth, DataCenter
                                        .getInstance().getStreamData().streamHeight, DataCenter.getInstance().getStreamData().frameRate, DataCenter.getInstance().getStreamData().bitrate, DataCenter
                                        .getInstance().getStreamData().packetSize, DataCenter.getInstance().getStreamData().videoCodec.ordinal(), DataCenter.getInstance().getStreamData().mediaConfig.getBufferSize(), DataCenter.getInstance().getStreamData().mediaConfig
                                        .getPacketSize(), DataCenter.getInstance().getStreamData().mediaConfig.getAudioMode(), DataCenter.getInstance().getCoreData().enhancedMode, DataCenter.getInstance().getStreamData().hdrEnabled, DataCenter
                                        .getInstance().getStreamData().mediaConfig.getBitrate(), DataCenter.getInstance().getStreamData().mediaConfig.getChannelCount(), DataCenter.getInstance().getStreamData().aesKey.getEncoded(), ssrcBuffer.array(), DataCenter
                                        .getInstance().getStreamData().videoCapabilities, 1, DataCenter.getInstance().getStreamData().getDecoderFlags(), DataCenter.getInstance().getHostData().hostMode, DataCenter.getInstance().getCoreData().enhancedMode, 0, DataCenter.getInstance().getCoreData().getConnectOption(), DataCenter.getInstance().getCoreData().getConnectExtra(), DataCenter.getInstance().getCoreData().getConnectMode(), 1);
                            }
                            AppLogger.writeLog(9, TAG, "end do moonlight op:" + op + ",cur state:" + moonlightState);
                        }
                    } catch (Exception e) {
                        // An exception ends the worker; any request still in pendingOp waits for
                        // the next startMoonlightOp.
                        AppLogger.writeLog(5, TAG, "connect thread exception:" + e.toString());
                        moonlightThread = null;
                    }
                }
            };
            moonlightThread.start();
        }
    }

    void stopMoonlightThread() {
        try {
            // Runs outside the lock, and join blocks until the worker returns.
            if (moonlightThread != null) {
                AppLogger.writeLog(9, TAG, "stopMoonLightOp,cur state:" + moonlightState);
                moonlightThread.interrupt();
                moonlightThread.join();
                moonlightThread = null;
            }
        } catch (Exception e) {
            AppLogger.writeLog(9, TAG, "stopMoonLightOp exception" + e.toString() + ",cur state:" + moonlightState);
            moonlightThread = null;
        }
    }

    @Override
    public void setMarker(String s, long l) {
        // Forwards the marker string and value to the stream error handler.
        StreamErrorHandler.getInstance().reportStreamError(s, l);
    }

    @Override
    public void setDataSource(String s) {
        AppLogger.writeLog(3, TAG, "CB-> stageStarting:" + s);
    }

    @Override
    public void setMode(int i) {
        // Passes the mode value to the stats collector as the stream status.
        StreamMonitor.getInstance().getStatsCollector().setStreamStatus(i);
    }

    @Override
    public void setColor(short s, short s1, short s2) {

    }

    @Override
    public void setRect(int type, int a, int b, int c) {
        // type selects how a, b and c are read. Type 2 gives round-trip time in a and loss in b;
        // type 4 gives remote width and height; type 5 gives frame rate from c; types 6 and 7
        // record frame time in a with categories 4 and 5. Any other type is ignored.
        if (type == 2) {
            StreamMonitor.getInstance().getStatsCollector().recordRtt(a);
            StreamMonitor.getInstance().getStatsCollector().setPacketLoss(b);
            // The loss goes out alone; the delay (-1, not measured here) comes from the heartbeat.
            EventBus.getInstance().postSticky(new NetworkQualityEvent(b, -1, DataCenter.getInstance().getStreamData().qualityLevel));
            QualityReportManager.getInstance().getRecorder().recordPacketLoss(b);
        } else if (type == 4) {
            DataCenter.getInstance().getStreamData().setRemoteWidth(a);
            DataCenter.getInstance().getStreamData().setRemoteHeight(b);
        } else if (type == 5) {
            DataCenter.getInstance().getStreamData().setRemoteFrameRate(c);
        } else if (type == 6) {
            QualityReportManager.getInstance().getRecorder().recordFrameTime(a, 4);
        } else if (type == 7) {
            QualityReportManager.getInstance().getRecorder().recordFrameTime(a, 5);
        }
    }

    @Override
    public void writeData(byte[] data, int len) {
        // Incoming data goes straight to the packet parser along with its length.
        PacketDispatcher.getInstance().getParser().parse(data, len);
    }

    @Override
    public void seekTo(long l) { //连接中断
        AppLogger.writeLog(9, TAG, "CB-> connectionTerminated");
        onDisconnect();
    }

    @Override
    public void pause() {
        // Starts a 20 s "ACK" timer only while playing. When it runs out, an automatic reconnect
        // is attempted and the ack flag is cleared.
        if (PlaybackManager.getInstance().isPlaying()) {
            checkAckTimeout();
        }
    }

    @Override
    public void setVolume(int i) {
        AppLogger.writeLog(3, TAG, "CB-> connectionStatusUpdate : " + i);
    }

    @Override
    public void setTitle(String s) {
        AppLogger.writeLog(3, TAG, "CB-> stageComplete:" + s);
    }

    @Override
    public void prepare() { //c输入回调
        AppListenerHelper.getInstance().dispatchPlayStatus(2025, 0, 0, 0, "input callback");
    }

    @Override
    public void setSpeed(final int speed) { //c连接结果回调
        // The native state is written on the callback thread before the post, so the worker sees
        // CONNECTED on its next request. Zero means success; any other value is handled as a
        // failed connect.
        if ((speed == 0)) {
            moonlightState = MoonlightState.CONNECTED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (speed != 0) {
                    onConnectFailed();
                } else {
                    onConnected();
                }
            }
        });
    }

    @Override
    public void flush() {
        AppLogger.writeLog(3, TAG, "CB-> connectionStarted");
        // If an input sender exists, it is started with 1000 once the connection starts.
        if (DataCenter.getInstance().getInputState().inputSender != null) {
            DataCenter.getInstance().getInputState().inputSender.start(1000);
        }
    }

    /**
     * Forwards the set and the render option to the launch controller.
     */
    public void sendControlMessage(HashSet<JSONObject> set, RenderOption option) {
        LaunchController launchController = resumeController;
        if (launchController != null) {
            launchController.reportWjList(set, option);
        }
    }

    public void stopResumeController() {
        LaunchController launchController = resumeController;
        if (launchController != null) {
            launchController.cancelLaunch();
        }
    }

    /**
     * Like pause, this reconnects after 20000 ms; it is reached from pause only while playing.
     */
    public void checkAckTimeout() { //ACK超时后重连
        TimeoutManager.getInstance().addTimer("ACK", 20000L, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long time) {
                AppLogger.writeLog(9, TAG, "ack timeout");
                reconnect(false);
                DataCenter.getInstance().getCoreData().setAckReceived(false);
            }
        });
    }
}
