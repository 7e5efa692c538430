/*
 * Base class for a network module: it owns one connection plus a request queue, reconnect manager
 * and heartbeat manager, wired to each other through anonymous subclasses built in init. Outgoing
 * messages are queued, trigger a connect if needed and are written straight to the connection.
 * Connection callbacks update counters, stop or start the heartbeat and inform the reconnect
 * manager, while parsed messages go to the subclass first, then to the queue as responses or to
 * state listeners as notifications. The lifecycle runs init, then readyUnInit to stop the
 * managers, then unInit to release the connection.
 */
package net.zenvevan;

import app.debug.log.AppLogger;
import app.net.NetworkUtil;
import app.network.NetworkService.ResponseListener;
import app.network.NetworkService.StateListener;
import net.melroro.Connection;
import net.melroro.ConnectionListener;
import net.renvatec.NetConfig;
import net.renvatec.Request;
import net.rentarex.pending.HeartbeatManager;
import net.rentarex.pending.MessageParser;
import net.rentarex.pending.ReconnectManager;
import net.rentarex.pending.RequestManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块基类
 */
public abstract class BaseLogic implements NetApi, ConnectionListener {

    protected Connection socket;                        // 当前连接对象
    protected ReconnectManager reconnector;             // 重连管理器
    protected HeartbeatManager heartbeat;               // 心跳管理器
    protected MessageParser parser = new MessageParser();   // 消息解析器
    protected RequestManager requestQueue;              // 请求队列管理器
    /**
     * Keyed by the listener itself, so adding the same listener twice keeps one entry; the
     * concurrent map lets dispatchNotify iterate while listeners are added or removed.
     */
    protected ConcurrentHashMap<StateListener, StateListener> listeners = new ConcurrentHashMap<>();  // 状态监听列表

    /**
     * Checked only by connectIfNeeded; reconnect() does not read it.
     */
    protected boolean autoConnect = true;               // 是否自动连接
    protected int closeCount = 0;                       // 通道已关闭的次数
    protected int connectCount = 0;                     // 通道已连接的次数
    protected int connectFailCount = 0;                 // 通道连接失败的次数
    /**
     * Assigned only in onReconnecting, so it stays 0 until the connection reports a reconnect
     * attempt.
     */
    protected long lastActiveTime = 0L;                 // 最后活跃的时间

    protected boolean isConnected() {
        return getConnState() == NetConfig.ConnState.CONNECTED;
    }

    protected boolean isConnecting() {
        return getConnState() == NetConfig.ConnState.CONNECTING;
    }

    /**
     * Log 标签
     */
    protected String getLogTag() {
        // Built from createLogicType on each call, e.g. ACC gives "ACC_Logic".
        return this.getLogicType() + "_Logic";
    }

    /**
     * Connection 对应的URL信息，日志中显示
     */
    protected String getUrlInfo() {
        // Returns "" when there is no connection, otherwise " ,URL:" plus the socket URL, ready to
        // append to report text.
        StringBuilder sb = new StringBuilder();
        if (socket != null) {
            sb.append(" ,");
            sb.append("URL:").append(socket.getUrl());
        }
        return sb.toString();
    }

    /**
     * 设置是否允许自动连接
     * @param auto
     */
    protected void setAutoConnect(boolean auto) {
        AppLogger.writeLog(9, getLogTag(), "enableAutoConnect() " + auto);
        autoConnect = auto;
    }

    /**
     * 设置是否启用心跳
     * @param enable
     */
    protected void setHeartbeatEnabled(boolean enable) {
        if (heartbeat != null) {
            heartbeat.setEnabled(enable);
        }
    }

    /**
     * 设置是否允许断网重连
     * @param enable
     */
    protected void setReconnectEnabled(boolean enable) {
        if (reconnector != null) {
            reconnector.setEnabled(enable);
        }
    }

    /**
     * 重新连接
     */
    void reconnect() {
        if (socket == null) {
            AppLogger.writeLog(6, getLogTag(), "start reconnect fail, socket is null");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            AppLogger.writeLog(9, getLogTag(), "start reconnect fail, network not avaliable");
            return;
        }
        // 停止心跳
        if (heartbeat != null) {
            // The heartbeat is stopped before reconnecting; onConnected starts it again once the
            // new connection is up.
            heartbeat.stopHello();
        }
        // 重新连接
        socket.reconnect();
    }

