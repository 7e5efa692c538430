package app.video.stats;

import android.content.Context;
import android.view.WindowManager;

import app.datacenter.DataCenter;
import app.datacenter.InputState;

/**
 * The refresh rate of the display that the stream is shown on, read again when the player starts and when a
 * stream surface is created; 60 until the app's context is known.
 */
public class DisplayMonitor implements InputState.Display {
    private float refreshRate;

    @Override
    public float getRefreshRate() {
        // A rate of 0 means it was not read yet or there was no context. Each call retries until a
        // rate is read, and falls back to 60.
        if (refreshRate == 0) {
            read();
        }
        return refreshRate == 0 ? 60f : refreshRate;
    }

    @Override
    public void onSurfaceCreated() {
        read();
    }

    @Override
    public void start() {
        read();
    }

    private void read() {
        Context context = DataCenter.getInstance().getAppData().appContext;
        // Without a context the last rate read stays.
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        }
    }
}
