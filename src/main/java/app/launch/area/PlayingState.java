/*
 * Drives the session while the stream is playing. onCreate subscribes to ACC network events and
 * MarkerEvent. onStart disables the input view, writes the timeline log and attaches
 * controlListener to the shared PacketDispatcher. It also sends a stream-status request on
 * retries, starts input, marks rotation as rendered, and starts StreamMonitor and
 * QualityReportManager. The control listener and ACC events set flags in core data and report
 * status codes. onTick turns flag E into one-time launch reports and starts the Player once when
 * exactly one pad is counted. onStop undoes the onCreate subscriptions, detaches the listener,
 * stops StreamMonitor and clears the play guard.
 */
package app.launch.area;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.event.EventBus;
import app.event.MarkerEvent;
import app.gameflow.BaseApplyState;
import app.proto.Checksum;
import app.proto.Report;
import app.proto.VideoInfo;
import app.network.NetworkManager;
import app.network.NetworkService;
import app.stream.stats.StreamMonitor;
import app.utils.DeviceUtils;
import e.c.b.packet.ControlStreamListener;
import e.c.b.packet.PacketDispatcher;
import net.renvatec.NetConfig;
import net.renvatec.PayloadBuilder;
import net.renvatec.Request;
import net.obmebex.QualityReportManager;
import app.codec.ProtoCodec;
import stream.control.RequestBuilder;
import stream.control.RotationManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.player.Player;

import org.greenrobot.eventbus.Subscribe;

public class PlayingState extends BaseApplyState implements NetworkService.StateListener {

