/*
 * Runs the area-allocation step of a game launch: it asks the server to launch or relaunch a game,
 * waits for allocation notifications, and hands off to the next game state once a machine is
 * assigned. onStart registers for network and event-bus callbacks, applies the power config,
 * starts the allocation timeout and sends the launch request. onEvent2 then reacts to event code
 * 17: a queuing notice starts rank polling, a preparing notice stops polling, and an allocated
 * notice copies the session details into DataCenter, picks the codec and calls switchTo. Each
 * request kind keeps its listener in a field so that a new send or onStop can cancel the
 * outstanding one, and requestPending stops a websocket-open event from sending a second launch
 * while one is in flight. onStop undoes the registrations and clears the timers and per-run
 * fields.
 */
package app.launch.area;

import android.text.TextUtils;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.datacenter.InputState;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.event.ExtraEvent;
import app.event.EventBus;
import app.event.MarkerEvent;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.net.UnionQueue;
import app.network.NetworkManager;
import app.network.NetworkService;
import app.network.NetworkService.ResponseListener;
import app.ping.PowerUtil;
import app.proto.Checksum;
import app.proto.Config;
import app.proto.ResultMessage;
import app.proto.Report;
import app.proto.Request2;
import app.proto.Tag;
import app.proto.TimeParts;
import app.proto.VideoStats;
import app.stream.api2.StreamFacade;
import app.utils.DeviceUtils;
import net.renvatec.NetConfig;
import net.renvatec.NetConfig.LogicType;
import net.renvatec.PayloadBuilder;
import net.renvatec.Request;
import org.greenrobot.eventbus.Subscribe;
import app.codec.ProtoCodec;
import stream.control.AppListenerHelper;
import stream.control.RequestBuilder;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

/**
 * A BaseApplyState whose lifecycle hooks drive the launch; as a NetworkService.StateListener it
 * receives server notifications through onEvent2 once onStart has registered it for LogicType.ACC.
 */
public class AreaLaunchHandler extends BaseApplyState implements NetworkService.StateListener
{
    // Request callbacks
    ResponseListener launchGameCallback;
    /**
     * Holds the listener of the outstanding release request so that cancelExitRequest can cancel
     * it; it is null when no release is in flight.
     */
    ResponseListener exitCallback;
    /**
     * Holds the listener of the latest queue-rank query; requestQueueRank cancels the previous one
     * before replacing it, so at most one query is tracked.
     */
    ResponseListener queueRankCallback;

    // State
    boolean reallocating = false;
    /**
     * Picks the request that sendLaunchRequest sends. It starts equal to the reallocation flag and
     * drops to false once a relaunch response has a nonzero body index, so later retries send a
     * fresh launch instead.
     */
    boolean useRelaunch = false;
    /**
     * True from the moment a launch or relaunch request is sent until one of its callbacks runs;
     * the ExtraEvent handler restarts the launch only while it is false.
     */
    boolean requestPending = false;
    /**
     * Set when a launch response arrives (or a relaunch succeeds) and cleared when a release
     * completes; requestRelease sends an exit request only while it is true.
     */
    boolean launched = false;

    /**
     * Built on the first launch request and reused on every retry within the same run; onStop
     * resets it so the next run builds a new one.
     */
    String streamInfo = null;
    /**
     * Token reused as both the request token and the relaunch argument across relaunch retries; an
     * empty value makes sendRelaunchGameRequest generate a new one.
     */
    String relaunchSession = "";
    /**
     * Start time passed to the detailed allocation reports; it is recorded just after beginLaunch
     * has sent the first request.
     */
    long launchStartTime = 0L;

    @Override
    public void onCreate()
    {
        // Do nothing
    }

    /**
     * Reads the reallocation flag, registers for notifications and events, then starts the launch;
     * registration comes before beginLaunch so a fast server reply is not missed.
     */
    @Override
    public void onStart()
    {
        // The parameter is cast straight to boolean, so it must hold a Boolean when present. When
        // it is missing, reallocating keeps its current value while useRelaunch below becomes
        // false.
        Object val = getParam("IS_RALLOCETYPE");
        boolean realloc = false;
        if (val != null)
        {
            realloc = (boolean)val;
            reallocating = realloc;
        }

        useRelaunch = realloc;

        NetworkService nm = NetworkManager.getInstance();
        // Without this registration onEvent2 would never be called and no allocation notice would
        // be seen.
        nm.addStateListener(LogicType.ACC, this);

        EventBus eb = EventBus.getInstance();
        // Both event classes are handled by the @Subscribe onEvent overloads further down.
        eb.register(MarkerEvent.class, this);
        eb.register(ExtraEvent.class, this);

        AppConfig config = AppConfig.getInstance();
        PowerUtil.getInstance().apply(config.getPowerConfig());

        beginLaunch();

        launchStartTime = System.currentTimeMillis();
    }