    /**
     * 开始连接，如果已经连接或者连接中，不会打开新链接
     */
    private void connectIfNeeded() {
        // Returning early here keeps repeated sends during a handshake from opening extra
        // connections.
        if (isConnected() || isConnecting()) {
            return;
        }
        if (autoConnect) {
            AppLogger.writeLog(8, getLogTag(), "start connect, curStatus:" + getConnState());
            socket.connect();
        } else {
            AppLogger.writeLog(5, getLogTag(), "start connect not allowed, curStatus:" + getConnState());
        }
    }

    /**
     * 分发通知
     */
    private void dispatchNotify(int cmdId, Object data) {
        for (StateListener value : listeners.values()) {
            if (value != null) {
                AppLogger.writeLog(3, getLogTag(), "dispatchNotify() " +
                        ",cmdID:" + cmdId +
                        ",to:" + value.getClass().getSimpleName());
                value.onEvent2(getLogicType(), cmdId, data);
            }
        }
    }

    /**
     * 发送数据
     */
    private boolean sendToSocket(Object data) {
        // Returns true as soon as the data is handed to a non-null connection, whatever its state,
        // so true does not mean the data was delivered.
        if (data == null) {
            AppLogger.writeLog(6, getLogTag(), "API-> send fail, data is null");
            return false;
        } else if (socket != null) {
            socket.send(data);
            return true;
        } else {
            AppLogger.writeLog(6, getLogTag(), "API-> send fail, socket is null");
            return false;
        }
    }

    /**
     * 子类创建socket对象
     */
    public abstract Connection createSocket();

    /**
     * 子类创建模块类型
     */
    public abstract NetConfig.LogicType createLogicType();
    // 子类解析消息
    public abstract MessageParser.ParsedMessage parseMessage(Object data);

    /**
     * 处理协议包
     * @param msg
     */
    public abstract void handleMessage(MessageParser.ParsedMessage msg);

    @Override
    public NetConfig.LogicType getLogicType() {
        // Not cached; every call asks the subclass again.
        return createLogicType();
    }

