/*
 * Runs the ACC module over a WebSocket connection, adding status reporting and logging on top of
 * BaseLogic's connection lifecycle. Each connection callback first runs the base behavior, which
 * updates counters and the heartbeat and reconnect managers, then stores the connected flag in
 * DataCenter and reports a status code carrying the socket URL. Incoming messages are logged and,
 * when their reqId is nonzero, mapped to a status code that is reported unless listed as silent.
 * StatusChangeEvent handling, registered in init and removed in unInit, turns auto-connect,
 * heartbeat and reconnect on or off.
 */
package net.zenvevan;

import android.text.TextUtils;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.event.EventBus;
import app.event.ExtraEvent;
import app.event.MarkerEvent;
import app.event.StatusChangeEvent;
import app.utils.DeviceUtils;
import net.melroro.Connection;
import net.melroro.WebSocketConnection;
import net.renvatec.NetConfig;
import net.rentarex.pending.MessageParser;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import org.greenrobot.eventbus.Subscribe;

/**
 * ACC 模块
 */
public class AccLogic extends BaseLogic {

    /**
     * A reqId of 0 reports nothing; otherwise errCode 0 and nonzero errCode pass reqId to
     * StreamStatusCode.getEnum with different arguments, and the resulting code is reported with
     * the sanitized payload and URL unless NetConfig.silentErrorCodes contains it.
     */
    void reportError(MessageParser.ParsedMessage info) {
        if (info.reqId != 0) {
            StreamStatusCode errorCode;
            if (info.errCode == 0) {
                errorCode = StreamStatusCode.getEnum(
                        info.reqId, 0, false, ""
                );
            } else {
                errorCode = StreamStatusCode.getEnum(
                        info.reqId, 1001, true, "服务器繁忙，请稍候再试!"
                );
            }
            if (!NetConfig.silentErrorCodes.contains(errorCode)) {
                String bodyInfo = "";
                if (info.payload != null) {
                    bodyInfo = DeviceUtils.sanitizeString(info.payload.toString());
                }
                ErrorReporter.getInstance().report(
                        errorCode,
                        bodyInfo + getUrlInfo()
                );
            }
        }
    }

    @Override
    public void init() {
        // super.init must run first because it creates the heartbeat and reconnect managers; the
        // setters below do nothing while those are null.
        super.init();
        setHeartbeatEnabled(true);
        setReconnectEnabled(true);
        // 接收订阅事件
        EventBus.getInstance().register(StatusChangeEvent.class, this);
    }

    @Override
    public void onConnected() {
        // The base call increments connectCount before the check below, so the first connection
        // after init sees 1 and later ones see 2, 3 and so on.
        super.onConnected();
        DataCenter.getInstance().getCoreData().setConnected(true);
        String info = getUrlInfo();
        // Only the first connection reports version and appID, then exactly one IPv6 code: a
        // stored IPv6 address gives ADDRESS, else ipv6Priority off gives NOT_OPEN_PRIORITY, else
        // hasIpv6Address true gives NOT_CONNECT, else NOT_EXISTS.
        if (connectCount == 1) {
            // 首次连接（可能是IPV6）
            ErrorReporter.getInstance().report(
                    StreamStatusCode.CODE_INIT_CONNECT_SUCC,
                    ",版本号:" + DataCenter.getInstance().getHostData().getVersion()
                            + ",appID:" + DataCenter.getInstance().getAppData().appId
                            + info,
                    0, 0, "", lastActiveTime
            );
            if (!TextUtils.isEmpty(DataCenter.getInstance().getCoreData().getIpv6Address())) {
                ErrorReporter.getInstance().report(
                        StreamStatusCode.CODE_AREA_IPV6_ADDRESS,
                        DataCenter.getInstance().getCoreData().getAddressInfo()
                );
            } else if (!DataCenter.getInstance().getAppData().ipv6Priority) {
                ErrorReporter.getInstance().report(
                        StreamStatusCode.CODE_AREA_IPV6_NOT_OPEN_PRIORITY,
                        DataCenter.getInstance().getCoreData().getAddressInfo()
                );
            } else if (DataCenter.getInstance().getCoreData().hasIpv6Address()) {
                ErrorReporter.getInstance().report(
                        StreamStatusCode.CODE_AREA_IPV6_NOT_CONNECT,
                        DataCenter.getInstance().getCoreData().getAddressInfo()
                );
            } else {
                ErrorReporter.getInstance().report(
                        StreamStatusCode.CODE_AREA_IPV6_NOT_EXISTS,
                        DataCenter.getInstance().getCoreData().getAddressInfo()
                );
            }
        } else {
            // 非首次连接
            ErrorReporter.getInstance().report(
                    StreamStatusCode.CODE_INIT_CONNECT_NORMAL_SUCC,
                    info, 0, 0, connectCount + "", lastActiveTime
            );
        }
        EventBus.getInstance().postSticky(new ExtraEvent());
    }

