/*
 * Acts as the single entry point for network calls and as the listener that turns pushed network
 * events into status reports. Connections are created lazily per LogicType, kept in a map, and
 * registered with this object as their state listener, so their pushes arrive in onEvent2.
 * onEvent2 branches on the event number, casts the payload to the matching proto type, and
 * forwards a StreamStatusCode to ErrorReporter, sometimes updating DataCenter first. release and
 * destroyInstance detach and uninitialise every cached connection and empty the map, so the next
 * call builds a fresh connection.
 */
package app.network;

import app.account.AccountState;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.proto.Event;
import app.proto.Label;
import app.proto.Report;
import app.proto.Sample;
import app.proto.Tag;
import app.proto.Timing;
import stream.control.AppListenerHelper;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.utils.DeviceUtils;
import net.zenvevan.AccLogic;
import net.zenvevan.NetApi;
import net.renvatec.NetConfig;
import net.renvatec.NetConfig.ConnState;
import net.renvatec.NetConfig.LogicType;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络API门面层组件
 */
public class NetworkManager implements NetworkService, NetworkService.StateListener {
    /**
     * Created eagerly at class load; destroyInstance sets it to null and getInstance builds a new
     * one on the next call.
     */
    private static NetworkManager instance = new NetworkManager();
    /**
     * Cache of connections keyed by the logic type each connection reports; filled by
     * getConnection and emptied only by release.
     */
    private Map<LogicType, NetApi> connections = new HashMap<>();
    private String tag = "NetworkManager";

    /**
     * Returns the shared instance typed as the interface, rebuilding it if destroyInstance has
     * cleared it.
     */
    public static NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Returns the cached connection for the type, or builds one: only ACC is created here, init
     * runs before this object is added as listener, and any other uncached type yields null.
     */
    private NetApi getConnection(LogicType type) {
        if (connections.containsKey(type)) {
            return connections.get(type);
        }

        switch (type) {
            case ACC:
                AccLogic acc = new AccLogic();
                acc.init();
                acc.addListener(this);
                // The map key is the type the new object reports about itself, not the requested
                // one, so later lookups hit the cache only if the two match.
                type = acc.getLogicType();
                connections.put(type, (NetApi)acc);
                return acc;
            default:
                return null;
        }
    }

