/*
 * Read access to the current playback session, grouped into UI handles, state queries and data,
 * plus a few actions, logging hooks and event reporting. PlayerStateImpl implements it by reading
 * shared DataCenter data, so each answer reflects that data at the moment of the call.
 */
package app.stream.state;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.draletro.play.api.LightPlayView;

public interface PlayerState {

    // --- UI ---
    ViewGroup getView();
    LightPlayView getPlayerView();
    Activity getActivity();
    Context getContext();

    // --- State queries ---
    boolean isRecording();
    boolean isPlaying();
    boolean isPreview();
    boolean isFinished();
    boolean isConnected();
    boolean isRetrying();
    boolean hasDownloadedBytes();
    boolean isLowLatency();
    boolean isLandscape();
    boolean isRelativeMouse();
    boolean isSpectating();
    boolean isTouchMode();
    boolean hasControl();
    boolean hasControlPermission();
    boolean hasInputDevices();

    // --- Data ---
    int getBufferSize();
    int getGid();
    String getUserId();
    String getFlowId();

    // --- Actions / flags ---
    void setAudioEnabled(boolean enabled);
    void vibrate(int milliseconds);
    /**
     * Takes a duration in milliseconds, like vibrate.
     */
    void sendEvent(int milliseconds);
    void setActive(boolean active);
    void setEnabled(boolean enabled);

    // --- Logging ---
    void logInfo(String tag, String message);
    void logDebug(String tag, String message);
    void logError(String tag, String message);
    void log(String tag, String message);

    // --- Events ---
    void reportEvent(int type, int code, boolean flag, String message);
}
