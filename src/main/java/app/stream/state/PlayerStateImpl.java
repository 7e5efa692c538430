/*
 * Singleton that answers PlayerState by reading DataCenter's app, host, core, stream and input
 * sections, PlaybackManager and the StreamController from StreamFacade, and keeps no state of its
 * own. Logging goes to AppLogger.writeLog with numeric levels, events go to ErrorReporter as
 * StreamStatusCode values, and vibration goes to LogLevelController.
 */
package app.stream.state;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.Orientation;

import app.input.controller.LogLevelController;
import app.stream.api2.StreamFacade;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.gameflow.PlaybackManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class PlayerStateImpl implements PlayerState{

    /**
     * Volatile, so a thread that sees the reference also sees a fully built instance.
     */
    private static volatile PlayerStateImpl instance;

    private PlayerStateImpl() {
    }

    /**
     * Creates the instance lazily on the first call.
     */
    public static PlayerStateImpl getInstance() {
        if (instance == null) {
            synchronized (PlayerStateImpl.class) {
                instance = new PlayerStateImpl();
            }
        }
        return instance;
    }

    @Override
    public ViewGroup getView() {
        // Parent of the play view, cast to ViewGroup; null while the view has no parent.
        return (ViewGroup) DataCenter.getInstance().getInputState().playView.getParent();
    }

    @Override
    public LightPlayView getPlayerView() {
        return DataCenter.getInstance().getInputState().playView;
    }

    @Override
    public Activity getActivity() {
        // The Activity comes from the play view, whereas getContext reads the context stored in
        // app data.
        return DataCenter.getInstance().getInputState().playView.getActivity();
    }

    @Override
    public Context getContext() {
        return DataCenter.getInstance().getAppData().context;
    }

    @Override
    public boolean isRecording() {
        return DataCenter.getInstance().getHostData().isRecording();
    }

    @Override
    public boolean isPlaying() {
        return PlaybackManager.getInstance().isPlaying();
    }

    @Override
    public boolean isPreview() {
        return DataCenter.getInstance().getAppData().preview;
    }

    @Override
    public boolean isFinished() {
        return DataCenter.getInstance().getAppData().isFinished();
    }

    @Override
    public boolean isConnected() {
        // Asks the controller, which StreamFacade resolves to SdkManager, rather than reading
        // DataCenter.
        return StreamFacade.getController().isConnected();
    }

    @Override
    public boolean isRetrying() {
        return DataCenter.getInstance().getAppData().retrying;
    }

    @Override
    public boolean hasDownloadedBytes() {
        // True once any bytes have been counted; a count of 0 or less gives false.
        return DataCenter.getInstance().getCoreData().getDownloadedBytes() > 0;
    }

    @Override
    public boolean isLowLatency() {
        return DataCenter.getInstance().getAppData().lowLatency;
    }

    @Override
    public int getBufferSize() {
        return DataCenter.getInstance().getCoreData().getBufferSize();
    }

    @Override
    public String getUserId() {
        return DataCenter.getInstance().getAppData().userId;
    }

    @Override
    public String getFlowId() {
        // Reads the flowId field directly, whereas the logger header's FLOWID comes from
        // getLogFlowId.
        return DataCenter.getInstance().getCoreData().flowId;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        // Writes through to host data; no local copy is kept.
        DataCenter.getInstance().getHostData().setAudioEnabled(enabled);
    }

    @Override
    public void logInfo(String tag, String msg) {
        // Levels passed to AppLogger are numeric codes; info uses 6, debug 3, error 6 and log 9
        // here, which differ from the LimeLog mapping.
        AppLogger.writeLog(6, tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        AppLogger.writeLog(3, tag, msg);
    }

    @Override
    public void log(String tag, String msg) {
        AppLogger.writeLog(9, tag, msg);
    }

    @Override
    public void reportEvent(int type, int code, boolean flag, String msg) {
        // Type, code, flag and msg all reach the report.
        ErrorReporter.getInstance().report(StreamStatusCode.getEnum(type, code, flag, msg));
    }

    @Override
    public void vibrate(int milliseconds) {
        LogLevelController.getInstance().vibratePrimary(milliseconds);
    }

    @Override
    public void sendEvent(int milliseconds) {
        // Reuses vibrate, so the argument is a vibration length in milliseconds.
        vibrate(milliseconds);
    }

    @Override
    public void logError(String tag, String msg) {
        AppLogger.writeLog(6, tag, msg);
    }

    @Override
    public int getGid() {
        // Returns the game id from core data.
        return DataCenter.getInstance().getCoreData().getGameId();
    }

    @Override
    public boolean isLandscape() {
        // Any orientation other than LANDSCAPE, null included, gives false.
        return DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE;
    }

    @Override
    public boolean isRelativeMouse() {
        return DataCenter.getInstance().getAppData().relativeMode;
    }

    @Override
    public boolean isSpectating() {
        return DataCenter.getInstance().getAppData().isWatchMode();
    }

    /**
     * A phone is driven by touch; a TV moves through keys by focus.
     */
    @Override
    public boolean isTouchMode() {
        return DataCenter.getInstance().getAppData().isPhone;
    }

    @Override
    public boolean hasControl() {
        // Inverted flag: control is held unless controlDisabled is set.
        return !DataCenter.getInstance().getAppData().controlDisabled;
    }

    @Override
    public boolean hasControlPermission() {
        // Gives the same answer as hasControl; no separate permission flag is read.
        return hasControl();
    }

    @Override
    public boolean hasInputDevices() {
        // Only a connected gamepad counts as an input device here.
        return DataCenter.getInstance().getInputState().isGamepadConnected();
    }

    @Override
    public void setActive(boolean active) {
        DataCenter.getInstance().getAppData().setActive(active);
    }

    @Override
    public void setEnabled(boolean enabled) {
        DataCenter.getInstance().getAppData().setEnabled(enabled);
    }
}