    /**
     * Releases the current instance if there is one and always clears the reference, so
     * getInstance starts over.
     */
    public static void destroyInstance(){
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Detaches this listener from each cached connection before calling unInit; clearing the map
     * afterwards means getConnection will build new connections rather than return released ones.
     */
    public void release() {
        AppLogger.writeLog(9, this.tag, "API-> unInit()");
        for (NetApi wrapper : connections.values()) {
            wrapper.removeListener((NetworkService.StateListener)this);
            wrapper.unInit();
        }
        connections.clear();
    }


    @Override
    public void init3() {
        // Only writes a log line; connections are not opened here but on first use through
        // getConnection.
        AppLogger.writeLog(9, this.tag, "API-> init()");
    }

    /**
     * Handles pushes from connections; only ACC pushes are processed, and the payload must be the
     * proto type tied to each event number, because it is cast without a check and a mismatch
     * throws ClassCastException.
     */
    @Override
    public void onEvent2(LogicType logicType, int event, Object data) {
        if (logicType != LogicType.ACC) return;

        // Label payload: priority selects the status code, and priorities other than 1, 3, 4, 5
        // and 6 are only logged.
        if (event == 15) {
            Label label = (Label) data;
            AppLogger.writeLog(6, this.tag, "[net]RSP:cmd: " + event + ",value:" + label.priority + ",resp body:" + DeviceUtils.sanitizeString(label.toString()));
            // Priorities 3 and 1 are reported only while the user is logged in; otherwise the push
            // is dropped after logging.
            if (label.priority == 3) {
                if (!AccountState.getInstance().isLoggedIn()) return;
                ErrorReporter.getInstance()
                    .reportCode(StreamStatusCode.CODE_BE_NOTIFY_TOKEN_INVAID);
            } else if (label.priority == 1) {
                if (!AccountState.getInstance().isLoggedIn()) return;
                ErrorReporter.getInstance()
                    .reportCode(StreamStatusCode.CODE_BE_NOTIFY_KICKOFF);
            }else if(label.priority == 4){
                // The label text becomes the code's message through the value setErrCodeMsg
                // returns.
                ErrorReporter.getInstance()
                        .reportCode(StreamStatusCode.CODE_BE_TRANS_INFO.setErrCodeMsg(label.text));
            }else if(label.priority == 5){
                // Sets the label text on the code first and then reports the code itself; the
                // return value of setErrCodeMsg is not used here.
                StreamStatusCode.CODE_BE_TERMINATE_GAME.setErrCodeMsg(label.text);
                ErrorReporter.getInstance()
                        .reportCode(StreamStatusCode.CODE_BE_TERMINATE_GAME);
            }else if(label.priority == 6){
                ErrorReporter.getInstance()
                        .reportCode(StreamStatusCode.CODE_BE_NOTIFY_JUMPKICK);
            }
        } else if (event == 17) {
            // Report payload: type chooses the code, and types not listed here are ignored.
            Report report = (Report) data;
            switch (report.type) {
                case 3:
                case 6:
                    Tag tag = report.info;
                    // A non-null info whose count equals 400011 is reported as an archive failure
                    // instead of a start failure, and the method returns before the generic
                    // report.
                    if(tag != null && tag.count == 400011){
                        ErrorReporter.getInstance()
                                .reportCode(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL);
                        return;
                    }
                    ErrorReporter.getInstance()
                        .report(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_START_FAILED, DeviceUtils.sanitizeString(report.toString()));
                    break;
                case 9:
                    // Stores report.count as the input timeout in core data, so the value is
                    // already in place when the notification is reported.
                    DataCenter.getInstance().getCoreData().setInputTimeout(report.count);
                    ErrorReporter.getInstance()
                        .report(StreamStatusCode.CODE_INPUT_TIMEOUT_NOTIFY, DeviceUtils.sanitizeString(report.toString()));
                    break;
                case 12:
                    ErrorReporter.getInstance()
                        .report(StreamStatusCode.CODE_STREAM_END_INPUT_TIMEOUT, DeviceUtils.sanitizeString(report.toString()));
                    break;
                case 13:
                    ErrorReporter.getInstance()
                        .report(StreamStatusCode.CODE_BE_NOTIFY_START_GAME_TIMEOUT, DeviceUtils.sanitizeString(report.toString()));
                    break;
                case 17:
                    // Marks rendering ready in core data, then reports the render code with the
                    // test config's startTimeMs as its last argument.
                    TimelineLog.logStep("BE: receive ready render");
                    DataCenter.getInstance().getCoreData().setRenderReady(true);
                    ErrorReporter.getInstance()
                            .report(StreamStatusCode.CODE_BE_NOTIFY_RENDER, "", 0, 0, "", DataCenter.getInstance().getTestConfig().startTimeMs);
                    break;
            }
        }else if(event == 39){
            // Sample payload: kind selects the code; the id passed along is timestamp for kinds 1
            // and 2 and the first element of values for kinds 6, 7, 13 and 14.
            Sample sample = (Sample) data;
            long aid = sample.timestamp;
            long[] aidList = sample.values;
            if(sample.kind == 1){
                // The (int) cast keeps only the low 32 bits of the long id.
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_ASSIST_START,"",(int) aid, 0, "", 0L);
            }else if(sample.kind == 2){
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_ASSIST_STOP,"",(int) aid, 0, "", 0L);
            }else if(sample.kind == 3){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_ASSIST_INTERRUPT);
            }else if(sample.kind == 4){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_ASSIST_STOP_GAME);
            }else if(sample.kind == 6){
                // An empty values array is only logged and no join report is made; values itself
                // must not be null, since its length is read.
                if(aidList.length == 0){
                    AppLogger.writeLog(9, this.tag, "battle join user size null");
                }else{
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_BATTLE_JOIN,"",(int) aidList[0], 0, "", 0L);
                }
            }else if(sample.kind == 7){
                if(aidList.length == 0){
                    AppLogger.writeLog(9, this.tag, "battle leave user size null");
                }else{
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_BATTLE_LEAVE,"",(int) aidList[0], 0, "", 0L);
                }
            }else if(sample.kind == 8){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_BATTLE_INTERRUPT);
            }else if(sample.kind == 9){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_BATTLE_STOP_GAME);
            }else if(sample.kind == 11){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_SCREEN_CUT_SUCCESS);
            } else if (sample.kind == 12) {
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_SCREEN_CUT_FAILED);
            }else if(sample.kind == 10){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_BATTLE_JOIN_FAILED);
            }else if(sample.kind == 5){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_ASSIST_JOIN_FAILED);
            }else if(sample.kind == 13){
                // Kinds 13 and 14 reuse the battle join log text when values is empty.
                if(aidList.length == 0){
                    AppLogger.writeLog(9, this.tag, "battle join user size null");
                }else{
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_FREE_MODE_JOIN,"",(int) aidList[0], 0, "", 0L);
                }
            }else if(sample.kind == 14){
                if(aidList.length == 0){
                    AppLogger.writeLog(9, this.tag, "battle join user size null");
                }else{
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_CONTROL_JOIN,"",(int) aidList[0], 0, "", 0L);
                }
            }else if(sample.kind == 17){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_JOIN_FAILED);
            }else if(sample.kind == 16){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_CONTROL_JOIN_EXIT);
            }
        }else if(event == 41){
            // Event payload: status is the sub-command and startedAt the id; endedAt is passed as
            // the second number only for sub-commands 4 and 5.
            Event e = (Event) data;
            long aid = e.startedAt;
            int subCmd = e.status;
            if(subCmd == 4){
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_JOIN_CONTROL,"",(int) aid, (int) e.endedAt, "", 0L);
            }else if(subCmd == 5){
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_LEAVE_CONTROL,"",(int) aid, (int) e.endedAt, "", 0L);
            }else if(subCmd == 6){
                // Besides reporting, sub-command 6 disables control in app data, resets the
                // controlling user id to -1 and notifies the play callback.
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_DISABLE_CONTROL);
                DataCenter.getInstance().getAppData().setControlDisabled(true);
                DataCenter.getInstance().getCoreData().setControlUserId(-1L);
                // The callback is checked for null first because none may be registered.
                if(AppListenerHelper.getInstance().getPlayCallback() != null){
                    AppListenerHelper.getInstance().getPlayCallback().onControlDisabled();
                }
            }else if(subCmd == 1){
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_JOIN_CONTROL_REMOTE,"",(int) aid, 0, "", 0L);
            }else if(subCmd == 2){
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_FREE_LEAVE_CONTROL_REMOTE,"",(int) aid, 0, "", 0L);
            }else if(subCmd == 3){
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_FREE_DISABLE_CONTROL_REMOTE);
            }
        }else if(event == 29){
            Timing timing = (Timing) data;
            // A null timing payload is ignored without any report.
            if(timing == null) return;
            // Any kind other than 1 treats endTime as remaining time: endTime 120 stores 120 and
            // reports the low-balance code with 120, while 0 or less reports the
            // end-by-low-balance code; kind 1 only reports the stream timeout notice.
            if(timing.kind != 1){
                int time = (int) timing.endTime;
                DataCenter.getInstance().getCoreData().setRemainTime(time);
                StreamStatusCode code;
                if(time > 0){
                    code = StreamStatusCode.CODE_STREAM_BALLANCE_LOW;
                }else{
                    code = StreamStatusCode.CODE_STREAM_END_BALLANCE_LOW;
                }
                ErrorReporter.getInstance().report(code,"",time,0,"",0L);
            }else{
                ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_STREAM_TIMEOUT_NOTIFY);
            }
        }
    }

    @Override
    public void cancelRequest(LogicType type, NetworkService.ResponseListener listener) {
        // Null listeners are ignored. The listener's pending requests are cancelled.
        if (listener == null) return;

        // getConnection may create and initialise the connection only to cancel on it.
        NetApi connection = getConnection(type);
        connection.cancelRequest(listener);
    }

    @Override
    public void addStateListener(LogicType type, NetworkService.StateListener listener) {
        // Adds the listener to the connection for the type, creating that connection first if it
        // is not cached.
        NetApi connection = getConnection(type);
        connection.addListener(listener);
    }

    @Override
    public void sendRequest(String server, int num, Object params, NetworkService.ResponseListener listener) {
        // Passes NetConfig.reconnectDelayMs as the fifth argument.
        sendRequestWithType(server, num, params, listener, NetConfig.reconnectDelayMs);
    }

    @Override
    public void sendRequestWithType(String server, int num, Object params, NetworkService.ResponseListener listener, int reconnectDelay) {
        // Always sends over the ACC connection; server, command number, params, listener and delay
        // are passed through unchanged.
        NetApi connection = getConnection(LogicType.ACC);
        connection.sendMessage(server, num, params, (NetworkService.ResponseListener) listener, reconnectDelay);
    }

    @Override
    public boolean isConnected(LogicType type) {
        NetApi connection = getConnection(type);
        // True only when the connection reports ConnState.CONNECTED; asking creates the connection
        // if it was not cached.
        return connection.getConnState() == ConnState.CONNECTED;
    }

    @Override
    public void disconnect(LogicType type) {
        NetApi connection = getConnection(type);
        // Only calls clearCache on the connection; the entry stays in the map and its listeners
        // are kept.
        connection.clearCache();
    }

    @Override
    public void removeStateListener(LogicType type, NetworkService.StateListener listener) {
        NetApi connection = getConnection(type);
        connection.removeListener(listener);
    }

    @Override
    public void pause() {
        // Calls readyUnInit on every cached connection but, unlike release, keeps them in the map
        // with their listeners, so later calls reuse them.
        for (NetApi wrapper : connections.values()) {
            wrapper.readyUnInit();
        }
    }
}
