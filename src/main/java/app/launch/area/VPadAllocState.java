/*
 * Asks the server for a virtual gamepad and keeps the allocation alive. onStart adds an ACC
 * listener, subscribes to MarkerEvent and ExtraEvent, sets the power mode and sends the allocation
 * request; DataEvent is subscribed from onCreate. A successful response stores the pad token,
 * default index, gamepad URL, host and LS address in core data, then marks the pad as allocated
 * and starts the heartbeat. An error response is mapped to a status code and reported. Network
 * changes resend the request until allocation succeeds, and websocket reopens after the first one
 * restart the heartbeat if a pad is allocated.
 */
package app.launch.area;

import com.draletro.play.api.ConnectionType;

import app.codec.ProtoCodec;
import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutConstants;
import app.event.DataEvent;
import app.event.EventBus;
import app.event.ExtraEvent;
import app.event.MarkerEvent;
import app.gameflow.BaseApplyState;
import app.network.NetworkManager;
import app.network.NetworkService;
import app.ping.PowerUtil;
import app.proto.Checksum;
import app.proto.Config;
import app.proto.Snapshot;
import app.utils.DeviceUtils;
import net.renvatec.NetConfig;
import net.renvatec.PayloadBuilder;
import net.renvatec.Request;
import player.control.PlayerController;
import stream.control.RequestBuilder;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import org.greenrobot.eventbus.Subscribe;

/**
 * 申请虚拟手柄
 */
public class VPadAllocState extends BaseApplyState implements NetworkService.StateListener {

    /**
     * Replaced with a new listener on every requestVPad call.
     */
    private NetworkService.ResponseListener responseCallback;
    /**
     * Stays false until a response with config.index 0 arrives. It gates the network-change
     * retries and the heartbeat restart.
     */
    boolean allocated;
    /**
     * True until the first ExtraEvent, so the first websocket open does not restart the heartbeat.
     */
    boolean firstOpen = true;
    @Override
    public void onEvent2(NetConfig.LogicType logicType, int type, Object content) {

    }

    @Override
    public void onTick(long time) {

    }

    @Override
    public void onCreate() {
        EventBus.getInstance().register(DataEvent.class, this);
    }

    @Override
    public void onStart() {
        NetworkManager.getInstance().addStateListener(NetConfig.LogicType.ACC, this);
        EventBus.getInstance().register(MarkerEvent.class, this);
        EventBus.getInstance().register(ExtraEvent.class, this);
        PowerUtil.getInstance().setPowerMode(AppConfig.getInstance().getPowerMode());
        requestVPad();
    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(MarkerEvent.class, this);
        EventBus.getInstance().unregister(ExtraEvent.class, this);
        EventBus.getInstance().unregister(DataEvent.class, this);
    }

    @Subscribe
    public void onEvent(DataEvent data) {
        // Any network type other than NETWORK_NONE resends the request while no pad is allocated.
        // Several changes before a response send several requests.
        if (data.data != NetConfig.NetworkType.NETWORK_NONE) {
            AppLogger.writeLog(9, "GameStatus_direct_scanC", "CB-> onNetworkChanged(),state:" + data.data);
            if (!allocated){
                requestVPad();
            }
        }
    }

    @Subscribe
    public void onEvent(MarkerEvent data) {
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }


    private void requestVPad() {
        responseCallback = new NetworkService.ResponseListener() {
            @Override
            public void onResponse(int msgType, Object response, Request request) {
                Snapshot resData = ((Snapshot) response);
                AppLogger.writeLog(9, "GameStatus_direct_scanC", "receive alloc vPad msg " + (DeviceUtils.sanitizeString(resData == null ? "" : resData.toString())));
                // Index 0 is the success path; any other index is reported as an error.
                if (resData.config.index == 0) {
                    Config resBody = resData.extra;
                    // The extra config needs at least one entry. The first entry's `first` value
                    // becomes the default index.
                    if (resBody != null && resBody.entries.length != 0) {
                        DataCenter.getInstance().getCoreData().setPadToken(resBody.note);
                        DataCenter.getInstance().getCoreData().setFirstDefaultIndex(resBody.entries[0].first);
                        DataCenter.getInstance().getCoreData().setControllerGamePadUrl(resBody.url);
                        DataCenter.getInstance().getCoreData().setFlagStr(resBody.host);
                    } else {
                        AppLogger.writeLog(9, "GameStatus_direct_scanC", "receive padInfo length null");
                    }
                    // Runs whether or not the entries passed the check above, but only when extra
                    // is present. The count is scaled by 100, e.g. 3 becomes 300.
                    if (resData.extra != null) {
                        // For example, a count of 3 is stored as 300, together with the title.
                        DataCenter.getInstance().getCoreData().setLsIpv4(resData.extra.title, resData.extra.count * 100);
                    }
                    // The pad is marked as allocated whenever the index is 0, even if extra was
                    // null or its entries were empty.
                    markAllocated();
                } else {
                    // The code is looked up from config.count and config.key. A null result means
                    // nothing is reported; otherwise the code is reported with 2201 and the key.
                    StreamStatusCode error = StreamStatusCode.getEnum(resData.config.count, 0, false, resData.config.key);
                    if (error != null) {
                        ErrorReporter.getInstance().report(error.set(error.reportCode(), 2201, true, resData.config.key));
                    }
                }
            }

            @Override
            public void onData(Request response) {
            }
        };
        String connectId = PayloadBuilder.generateReqId();
        // The vPad id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException before anything is sent.
        Checksum controllerGamepadReq = RequestBuilder.createAllocGamePadWithDesc(connectId, Integer.parseInt(DataCenter.getInstance().getAppData().getVPad().getvPadId()), 0, ConnectionType.Remote,
                DataCenter.getInstance().getAppData().getVPad().getvPadCert());
        // Sent as message type 33, with the retry count taken from
        // TimeoutConstants.timerRetryCount.
        NetworkManager.getInstance().sendRequestWithType(connectId, 33, ProtoCodec.encode(controllerGamepadReq), responseCallback, TimeoutConstants.timerRetryCount);
    }

    private void markAllocated() {
        allocated = true;
        // The heartbeat starts as soon as the allocation succeeds.
        PlayerController.getInstance().startHeartbeat();

    }

    @Subscribe
    public void onEvent(ExtraEvent data) {
        AppLogger.writeLog(9, getTag(), "on onWebsocketOpened event");
        // The first open only clears firstOpen. For example, on the second open with a pad
        // allocated, the heartbeat is started again.
        if (!firstOpen){
            if (allocated){
                PlayerController.getInstance().startHeartbeat();
            }
        }
        firstOpen = false;
    }
}
