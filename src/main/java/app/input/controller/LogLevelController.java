/*
 * Holds one shared vibrator and two switches, and vibrates for the given milliseconds through the
 * primary or secondary path only while that path's switch is on. Until initVibrator runs, both
 * paths do nothing.
 */
package app.input.controller;

import android.content.Context;
import android.os.Vibrator;

public class LogLevelController {
    private static LogLevelController instance;
    private Vibrator vibrator;
    private boolean primaryEnabled = false;
    private boolean secondaryEnabled = false;

    private LogLevelController() {
    }

    /**
     * Created on first call; the inner null check keeps two racing threads from each making an
     * instance.
     */
    public static LogLevelController getInstance() {
        if (instance == null) {
            synchronized (LogLevelController.class) {
                if (instance == null) {
                    instance = new LogLevelController();
                }
            }
        }
        return instance;
    }

    public void vibratePrimary(int milliseconds) {
        try {
            if (primaryEnabled) {
                if (vibrator != null) {
                    // Any exception from the vibrator is swallowed, so a failure is silent.
                    vibrator.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
        }
    }

    public void initVibrator(Context context) {
        // The application context is used so the stored service does not keep the passed-in
        // context alive.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setPrimaryEnabled(boolean primaryEnabled) {
        this.primaryEnabled = primaryEnabled;
    }

    public void vibrateSecondary(int milliseconds) {
        try {
            if (secondaryEnabled) {
                if (vibrator != null) {
                    vibrator.vibrate(milliseconds);
                }
            }
        } catch (Exception e) {
        }
    }
}
