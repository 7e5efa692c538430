/*
 * Supervises the start of a stream until the first frame is on screen. onStart creates the
 * connection, configures the player and resets the input view. It then builds two status
 * controllers, starts frameWatch with a callback that switches to the GameState carried in the
 * message, registers timeoutWatch and arms the start timer. onTick polls frameWatch and calls
 * onStreamReady once it is launched and flag N or test mode allows it; onStreamReady reports the
 * display and launch codes and moves to playing. If the timer fires first, the earliest unfinished
 * startup stage picks the error code. onStop releases both controllers and removes the timer.
 */
package app.launch.area;

import android.os.Handler;
import android.os.Message;
import app.datacenter.DataCenter;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.gamestatus.GsmStatusController;
import app.gamestatus.LaunchStatusController;
import app.gl.prefs.DeviceUtil;
import app.input.controller.AppInfo;
import app.stream.api.StreamFactory;
import app.stream.api2.StreamBufferConfig;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import player.control.PlayerController;
import stream.control.AppListenerHelper;
import stream.control.RequestBuilder;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

/**
 * 推流线程启动后，视频的解码和渲染是否启动的状态监控条件
 */
public class StreamMonitorState extends BaseApplyState {
    /**
     * Created in onStart and nulled in onStop. onTick and the timer callback use both without a
     * null check, so they depend on onStart having run first.
     */
    GsmStatusController timeoutWatch;
    LaunchStatusController frameWatch;

    @Override
    public void onTick(long time) {
        // Test mode (TestConfig.enabled) can stand in for flag N, so a launched stream counts as
        // ready without that flag.
        if (frameWatch.getLaunched() && (DataCenter.getInstance().getCoreData().isFlagN() || DataCenter.getInstance().getTestConfig().enabled)) {
            onStreamReady();
        }else if (!timeoutWatch.getStreamStarted() && frameWatch.getSessionReady()) {
            timeoutWatch.setStreamStarted(true);
        }
    }

    @Override
    public void onCreate() {
        // The hold duration is set to Integer.MAX_VALUE when this state is created.
        DataCenter.getInstance().getCoreData().setHoldDuration(Integer.MAX_VALUE);
    }