    @Override
    public void init() {
        AppLogger.writeLog(8, getLogTag(), "API-> init()");
        // A second init while a connection exists changes nothing; counters reset only when a new
        // connection is built.
        if (socket == null) {
            connectCount = 0;
            closeCount = 0;
            connectFailCount = 0;
            // 创建通道
            socket = createSocket();
            socket.setListener(this);
            // 创建消息处理器
            requestQueue = new RequestManager(getLogicType()) {
                @Override
                public void sendRequest(Request info) {
                    BaseLogic.this.sendToSocket(info.body);
                }
            };
            requestQueue.scheduleTimeoutCheck();
            // 创建重连管理器
            reconnector = new ReconnectManager(getLogicType()) {
                @Override
                public void onReconnect() {
                    BaseLogic.this.reconnect();
                }
            };

            // 创建心跳管理器
            heartbeat = new HeartbeatManager(getLogicType()) {
                @Override
                public void cancelRequest(ResponseListener listener) {
                    BaseLogic.this.cancelRequest(listener);
                }
                @Override
                public void sendMessage(String id, int cmd, byte[] data, ResponseListener callback, int timeoutMS) {
                    BaseLogic.this.sendMessage(id, cmd, data, callback, timeoutMS);
                }
                @Override
                public void onBeTimeout() {
                }
                @Override
                public void onSdkTimeout() {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_INIT_SDK_HEART_TIMEOUT, BaseLogic.this.getUrlInfo());
                    // The field is read once so the null check and the call use the same
                    // reference.
                    ReconnectManager reconnector = BaseLogic.this.reconnector;
                    if (reconnector != null) {
                        // 心跳超时按连接关闭处理
                        reconnector.onNetworkClosed();
                    }
                }
            };
        }
    }

    @Override
    public NetConfig.ConnState getConnState() {
        return (socket != null) ? socket.getState() : NetConfig.ConnState.IDLE;
    }

    @Override
    public void onConnected() {
        AppLogger.writeLog(8, getLogTag(), "onConnected()");
        // Incremented before anything else, so subclasses that call super first see the updated
        // count.
        connectCount++;
        if (requestQueue != null) {
            requestQueue.resendAll();
        }
        if (reconnector != null) {
            reconnector.onNetworkConnected(lastActiveTime);
        }
        if (heartbeat != null) {
            heartbeat.startHello();
        }
    }

    @Override
    public void onMessage(Object data) {
        MessageParser.ParsedMessage msg = parseMessage(data);
        if (msg != null ) {
            handleMessage(msg);
            // hasExtra picks the route: false hands the message to the request queue as a
            // response, true sends cmd and payload to every registered state listener.
            if (!msg.hasExtra) {
                if (requestQueue != null) {
                    requestQueue.dispatchResponse(msg);
                }
            } else {
                dispatchNotify(msg.cmd, msg.payload);
            }
        }
    }

    @Override
    public void onClosed(int closeCode, String reason, boolean remote) {
        AppLogger.writeLog(8, getLogTag(), "onClosed() ,code:" + closeCode + ",reason:" + reason + ",remote:" + remote);
        closeCount++;
        if (heartbeat != null) {
            heartbeat.stopHello();
        }
        if (reconnector != null) {
            reconnector.onNetworkClosed();
        }
    }

    @Override
    public void onReconnecting() {
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    public void onError(String errInfo) {
        connectFailCount++;
        if (heartbeat != null) {
            heartbeat.stopHello();
        }
        if (reconnector != null) {
            reconnector.onNetworkConnectFail();
        }
    }

    @Override
    public void sendMessage(String id, int cmd, Object data, ResponseListener callback, int timeoutMS) {
        // Null data is rejected before queuing, so no Request is created for it.
        if (data == null) {
            AppLogger.writeLog(6, getLogTag(), "API-> send fail, data is null" + ",cmdID:" + cmd);
            return;
        }
        // 加入请求队列
        if (requestQueue != null) {
            // After readyUnInit the queue is null, so a message is still written if the connection
            // exists but is not added to any queue.
            Request reqInfo = new Request(id, cmd, data, callback, timeoutMS);
            requestQueue.addRequest(reqInfo);
        }
        // The connect attempt comes before the send, so the first message after init triggers the
        // connection and is handed to it in the same call.
        connectIfNeeded();
        // 发送数据
        boolean rst = sendToSocket(data);
        if ( rst ) {
            AppLogger.writeLog(3, getLogTag(), "API-> send success" + ",cmdID:" + cmd + ",reqId:" + id + ",timeoutMS:" + timeoutMS);
        } else {
            AppLogger.writeLog(6, getLogTag(), "API-> send fail" + ",cmdID:" + cmd + ",reqId:" + id + ",timeoutMS:" + timeoutMS);
        }
    }

    @Override
    public void addListener(StateListener listener) {
        if (listener != null) {
            listeners.put(listener, listener);
        }
    }

    @Override
    public void removeListener(StateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void cancelRequest(ResponseListener callback) {
        if (requestQueue != null && callback != null) {
            requestQueue.removeByCallback(callback);
        }
    }

    @Override
    public void clearCache() {
        AppLogger.writeLog(9, getLogTag(), "clearCache()");
        if (requestQueue != null) {
            requestQueue.removeAll();
        }
    }

    @Override
    public void readyUnInit() {
        AppLogger.writeLog(8, getLogTag(), "API-> readyUnInit()");
        // The setters run before the managers are nulled, since each setter does nothing on a null
        // manager.
        setAutoConnect(false);
        setHeartbeatEnabled(false);
        setReconnectEnabled(false);
        if (requestQueue != null) {
            requestQueue.destroy();
            requestQueue = null;
        }
        if (listeners != null) {
            listeners.clear();
        }
        if (reconnector != null) {
            reconnector.stop();
            reconnector = null;
        }
        if (heartbeat != null) {
            heartbeat.clear();
            heartbeat = null;
        }
        if (socket != null) {
            // The connection object itself is kept here; only unInit releases it and sets the
            // field to null.
            socket.readyRelease();
        }
    }

    @Override
    public void unInit() {
        AppLogger.writeLog(8, getLogTag(), "API-> unInit()");
        readyUnInit();
        if (socket != null) {
            socket.release();
            socket = null;
        }
        // Counters and autoConnect return to their starting values so a later init behaves like
        // the first one.
        connectCount = 0;
        closeCount = 0;
        connectFailCount = 0;
        autoConnect = true;
    }
}