    /**
     * Assigned in onStart and null before it, so onStop checks it before removing the listener.
     */
    private PacketDispatcher streamControl;
    /**
     * Becomes true once onTick has called Player.play(), which keeps play() from running on every
     * tick. onStop clears it so a later start can play again.
     */
    private boolean stopped;
    /**
     * A single listener instance, so the object added in onStart is the same one that onStop can
     * remove.
     */
    private ControlStreamListener controlListener = new ControlStreamListener() {
        @Override
        public void onStreamEnd() {
            AppLogger.writeLog(8, "GameStatus_playing", "notify LS ControlStream endstream");
            // Flag C is set before the two end-stream codes are reported, so anything reading core
            // data sees the end together with the reports.
            DataCenter.getInstance().getCoreData().setFlagC(true);
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        }

        @Override
        public void onReadyRender2() {
            AppLogger.writeLog(8, "GameStatus_playing", "notify LS ControlStream ready render2");
            // Render2 can be recorded either by this control-stream path or by the timer path
            // (CODE_GSM_NOTIFY_TIMER_RENDER_2). Only the first of the two reports CONTROL_RENDER_2
            // and sets flag E, which onTick then turns into launch reports.
            if (!ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2) && !ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
                DataCenter.getInstance().getCoreData().setFlagE(true);
            }
        }
    };

    @Override
    public void onEvent2(NetConfig.LogicType logicType, int type, Object content) {
        // Only ACC events of type 17 are handled, and their content is cast to Report. Content of
        // another class would throw ClassCastException.
        if (logicType == NetConfig.LogicType.ACC && type == 17) {
            Report data = (Report) content;
            // Report type 7 is handled as an end-stream notice from ACC. It sets flag D and
            // reports the same END_STREAM_AFTER_RENDER code as the control listener, with the
            // sanitized report text attached.
            if (data.type == 7) {
                AppLogger.writeLog(5, getTag(), "notify acc endstream");
                DataCenter.getInstance().getCoreData().setFlagD(true);
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_STREAM_END_STREAM_AFTER_RENDER,
                        DeviceUtils.sanitizeString(data.toString()));
            }
        }
    }

    @Override
    public void onTick(long time) {
        if (DataCenter.getInstance().getCoreData().isFlagE()) {
            // Every report in this block is guarded by GAME_FRAME_DISPLAY. Once that code is
            // reported, later ticks skip the whole block even while flag E stays true.
            if (!ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GAME_FRAME_DISPLAY)) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GAME_FRAME_DISPLAY);
                if (!DataCenter.getInstance().getInputState().launched && !ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_APP_LAUNCH_SUCCRSS)) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCRSS);
                    DataCenter.getInstance().getInputState().setLaunchSuccess(true);
                }
                // SHOW_VIEW is reported here only if CONTROL_WINDOW_READY_RENDER was already
                // reported on the same tick as GAME_FRAME_DISPLAY. If the window-ready code
                // arrives later, this block will not run again.
                if (ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_CONTROL_WINDOW_READY_RENDER) &&
                        !ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW );
                }
            }
        }
        // The count must be exactly 1; with 0 or 2 pads the player is not started here.
        if (DataCenter.getInstance().getCoreData().getPadCount() == 1 && !stopped) {
            Player.getInstance().play();
            stopped = true;
        }
    }

    @Override
    public void onCreate() {
        NetworkManager.getInstance().addStateListener(NetConfig.LogicType.ACC, this);
        EventBus.getInstance().register(MarkerEvent.class, this);
    }

    @Override
    public void onStart() {
        // The input view is optional, so each access checks it for null first.
        if (DataCenter.getInstance().getInputState().inputView != null) {
            DataCenter.getInstance().getInputState().inputView.setEnabled(false);
        }
        TimelineLog.logStep("SDK: show game:" + StreamStatusCode.CODE_FRAME_DISPLAY.reportCode());
        TimelineLog.logSpend();
        TimelineLog.logTotal();
        streamControl = PacketDispatcher.getInstance();
        streamControl.addListener(controlListener);
        // With a retry count of 0 (a first attempt), no start-success request is sent. Any
        // non-zero count sends one.
        if (DataCenter.getInstance().getAppData().getRetryCount() != 0) {
            sendStartSuccess();
        }

        if (DataCenter.getInstance().getInputState().playView != null) {
            DataCenter.getInstance().getInputState().playView.startInput();
        }
        // Rotation is marked as rendered before the input view is shown for rotation-enabled apps.
        RotationManager.getInstance().setRendered(true);
        if (DataCenter.getInstance().getAppData().isRotationEnabled()
                && DataCenter.getInstance().getInputState().inputView != null) {
            // inputView is checked for null here, as it is above.
            DataCenter.getInstance().getInputState().inputView.setVisible(true);
        }
        // StreamMonitor is started here and stopped in onStop.
        StreamMonitor.getInstance().start();
        QualityReportManager.getInstance().start();
    }

    @Override
    public void onStop() {
        // Undoes the registrations made in onCreate, not onStart.
        NetworkManager.getInstance().removeStateListener(NetConfig.LogicType.ACC, this);
        EventBus.getInstance().unregister(MarkerEvent.class, this);

        if (streamControl != null) {
            streamControl.removeListener(controlListener);
        }
        StreamMonitor.getInstance().stop();
        // Clearing the guard lets onTick call Player.play() again after the next start.
        stopped = false;
    }

    /**
     * Builds a stream-status request (flag true) keyed by a fresh request id and sends it as
     * message type 37. The response is cast to VideoInfo and logged only when body.index is 0;
     * other indices are ignored, and onData does nothing.
     */
    public void sendStartSuccess() {
        String connectId = PayloadBuilder.generateReqId();
        Checksum startFullReq = RequestBuilder.createStreamStatus(connectId, true);
        NetworkManager.getInstance().sendRequest(connectId, 37, ProtoCodec.encode(startFullReq), new NetworkService.ResponseListener() {
            @Override
            public void onResponse(int msgType, Object data, Request request) {
                VideoInfo resData = ((VideoInfo) data);
                if (resData.body.index == 0) {
                    AppLogger.writeLog(9, "GameStatus_playing", "receive send game success msg " + (DeviceUtils.sanitizeString(resData.toString())));
                }
            }

            @Override
            public void onData(Request request) {
            }
        });
    }

    @Subscribe
    public void onEvent(MarkerEvent data) {
        // Every MarkerEvent reports the websocket close/resume code; the event payload is not
        // read.
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }

}
