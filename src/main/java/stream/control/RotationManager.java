/*
 * Reacts to rotation values from the packet dispatcher for the single shared instance. After start
 * registers the listener, each rotation is ignored until setRendered(true) has been called. After
 * that, the rotation is mapped to an orientation in the shared stream data, the play view is
 * refreshed and a rotate event is reported. stop unregisters the listener and clears the rendered
 * flag.
 */
package stream.control;

import android.content.Context;
import android.util.Log;

import com.draletro.play.api.Orientation;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.packet.ControlStreamListener;
import e.c.b.packet.PacketDispatcher;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class RotationManager {
    private static RotationManager instance;
    private boolean rendered;

    private ControlStreamListener rotationListener = new ControlStreamListener() {
        @Override
        public void onRotate(int rotation) {
            AppLogger.writeLog(9, "RotationManager", "Rotate: " + rotation +", bRendered: " + rendered);
            // Rotations that arrive before rendering are dropped, not queued, so an early change
            // is not applied later.
            if (!rendered) {
                return;
            }
            Orientation newOrientation = null;
            // 0 and 2 mean landscape, 1 and 3 mean portrait. Any other value leaves null, which
            // differs from a stored orientation and is then stored and reported with mode 1.
            if (rotation == 0 || rotation == 2) {
                newOrientation = Orientation.LANDSCAPE;
            } else if (rotation == 1 || rotation == 3) {
                newOrientation = Orientation.PORTRAIT;
            }
            // Acting only on a change keeps repeated rotations to the same orientation from
            // refreshing the view again.
            if (newOrientation != DataCenter.getInstance().getStreamData().orientation) {
                DataCenter.getInstance().getStreamData().orientation = newOrientation;
                DataCenter.getInstance().getInputState().playView.refreshDisplay();
                int mode = DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE ? 0 : 1;
                ErrorReporter.getInstance().reportEvent(StreamStatusCode.CODE_STREAM_CHANGE_ROTATE, "Rotation发生改变: " +rotation, mode, 0, "", 0);
            }
        }
    };

    private RotationManager() {
        Context context = DataCenter.getInstance().getAppData().context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RotationManager getInstance() {
        if (instance == null) {
            instance = new RotationManager();
        }
        return instance;
    }

    public void stop(){
        PacketDispatcher.getInstance().removeListener(rotationListener);
        // Clearing the flag means the next session must call setRendered(true) again before
        // rotations take effect.
        rendered = false;
    }

    public void setRendered(boolean rend) {
        rendered = rend;
        AppLogger.writeLog(Log.DEBUG, "RotationManager", "setRendered: " + rendered);
    }

    public void start() {
        PacketDispatcher.getInstance().addListener(rotationListener);
    }
}
