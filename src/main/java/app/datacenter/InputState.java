package app.datacenter;

import app.state.StateNotifier;

import com.draletro.play.api.LightPlayView;

/**
 * Input and stream connection flags. setConnected and setStreaming notify listeners; the other
 * setters do not.
 */
public class InputState {
    private boolean lsPortEnabled = true;
    private boolean connected;
    public boolean enabled = false;
    public boolean visible = false;
    public boolean started = false;
    public int streamMode = 3;
    public boolean active;
    private boolean streaming = false;
    public LightPlayView lightPlayView = null;

    /**
     * Leaves lsPortEnabled, connected, enabled, visible and active as they are.
     */
    public void reset() {
        this.streaming = false;
        this.streamMode = 3;
        this.started = false;
        this.lightPlayView = null;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }

    public void setLightPlayView(LightPlayView lightPlayView) {
        this.lightPlayView = lightPlayView;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // Notifies after the field is written, so listeners read the new value.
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
}