    /**
     * Tears down what onStart set up: the launch request and allocation timer, rank polling and
     * its request, the release request, then the listeners.
     */
    @Override
    public void onStop()
    {
        cancelPendingRequests();
        clearQueuePolling();
        cancelExitRequest();

        NetworkService nm = NetworkManager.getInstance();
        nm.removeStateListener(LogicType.ACC, this);

        EventBus eb = EventBus.getInstance();
        eb.unregister(MarkerEvent.class, this);
        eb.unregister(ExtraEvent.class, this);

        // Clearing these forces the next run to build a new stream description and relaunch token
        // rather than reusing this run's values.
        streamInfo = null;
        relaunchSession = "";
    }

    @Override
    public void onTick(long ms)
    {}

    /**
     * Only eventCode 17 is handled, and its data must be a Report; any other code is ignored.
     */
    @Override
    public void onEvent2(LogicType type, int eventCode, Object data)
    {
        switch (eventCode)
        {
            case 17:
            {
                Report notify = (Report) data;

                // Only these two fields are read under a null check on detail.
                if (notify.detail != null)
                {
                    DataCenter.getInstance().getCoreData().setControllerGamePadUrl(notify.detail.url);
                    DataCenter.getInstance().getCoreData().setFlagStr(notify.detail.host);
                }

                // 11: preparing, 2: queuing, 1/4/5: allocated
                switch (notify.type)
                {
                    // Preparing: the allocation timer is started only if none is running, so an
                    // existing countdown keeps its original deadline. Polling stops because the
                    // queue is over, and the queue-out event is reported once per queue exit.
                    case 11:
                    {
                        TimelineLog.logStep("AREA: receive alloc prepare notify:" + StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE.reportCode());

                        // The prepare notice is reported only on a first allocation, not when
                        // reallocating.
                        if (!reallocating)
                        {
                            ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE, DeviceUtils.sanitizeString(notify.toString()), 0, 0, "", launchStartTime);
                        }

                        startAllocateTimeout();
                        clearQueuePolling();

                        InputState is = DataCenter.getInstance().getInputState();

                        if (is.queuing)
                        {
                            is.queuing = false;
                            ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                        }

                        break;
                    }
                    // Queuing: the queuing flag makes the queuing report fire once on entering the
                    // queue, so repeated notices only refresh the rank.
                    case 2:
                    {
                        TimelineLog.logStep("AREA: receive alloc queuing notify:" + StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUING.reportCode());

                        InputState inputState = DataCenter.getInstance().getInputState();
                        if (!inputState.queuing)
                        {
                            inputState.queuing = true;
                            ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUING, DeviceUtils.sanitizeString(notify.toString()), notify.count, notify.flags, "", 0);
                        }

                        // Queries the rank at once; waitInQueue then cancels the allocation timer
                        // and the launch request and starts 15-second polling, so time spent
                        // queuing does not count against the allocation timeout.
                        requestQueueRank();
                        waitInQueue();
                        break;
                    }
                    // Allocated: stops the allocation timer and copies the session fields from the
                    // notification into core data before choosing codec and next state.
                    case 1:
                    {
                        TimelineLog.logStep("AREA: receive alloc success notify:" + StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS.reportCode());
                        TimelineLog.logSpend();

                        cancelAllocateTimeout();

                        DataCenter.getInstance().getCoreData().setToken(notify.detail.region);
                        DataCenter.getInstance().getCoreData().setVersionStr(notify.detail.zone);
                        DataCenter.getInstance().getCoreData().setPadToken(notify.detail.note);
                        // size is cast to int, so a value beyond the int range is truncated.
                        DataCenter.getInstance().getCoreData().setUGameID((int) notify.detail.size);
                        DataCenter.getInstance().getCoreData().setPadInfoList(RequestBuilder.toList(notify.detail.entries));
                        DataCenter.getInstance().getCoreData().setResourceDomain(notify.detail.token);
                        DataCenter.getInstance().getCoreData().setFlowID(notify.flowId);
                        DataCenter.getInstance().getCoreData().setVimID(notify.detail.created);

                        // A zero priority leaves the earlier stream type in place.
                        if (notify.payload.priority != 0)
                        {
                            DataCenter.getInstance().getAppData().setStreamType(notify.payload.priority);
                        }

                        AppLogger.writeLog(9, getTag(), "streamType: " + notify.payload.priority);

                        applyIpAddresses(notify);

                        // The stream facade is enabled only when both seconds and minutes equal 1;
                        // any other combination, or a missing extra, leaves it unchanged.
                        TimeParts extra = notify.extra;
                        if (extra != null)
                        {
                            if (extra.seconds == 1 && extra.minutes == 1)
                            {
                                StreamFacade.getInstance().setEnabled(true);
                            }
                        }

                        Config notifyDetail = notify.detail;
                        // When detail.kind is 0 the notice is only reported and the method ends
                        // without cancelling requests or switching state.
                        if (notifyDetail != null && notifyDetail.kind == 0)
                        {
                            ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_GFE, DeviceUtils.sanitizeString(notify.toString()));
                        }
                        else
                        {
                            // The app-level forceH265 flag wins over the server; otherwise H.265
                            // is on only when payload.kind is 1.
                            if (DataCenter.getInstance().getAppData().forceH265)
                            {
                                DataCenter.getInstance().getCoreData().setH265(true);
                            }
                            else
                            {
                                DataCenter.getInstance().getCoreData().setH265(notify.payload.kind == 1);
                            }

                            int fpsLimit = notify.payload.count;
                            // The server limit can only lower fps. For example, with fps 60 a
                            // limit of 30 sets 30, while a limit of 0 or 90 leaves 60.
                            if (fpsLimit != 0 && fpsLimit < DataCenter.getInstance().getStreamData().fps)
                            {
                                AppLogger.writeLog(4, getTag(), "fps limit ,use be fps: " + fpsLimit);
                                DataCenter.getInstance().getStreamData().setFps(fpsLimit);
                            }

                            // The test flag is applied after the fps step and overrides the choice
                            // made just above.
                            if (DataCenter.getInstance().getTestConfig().forceH265Test)
                            {
                                DataCenter.getInstance().getCoreData().setH265(true);
                            }

                            DataCenter.getInstance().getCoreData().setDefaultTvMouseMode(notify.detail.format);
                            // detail.format is stored as the default TV mouse mode, and a value of
                            // 1 also turns on low latency.
                            DataCenter.getInstance().getAppData().setLowLatency(notify.detail.format == 1);

                            if (DataCenter.getInstance().getCoreData().h265)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_CODEC_H265, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }
                            else
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_CODEC_H264, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }

                            // payload.kind 1 with client 0 is reported and ends handling here; the
                            // allocation timer is already cancelled, but the launch request,
                            // polling and state stay as they are.
                            if (notify.payload.kind == 1 && DataCenter.getInstance().getHostData().client == 0)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_NOT_SUPPORT_ERROR, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                                return;
                            }

