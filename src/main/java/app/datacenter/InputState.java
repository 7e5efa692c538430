/*
 * Tracks the stream's input and playback state: connection and streaming flags, the stream mode,
 * the view in use, and gamepad and vibration settings. setConnected and setStreaming notify
 * StateNotifier after writing the field, so listeners read the new value; the other setters only
 * store. Pause and mute are not stored here but read from DataCenter's HostData on each call.
 */
package app.datacenter;

import app.state.StateNotifier;
import app.video.stats.DisplayMonitor;

import com.draletro.play.api.LightPlayView;

public class InputState {
    /**
     * While true, CoreData's two audio ports are computed from LS port offsets even when no LS
     * port is set.
     */
    private boolean lsPortEnabled = true;
    private boolean connected;
    public boolean enabled = false;
    public boolean visible = false;
    public boolean started = false;
    public int streamMode = 3;
    public boolean active;
    private boolean streaming = false;
    public LightPlayView playView = null;
    public String appToken = "";
    public boolean launched;
    public boolean queuing;
    public boolean queueNotified;
    private boolean vibrateEnabled;
    private boolean gamepadConnected;
    /**
     * Parts of the screen and the stream that the code reads through these holders; apart from the
     * display, no part of this program sets them, so each use is guarded.
     */
    public InputView inputView;
    public Display display = new DisplayMonitor();
    public InputSender inputSender;

    public interface InputView {
        void reset();

        void show();

        void setEnabled(boolean enabled);

        void setVisible(boolean visible);
    }

    public interface Display {
        float getRefreshRate();

        void onSurfaceCreated();

        void start();
    }

    public interface InputSender {
        void start(int delayMs);
    }

    /**
     * Returns the stream fields to their defaults (mode 3) and drops the view. The connected,
     * active, lsPortEnabled and gamepad settings are kept.
     */
    public void reset() {
        this.streaming = false;
        this.streamMode = 3;
        this.started = false;
        this.playView = null;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }

    public void setView(LightPlayView playView) {
        this.playView = playView;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        StateNotifier.getInstance().notifyChanged();
    }

    public int getStreamMode() {
        return this.streamMode;
    }

    public void setLsPortEnabled(boolean lsPortEnabled) {
        this.lsPortEnabled = lsPortEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
        StateNotifier.getInstance().notifyChanged();
    }

    public boolean isLsPortEnabled() {
        return this.lsPortEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setLaunchSuccess(boolean launched) {
        this.launched = launched;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Input is ready for the stream while the session is active.
     */
    public void setReady(boolean ready) {
        setActive(ready);
    }

    public boolean isInputReady() {
        return active;
    }

    /**
     * The app is in the background.
     */
    public boolean isPaused() {
        return DataCenter.getInstance().getHostData().isBackground();
    }

    /**
     * Muted whenever HostData's audioEnabled is false.
     */
    public boolean isMuted() {
        return !DataCenter.getInstance().getHostData().audioEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setGamepadConnected(boolean gamepadConnected) {
        this.gamepadConnected = gamepadConnected;
    }

    public boolean isGamepadConnected() {
        return gamepadConnected;
    }
}
