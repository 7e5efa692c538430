/*
 * Works out whether audio should be audible from the shared pause, exit, playback and mute state,
 * and tells one listener on the main thread when that answer changes. Nothing here polls; callers
 * must invoke refresh.
 */
package app.core.platform.hardware.audio;

import android.util.Log;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.gameflow.PlaybackManager;
import app.net.AppExecutors;

public class AudioStatusManager {
    private static AudioStatusManager instance = new AudioStatusManager();
    private AudioStatusListener listener;
    private boolean audioEnabled;

    private AudioStatusManager() {
    }

    public static AudioStatusManager getInstance() {
        return instance;
    }
    private boolean canPlayAudio() {
        return !DataCenter.getInstance().getInputState().isPaused() && !DataCenter.getInstance().getHostData().isExiting() && PlaybackManager.getInstance().isPlaying() && !DataCenter.getInstance().getInputState().isMuted();
    }
    public void refresh() {
        boolean isPlaying = canPlayAudio();
        // Only a change is reported; the posted task reads audioEnabled when it runs, so two quick
        // flips both report the latest value.
        if (isPlaying != audioEnabled) {
            audioEnabled = isPlaying;
            // With no listener the new value is still stored, and a listener set later is not told
            // it.
            if (listener != null) {
                AppExecutors.getMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.writeLog(Log.INFO, "AudioStatusManager", "set audio enable " + audioEnabled);
                        listener.onEnableChanged(audioEnabled);
                    }
                });
            }
        }
    }

    public void setListener(AudioStatusListener listener) {
        this.listener = listener;
    }

    public interface AudioStatusListener {
        void onEnableChanged(boolean enable);
    }
}