                            // The reverse mismatch is only reported and the flow goes on.
                            if (notify.payload.kind == 0&& DataCenter.getInstance().getHostData().client == 1)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_SUPPORT_ERROR, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }


                            // Cancels the launch request and polling before leaving this state so
                            // their callbacks do not fire into the next one.
                            cancelPendingRequests();
                            clearQueuePolling();

                            InputState is = DataCenter.getInstance().getInputState();
                            if (is.queuing)
                            {
                                is.queuing = false;
                                ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                            }

                            // A reallocation goes to startGsmAndLs; a first allocation goes to
                            // waitingStartGame and tells app listeners that play is prepared.
                            if (reallocating)
                            {
                                ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS, DeviceUtils.sanitizeString(notify.toString()), 0, 0, "", launchStartTime);
                                switchTo(GameState.startGsmAndLs);
                            }
                            else
                            {
                                ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS, DeviceUtils.sanitizeString(notify.toString()), DataCenter.getInstance().getCoreData().allocReportValue, 0, "", launchStartTime);
                                switchTo(GameState.waitingStartGame);

                                AppListenerHelper.getInstance().dispatchPlayPrepared();
                            }
                        }
                        break;
                    }
                    // Types 4 and 5 run the same steps as type 1, repeated line for line, so a
                    // change to one branch has to be made in both.
                    case 4:
                    case 5:
                    {
                        TimelineLog.logStep("AREA: receive alloc success notify:" + StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS.reportCode());
                        TimelineLog.logSpend();

                        cancelAllocateTimeout();

                        DataCenter.getInstance().getCoreData().setToken(notify.detail.region);
                        DataCenter.getInstance().getCoreData().setVersionStr(notify.detail.zone);
                        DataCenter.getInstance().getCoreData().setPadToken(notify.detail.note);
                        DataCenter.getInstance().getCoreData().setUGameID((int) notify.detail.size);
                        DataCenter.getInstance().getCoreData().setPadInfoList(RequestBuilder.toList(notify.detail.entries));
                        DataCenter.getInstance().getCoreData().setResourceDomain(notify.detail.token);
                        DataCenter.getInstance().getCoreData().setFlowID(notify.flowId);
                        DataCenter.getInstance().getCoreData().setVimID(notify.detail.created);

                        if (notify.payload.priority != 0)
                        {
                            DataCenter.getInstance().getAppData().setStreamType(notify.payload.priority);
                        }

                        AppLogger.writeLog(9, getTag(), "streamType: " + notify.payload.priority);

                        applyIpAddresses(notify);

                        TimeParts timeParts = notify.extra;
                        if (timeParts != null)
                        {
                            if (timeParts.seconds == 1 && timeParts.minutes == 1)
                            {
                                StreamFacade.getInstance().setEnabled(true);
                            }
                        }

                        Config notifyDetail = notify.detail;
                        if (notifyDetail != null && notifyDetail.kind == 0)
                        {
                            ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_GFE, DeviceUtils.sanitizeString(notify.toString()));
                        }
                        else
                        {
                            if (DataCenter.getInstance().getAppData().forceH265)
                            {
                                DataCenter.getInstance().getCoreData().setH265(true);
                            }
                            else
                            {
                                DataCenter.getInstance().getCoreData().setH265(notify.payload.kind == 1);
                            }

                            int fpsLimit = notify.payload.count;
                            if (fpsLimit != 0 && fpsLimit < DataCenter.getInstance().getStreamData().fps)
                            {
                                AppLogger.writeLog(4, getTag(), "fps limit ,use be fps: " + fpsLimit);
                                DataCenter.getInstance().getStreamData().setFps(fpsLimit);
                            }

                            if (DataCenter.getInstance().getTestConfig().forceH265Test)
                            {
                                DataCenter.getInstance().getCoreData().setH265(true);
                            }

                            DataCenter.getInstance().getCoreData().setDefaultTvMouseMode(notify.detail.format);
                            DataCenter.getInstance().getAppData().setLowLatency(notify.detail.format == 1);

                            if (DataCenter.getInstance().getCoreData().h265)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_CODEC_H265, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }
                            else
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_NOTIFY_CODEC_H264, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }

                            if (notify.payload.kind == 1 && DataCenter.getInstance().getHostData().client == 0)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_NOT_SUPPORT_ERROR, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                                return;
                            }

                            if (notify.payload.kind == 0&& DataCenter.getInstance().getHostData().client == 1)
                            {
                                ErrorReporter.getInstance().report(StreamStatusCode.CODE_PLAYER_SUPPORT_ERROR, notify.payload.kind + " Client:" + DataCenter.getInstance().getHostData().client);
                            }


                            cancelPendingRequests();
                            clearQueuePolling();

                            InputState is = DataCenter.getInstance().getInputState();

                            if (is.queuing)
                            {
                                is.queuing = false;
                                ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
                            }

                            if (reallocating)
                            {
                                ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS, DeviceUtils.sanitizeString(notify.toString()), 0, 0, "", launchStartTime);
                                switchTo(GameState.startGsmAndLs);
                            }
                            else
                            {
                                ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_LS, DeviceUtils.sanitizeString(notify.toString()), DataCenter.getInstance().getCoreData().allocReportValue, 0, "", launchStartTime);
                                switchTo(GameState.waitingStartGame);

                                AppListenerHelper.getInstance().dispatchPlayPrepared();
                            }
                        }
                    }
                }
                // Ends handling of event code 17.
                break;
            }
        }
    }

    /**
     * Stores the address details from an allocated notice. The IPv6 cache is written first in
     * every case, with the port multiplied by 100, for example port 12 stored as 1200.
     */
    public void applyIpAddresses(Report notify)
    {
        DataCenter.getInstance().getCoreData().setLsIpv6Cache(notify.detail.path, notify.detail.port * 100);

        // When the app's ipv4Open flag is false, IPv6 is disabled and cleared whatever path the
        // server sent.
        if (!DataCenter.getInstance().getAppData().ipv4Open)
        {
            DataCenter.getInstance().getCoreData().setIpv6Enabled(false);
            DataCenter.getInstance().getCoreData().setLsIpv6(null, 0);

            ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_IPV4_NOT_OPEN_PRIORITY);
        }
        else
        {
            // With an empty path IPv6 is disabled and cleared, reporting a different code than the
            // branch above; only a non-empty path enables it with the scaled port.
            if (TextUtils.isEmpty(notify.detail.path))
            {
                DataCenter.getInstance().getCoreData().setIpv6Enabled(false);
                DataCenter.getInstance().getCoreData().setLsIpv6(null, 0);

                ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_IPV4_IPV6_NOT_EXIST);
            }
            else
            {
                DataCenter.getInstance().getCoreData().setIpv6Enabled(true);
                DataCenter.getInstance().getCoreData().setLsIpv6(notify.detail.path, notify.detail.port * 100);
            }
        }

        // An empty title leaves any earlier IPv4 address in place; otherwise count is scaled by
        // 100 like the IPv6 port.
        if (!TextUtils.isEmpty(notify.detail.title))
        {
            DataCenter.getInstance().getCoreData().setLsIpv4(notify.detail.title, notify.detail.count * 100);
        }
    }

    /**
     * The response's timestamp, cast to int, is used as the game id to release; rePrepare true
     * means the state moves to rePrepareArea after the release answers or fails.
     */
    void handleOtherGameRunning(ResultMessage rsp)
    {
        int gameId = (int)rsp.timestamp;
        requestRelease(gameId, true);
    }

    /**
     * Current rank-polling period in seconds; 0 means no polling timer is set by this class.
     */
    private int rankPeriod = 0;

    /**
     * Returns early when the period is unchanged, so repeated rank replies with the same period do
     * not add the timer again.
     */
    private void startRankPolling(int period)
    {
        if (rankPeriod == period)
        {
            return;
        }

        AppLogger.writeLog(8, getTag(), "startReqRankPeriod, period:" + period);
        rankPeriod = period;
        // Seconds to milliseconds, for example 15 gives 15000.
        int intervalMs = period * 1000;

        TimeoutManager.getInstance().addTimer(getPollKey(), intervalMs, -1, new TimeoutCallback()
        {
            @Override
            public void onTimeout(String pollKey, long stamp)
            {
                requestQueueRank();
            }
        });
    }

    /**
     * Called on a queuing notice: stops the allocation timer and any launch request, then polls
     * the rank every 15 seconds until a later reply supplies a different period.
     */
    void waitInQueue()
    {
        cancelPendingRequests();
        startRankPolling(15);
    }

    /**
     * Clears polling and any release request first so stale callbacks cannot fire, then starts the
     * allocation timer before sending so the timeout covers the request itself.
     */
    void beginLaunch()
    {
        AppLogger.writeLog(9, getTag(), "beginLaunch");

        clearQueuePolling();
        cancelExitRequest();
        startAllocateTimeout();
        sendLaunchRequest();
    }

    /**
     * Also the retry entry point: both failure callbacks and a rejected relaunch call it, and it
     * sends whichever kind useRelaunch currently selects.
     */
    void sendLaunchRequest()
    {
        if (!useRelaunch)
        {
            sendLaunchGameRequest();
        }
        else
        {
            sendRelaunchGameRequest();
        }
    }

    /**
     * Sends an exit request for gameId only when a launch was acknowledged. Otherwise nothing is
     * sent and, when rePrepare is true, the state switches at once.
     */
    void requestRelease(int gameId, boolean rePrepare)
    {
        cancelExitRequest();
        if (launched)
        {
            exitCallback = new ResponseListener()
            {
                @Override
                public void onResponse(int code, Object data, Request request)
                {
                    // A release response clears launched whatever its code; rePrepare then decides
                    // whether to switch.
                    launched = false;
                    if (rePrepare)
                    {
                        switchTo(GameState.rePrepareArea);
                    }
                }

                @Override
                public void onData(Request request)
                {
                    // The failure path reports timeout or send failure depending on the ACC
                    // connection; launched is left unchanged here.
                    if (NetworkManager.getInstance().isConnected(LogicType.ACC))
                    {
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_BE_EXIT_REQ_TIMEOUT, "WebSocket is Connected");
                    }
                    else
                    {
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELEASE_BE_EXIT_REQ_FAIL, "WebSocket not Connected");
                    }

                    if (rePrepare)
                    {
                        switchTo(GameState.rePrepareArea);
                    }
                }
            };

            // The same token identifies the request and is embedded in the exit message, so the
            // response can be matched to this listener.
            String token = PayloadBuilder.generateToken();
            Checksum exit = RequestBuilder.createExitGame(token, gameId);
            byte[] payload = ProtoCodec.toByteArray(exit);

            NetworkService nm = NetworkManager.getInstance();
            nm.sendRequestWithType(token, 9, payload, exitCallback, NetConfig.requestTimeoutMs);
        }
        else
        {
            if (rePrepare)
            {
                switchTo(GameState.rePrepareArea);
            }
        }
    }

    /**
     * The input state's stream mode counts the remaining retries for a token-invalid close. Each
     * event with a positive count decrements it and re-prepares; at 0 only a final failure is
     * reported and the state stays. For example, with a count of 2, two events re-prepare (2→1,
     * 1→0) and the third reports the failure.
     */
    @Subscribe
    public void onEvent(MarkerEvent event)
    {
        int times = DataCenter.getInstance().getInputState().getStreamMode();
        if (times > 0)
        {
            DataCenter.getInstance().getInputState().setStreamMode(times - 1);
            AppLogger.writeLog(9, getTag(), "on onWebsockectTokenInvalid event");

            ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_WEBSOCKET_CLOSE_TOKENVALID);
            switchTo(GameState.rePrepareArea);
        }
        else
        {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APLY_AREA_FINAL_FAIL, StreamStatusCode.CODE_WEBSOCKET_CLOSE_TOKENVALID.reportCode() + " onWebsockectTokenInvalid retry three times!");
        }
    }

    /**
     * A websocket-open event restarts the whole launch, but only when no launch or relaunch
     * request is waiting for an answer, so a reconnect does not send a duplicate.
     */
    @Subscribe
    public void onEvent(ExtraEvent event)
    {
        AppLogger.writeLog(9, getTag(), "on onWebsocketOpened event");

        if (!requestPending)
        {
            beginLaunch();
        }
    }

    /**
     * Removes the allocation timer only if one exists, so it is harmless to call from several
     * paths.
     */
    void cancelAllocateTimeout()
    {
        if (TimeoutManager.getInstance().hasTimer(TimeoutConstants.timeoutAllocateKey))
        {
            AppLogger.writeLog(9, getTag(), "cancelAllocateTimeOut");
            TimeoutManager.getInstance().removeTimer(TimeoutConstants.timeoutAllocateKey);
        }
    }

    /**
     * Stops both the allocation countdown and the outstanding launch request; requestPending is
     * not changed here.
     */
    void cancelPendingRequests()
    {
        cancelAllocateTimeout();
        cancelLaunchGameRequest();
    }

    void clearQueuePolling()
    {
        stopQueueInfoPolling();
    }

    /**
     * Cancels the tracked release request through the network manager and clears the field so it
     * is not cancelled twice.
     */
    void cancelExitRequest()
    {
        if (exitCallback != null)
        {
            NetworkManager.getInstance().cancelRequest(LogicType.ACC, exitCallback);
            exitCallback = null;
        }
    }

    void cancelLaunchGameRequest()
    {
        if (launchGameCallback != null)
        {
            AppLogger.writeLog(8, getTag(), "stopLaunchGame()");
            NetworkManager.getInstance().cancelRequest(LogicType.ACC, launchGameCallback);
            launchGameCallback = null;
        }
    }

    /**
     * Does nothing while an allocation timer already runs. On expiry it only reports a code and
     * does not change state.
     */
    void startAllocateTimeout()
    {
        if (!TimeoutManager.getInstance().hasTimer(TimeoutConstants.timeoutAllocateKey))
        {
            AppLogger.writeLog(9, getTag(), "startAllocateTimeOut");
            TimeoutManager.getInstance().addTimer(TimeoutConstants.timeoutAllocateKey, TimeoutConstants.timeoutAllocateMillis, new TimeoutCallback()
            {
                @Override
                public void onTimeout(String key, long stamp)
                {
                    // The report code is chosen in order: reallocating first, then no websocket
                    // connection, then a launch that never succeeded, and otherwise the plain
                    // timeout.
                    if (reallocating)
                    {
                        ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT);
                    }
                    else if (!DataCenter.getInstance().getCoreData().isWebsocketConnected())
                    {
                        ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT);
                    }
                    else if (!DataCenter.getInstance().getCoreData().isLaunchSuccess())
                    {
                        ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED);
                    }
                    else
                    {
                        ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Cancels any rank query, then removes the polling timer. rankPeriod is reset only when a
     * timer was found, which lets the next startRankPolling(15) go through instead of being
     * skipped as unchanged.
     */
    private void stopQueueInfoPolling()
    {
        cancelQueueRankRequest();

        if (TimeoutManager.getInstance().hasTimer(getPollKey()))
        {
            AppLogger.writeLog(8, getTag(), "stopPollQueueInfo");
            TimeoutManager.getInstance().removeTimer(getPollKey());
            rankPeriod = 0;
        }
    }

    private void cancelQueueRankRequest()
    {
        if (queueRankCallback != null)
        {
            AppLogger.writeLog(8, getTag(), "cancelGameQueueRankReq()");
            NetworkManager.getInstance().cancelRequest(LogicType.ACC, queueRankCallback);
            queueRankCallback = null;
        }
    }

    /**
     * Built from the class name plus "poll", so each call gives the same key and start and stop
     * address the same timer.
     */
    String getPollKey()
    {
        return TimeoutConstants.buildClassId(AreaLaunchHandler.class.getName() + "poll");
    }

    /**
     * Replaces any outstanding rank query with a new request of type 21 under a fresh random
     * token.
     */
    void requestQueueRank()
    {
        cancelQueueRankRequest();

        queueRankCallback = new ResponseListener()
        {
            @Override
            public void onResponse(int code, Object data, Request request)
            {
                VideoStats rsp = (VideoStats) data;
                AppLogger.writeLog(8, getTag(), "ReqLaunchRank received " +
                        ",errcode:" + rsp.body.index +
                        ",info rank:" + rsp.height +
                        ",total:" + rsp.bitrate +
                        ",ewtime:" + rsp.fps +
                        ",response:" + DeviceUtils.sanitizeString(rsp.toString()));

                // A reply counts only with body index 0, non-negative height and positive width.
                // Width becomes the new polling period in seconds, for example 30 moves polling
                // from 15 s to 30 s; height, bitrate and fps are reported as rank, total and wait
                // time.
                if (rsp.body.index == 0 && rsp.height >= 0 && rsp.width > 0)
                {
                    startRankPolling(rsp.width);

                    ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_QUEUE_INFO_SUCC, "请求排队信息成功:" + DeviceUtils.sanitizeString(rsp.toString()), rsp.height, rsp.bitrate, "", 0);

                    UnionQueue.reportRankInfo(rsp.height, rsp.bitrate, rsp.fps);
                }
            }

            // Failure path: reports timeout or failure by connection state; the polling timer is
            // left running, so the next tick asks again.
            @Override
            public void onData(Request request)
            {
                AppLogger.writeLog(6, getTag(), "ReqLaunchRank timeout");

                if (NetworkManager.getInstance().isConnected(LogicType.ACC))
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_QUEUE_INFO_REQ_TIMEOUT, "WebSocket is Connected");
                }
                else
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_QUEUE_INFO_REQ_FAILED, "WebSocket not Connected");
                }
            }
        };

        String token = DeviceUtils.randomToken();
        Checksum rankRequest = RequestBuilder.createLaunchRank(token);
        NetworkService nm = NetworkManager.getInstance();

        nm.sendRequest(token, 21, ProtoCodec.toByteArray(rankRequest), queueRankCallback);
    }

    /**
     * Sends a fresh launch, cancelling any earlier launch or relaunch listener first since both
     * use launchGameCallback.
     */
    void sendLaunchGameRequest()
    {
        AppLogger.writeLog(8, getTag(), "requestLaunchGame()");

        cancelLaunchGameRequest();

        launchGameCallback = new ResponseListener()
        {
            @Override
            public void onResponse(int code, Object data, Request request)
            {
                // Any response marks the game launched, but the launch-success flag is set only
                // when info.index is 0.
                requestPending = false;
                launched = true;

                ResultMessage rsp = (ResultMessage)data;
                Tag rspHead = rsp.info;

                int resultCode = rspHead.count;
                if (rspHead.index == 0)
                {
                    DataCenter.getInstance().getCoreData().setLaunchSuccess(true);

                    TimelineLog.logStep("AREA: receive launch game:" + StreamStatusCode.CODE_REQ_LAUNCH_GAME_SUCC.reportCode());
                    ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_REQ_LAUNCH_GAME_SUCC, "deviceInfo:" + DeviceUtils.buildDeviceInfoJson(DataCenter.getInstance().getAppData().context) + ",rspBody:" + DeviceUtils.sanitizeString(rsp.toString()), 0, 0, "", request.startTime);
                }

                // The flow id from the response is stored whatever the result, and an allocated
                // notice later overwrites it.
                String flowId = rsp.label;
                DataCenter.getInstance().getCoreData().setFlowID(flowId);

                // When info.count matches the other-game-running code, that game is released and
                // the state goes to rePrepareArea.
                if (resultCode == StreamStatusCode.CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING.reportCode())
                {
                    handleOtherGameRunning(rsp);
                }
            }

            @Override
            public void onData(Request request)
            {
                AppLogger.writeLog(8, getTag(), "requestLaunchGame()");

                requestPending = false;

                DataCenter.getInstance().getCoreData().setLaunchSuccess(false);

                if (NetworkManager.getInstance().isConnected(LogicType.ACC))
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT, "WebSocket is Connected");
                }
                else
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_REQ_LAUNCH_GAME_SEND_FAILED, "WebSocket not Connected");
                }

                sendLaunchRequest();
            }
        };

        String token = DeviceUtils.randomToken();
        // Built only once per run, so retries send the same stream description.
        if (TextUtils.isEmpty(streamInfo))
        {
            streamInfo = RequestBuilder.buildStreamInfo(true);
        }

        Checksum launchGame = RequestBuilder.createLaunchGame(token, streamInfo);
        // Set before sending so an ExtraEvent arriving during the send does not start another
        // launch.
        requestPending = true;

        TimelineLog.logStep("AREA: send launch game");
        AppLogger.writeLog(9, getTag(), "send CGReqLaunchGame StreamInfo:" + streamInfo);

        // The message's own sequence value is used as the request type.
        NetworkManager.getInstance().sendRequest(token, launchGame.sequence, ProtoCodec.toByteArray(launchGame), launchGameCallback);
    }

    /**
     * Sends a relaunch for the current session, sharing launchGameCallback with the fresh launch
     * so only one of them is outstanding.
     */
    void sendRelaunchGameRequest()
    {
        AppLogger.writeLog(8, getTag(), "requestReLaunchGame()");

        cancelLaunchGameRequest();

        launchGameCallback = new ResponseListener()
        {
            @Override
            public void onResponse(int code, Object data, Request request)
            {
                requestPending = false;

                Request2 rsp = (Request2) data;
                // A nonzero body index switches this run to fresh launches for good and sends one
                // right away; index 0 marks the game launched.
                if (rsp.body.index != 0)
                {
                    useRelaunch = false;
                    sendLaunchRequest();
                }
                else
                {
                    launched = true;
                }
            }

            @Override
            public void onData(Request request)
            {
                requestPending = false;

                AppLogger.writeLog(8, getTag(), "requestReLaunchGame()");

                if (NetworkManager.getInstance().isConnected(LogicType.ACC))
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELAUNCH_GAME_SEND_TIMEOUT, "WebSocket is Connected");
                }
                else
                {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_RELAUNCH_GAME_SEND_FAIL, "WebSocket not Connected");
                }

                sendLaunchRequest();
            }
        };

        // The token is generated once and kept until onStop, so every relaunch retry carries the
        // same value.
        if (TextUtils.isEmpty(relaunchSession))
        {
            relaunchSession = DeviceUtils.randomToken();
        }

        Checksum relaunch = RequestBuilder.createRelaunchGame(relaunchSession);
        requestPending = true;

        // relaunchSession serves as the request token as well as the relaunch argument.
        NetworkManager.getInstance().sendRequest(relaunchSession, relaunch.sequence, ProtoCodec.toByteArray(relaunch), launchGameCallback);
    }
}