    @Override
    public void onClosed(int closeCode, String closeReason, boolean remote) {
        // The base call increments closeCount first, so the first close is reported with count
        // "1".
        super.onClosed(closeCode, closeReason, remote);
        DataCenter.getInstance().getCoreData().setConnected(false);
        // For example, code 4000 with reason "x" becomes "code:4000, reason:x", and the URL suffix
        // from getUrlInfo is appended after it.
        String reason = String.format("code:%d, reason:%s", closeCode, closeReason);
        String info = reason + getUrlInfo();
        ErrorReporter.getInstance().report(
                StreamStatusCode.CODE_INIT_CONNECT_CLOSED,
                info, 0, 0, closeCount + "", 0
        );
        // Codes 4000 to 4005 each add a second, more specific report, except 4001, which posts a
        // MarkerEvent instead; any other code gets only the generic closed report above.
        if ( closeCode == 4000 ){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_GAMEOVER, getUrlInfo());
        } else if(closeCode == 4001){
            EventBus.getInstance().postSticky(new MarkerEvent());
        } else if ( closeCode == 4003 ){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_KICKOFF, getUrlInfo());
        } else if( closeCode == 4002){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_BE_EXCEPTION, getUrlInfo());
        } else if( closeCode == 4004){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE, getUrlInfo());
        } else if( closeCode == 4005){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_LOGOUT, getUrlInfo());
        }
    }

    @Override
    public void onError(String errInfo) {
        // As with close, the base call increments connectFailCount first, so the first failure is
        // reported with "1".
        super.onError(errInfo);
        DataCenter.getInstance().getCoreData().setConnected(false);
        ErrorReporter.getInstance().report(
                StreamStatusCode.CODE_INIT_CONNECT_FAILED,
                errInfo + getUrlInfo(), 0, 0, connectFailCount + "", 0
        );

        // 连接失败时清除 IPV6 地址
        if (!TextUtils.isEmpty(DataCenter.getInstance().getCoreData().getIpv6Address())) {
            // If no connection has succeeded yet, the next successful one then skips the ADDRESS
            // branch in onConnected and falls to the other IPv6 checks.
            DataCenter.getInstance().getCoreData().setIpv6Address((String) null);
        }
    }

    @Override
    public void handleMessage(MessageParser.ParsedMessage msg) {
        StringBuilder log = new StringBuilder();
        log.append("CB-> onMessage()");
        log.append(",cmd:").append(msg.cmd);
        log.append(",errcode:").append(msg.errCode);
        log.append(",gErrorCode:").append(msg.reqId);
        log.append(",reqID:").append(msg.name);
        log.append(",body:").append(msg.payload != null ? DeviceUtils.sanitizeString(msg.payload.toString()) : "");

        // Successful messages are logged at level 9 except cmd 6, which is not logged; a nonzero
        // errCode is logged at level 6 whatever the cmd, and reportError runs in every case.
        if ( msg.errCode == 0 ){
            if ( msg.cmd != 6 ){
                AppLogger.writeLog(9, getLogTag(), log.toString());
            }
        } else {
            AppLogger.writeLog(6, getLogTag(), log.toString());
        }
        reportError(msg);
    }

    @Override
    public NetConfig.LogicType createLogicType() {
        return NetConfig.LogicType.ACC;
    }

    @Override
    public Connection createSocket() {
        return new WebSocketConnection();
    }

    @Override
    public MessageParser.ParsedMessage parseMessage(Object data) {
        // Uses the parser field created in BaseLogic; BaseLogic.onMessage drops the message when
        // the result is null.
        return parser.parse(data);
    }

    @Subscribe
    public void onEvent(StatusChangeEvent event) {
        // toState is handled before fromState, so a transition from allocResource to allocResource
        // ends with updateSdkTimeout(false).
        switch ( event.toState ){
            // Entering allocResource turns auto-connect, heartbeat and reconnect on, entering
            // rePrepareArea turns all three off, and any other target state leaves them as they
            // are.
            case allocResource: {
                setAutoConnect(true);
                setHeartbeatEnabled(true);
                setReconnectEnabled(true);
                if (heartbeat != null) {
                    heartbeat.updateSdkTimeout(true);
                }
                break;
            }
            case rePrepareArea: {
                setAutoConnect(false);
                setHeartbeatEnabled(false);
                setReconnectEnabled(false);
                break;
            }
        }
        switch (event.fromState) {
            case allocResource: {
                if (heartbeat != null) {
                    heartbeat.updateSdkTimeout(false);
                }
                break;
            }
        }
    }

    @Override
    public void unInit() {
        // The setters and heartbeat check used by onEvent tolerate the managers that super.unInit
        // has already set to null.
        super.unInit();
        EventBus.getInstance().unregister(StatusChangeEvent.class, this);
    }
}