    @Override
    public void onStart() {
        StreamFactory.createConnection();
        // The player's active setting is derived from the app's deviceFlag through
        // DeviceUtil.resolveFlag.
        PlayerController.getInstance().setActive(DeviceUtil.resolveFlag(DataCenter.getInstance().getAppData().deviceFlag));
        if (DataCenter.getInstance().getInputState().inputView != null) {
            DataCenter.getInstance().getInputState().inputView.reset();
        }
        timeoutWatch = new GsmStatusController();
        frameWatch = new LaunchStatusController();
        // Starts explicitly at false so that the onTick branch can later flip it when the session
        // becomes ready.
        timeoutWatch.setStreamStarted(false);
        frameWatch.startLaunch(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj must hold a GameState; any other object throws ClassCastException.
                // Returning false does not mark the message as handled.
                switchTo((GameState) msg.obj);
                return false;
            }
        });

        // The timer below is registered under timeoutStartKey, and onStop removes it by the same
        // key.
        timeoutWatch.register();
        // The start timeout in ms for the quality level: getCacheSizeBytes returns TimeoutConstants'
        // start timeouts, not a byte count.
        TimeoutManager.getInstance().addTimer(TimeoutConstants.timeoutStartKey, StreamBufferConfig.getCacheSizeBytes(), new TimeoutCallback() {
            @Override
            public void onTimeout(String fromType, long time) {
                ErrorReporter reporter;
                StreamStatusCode code;
                String note;
                // Stages are checked in order: session ready, then launched, then render started.
                // The first unmet stage picks the code. For example, a ready and launched session
                // that has not started rendering, with flag N set, reports
                // CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT.
                if (!frameWatch.getSessionReady()) {
                    // Without a session, the connected state separates a connection that never
                    // started from one that was made but never became ready.
                    if (!frameWatch.getConnected()){
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_STREAM_TERMINATE_OTHER_CASES;
                        note = "未启动AVC连接导致失败";
                    }else {
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_START_STREAM_FAILED_AFTER_REALLOC;
                        note = "尝试置换资源后连接失败";
                    }
                }else if (!frameWatch.getLaunched()) {
                    // At each later stage, flag N picks between the AFTER_RENDER_NOTIFY variant of
                    // the code and the plain timeout code.
                    if (DataCenter.getInstance().getCoreData().isFlagN()){
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT;
                        note = "收到渲染通知，接收第一帧视频超时";
                    }else {
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_IPUT_FIRST_FRAME_TIMEOUT;
                        note = "未收到渲染通知，接收第一帧视频超时";
                    }
                } else if (!frameWatch.getRenderStarted()) {
                    if (DataCenter.getInstance().getCoreData().isFlagN()){
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT;
                        note = "收到渲染通知，渲染第一帧视频超时";
                    }else {
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_RENDER_TIMEOUT;
                        note = "未收到渲染通知，渲染第一帧视频超时";
                    }
                }else {
                    // If every stage has completed and flag N is set, nothing is reported; the
                    // early return skips the report call at the end.
                    if (DataCenter.getInstance().getCoreData().isFlagN()){
                        return;
                    }else {
                        reporter = ErrorReporter.getInstance();
                        code = StreamStatusCode.CODE_GSM_NOTIFY_RSP_TIMEOUT;
                        note = "未收到渲染通知";
                    }
                }
                // Each timeout produces at most one report, with the code and note picked by the
                // branch above.
                reporter.report(code, note);
            }
        });
    }

    @Override
    public void onStop() {
        // The null checks make onStop do nothing harmful if onStart never ran, or if onStop runs
        // twice.
        if (timeoutWatch != null) {
            timeoutWatch.unregister();
            timeoutWatch = null;
        }
        if (frameWatch != null) {
            frameWatch.release();
            frameWatch = null;
        }
        // The timer is removed whether or not it has already fired.
        TimeoutManager.getInstance().removeTimer(TimeoutConstants.timeoutStartKey);
    }

    void onStreamReady() {
        // Network info is filled from whether a gamepad is connected. Status 2023 is dispatched
        // only if the host data then reports a device as connected.
        DataCenter.getInstance().getHostData().setNetworkInfo(AppInfo.getInstance().hasConnectedGamepad());
        if (DataCenter.getInstance().getHostData().isDeviceConnected()) {
            AppListenerHelper.getInstance().dispatchPlayStatus(2023, 0, 0, 0, "检测到设备连接");
        }
        if (DataCenter.getInstance().getInputState().inputView != null) {
            DataCenter.getInstance().getInputState().inputView.show();
        }
        // FRAME_DISPLAY is reported each time this method runs, with the FPS JSON and the test
        // start time.
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_FRAME_DISPLAY, RequestBuilder.buildFpsJson(), 0, 0, "", DataCenter.getInstance().getTestConfig().startTimeMs);
        // When called from onTick, getLaunched is already true, so this block depends on flag E.
        if (frameWatch.getLaunched() && DataCenter.getInstance().getCoreData().isFlagE()) {
            if (!ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_GAME_FRAME_DISPLAY)) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GAME_FRAME_DISPLAY, "", 0, 0, "", DataCenter.getInstance().getTestConfig().startTimeMs);
            }
            // The launch codes are reported here only if the input state is not yet marked as
            // launched.
            if (!DataCenter.getInstance().getInputState().launched) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCRSS);
                DataCenter.getInstance().getInputState().setLaunchSuccess(true);
                if (ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_CONTROL_WINDOW_READY_RENDER) &&
                        !ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                    ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW );
                }
            }
        }
        // This second check uses the launched state again and reports both launch codes with the
        // test start time attached.
        if (!DataCenter.getInstance().getInputState().launched) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCRSS, "", 0, 0, "", DataCenter.getInstance().getTestConfig().startTimeMs);
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW, "", 0, 0, "", DataCenter.getInstance().getTestConfig().startTimeMs);
            DataCenter.getInstance().getInputState().setLaunchSuccess(true);
        }
        // The switch to playing comes last, after every report has been made.
        switchTo(GameState.playing);
    }
}
