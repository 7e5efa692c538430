/*
 * Steps the music stream's volume up or down by one notch through the system AudioManager, showing
 * the system volume UI. The single instance keeps the AudioManager of the first Context's
 * application context, so Context arguments on later calls are ignored.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeController {

    private static VolumeController instance;
    private AudioManager audioManager;



    private int streamType = AudioManager.STREAM_MUSIC;
    private int flags = AudioManager.FLAG_SHOW_UI;

    private VolumeController(Context c) {
        audioManager = (AudioManager)c.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeController getInstance(Context c) {
        if (instance == null) {
            synchronized(VolumeController.class) {
                if (instance == null) {
                    instance = new VolumeController(c);
                }
            }
        }
        return instance;
    }

    public void volumeDown() {
        // Despite its name, max holds the current volume here. Lowering is skipped when that
        // volume is already zero.
        int max = audioManager.getStreamVolume(streamType);
        if (max != 0) {
            audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, flags);
        }
    }

    public void volumeUp() {
        // Raising is skipped only when the current volume already equals the stream's maximum.
        int max = audioManager.getStreamMaxVolume(streamType);
        if (audioManager.getStreamVolume(streamType) != max) {
            audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, flags);
        }
    }
}
