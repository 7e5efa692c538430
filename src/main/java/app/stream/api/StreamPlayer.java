/*
 * Declares a stream player's lifecycle: bind a surface, start with the device, frame-marking and
 * frame and fps listeners (returning success), then stop, resume, release and destroy.
 */
package app.stream.api;

import android.view.SurfaceView;

import app.gl.prefs.DeviceUtil;
import app.video.stats.FpsListener;
import app.video.stats.FrameEventListener;
import app.video.stats.FrameMarker;

public interface StreamPlayer {
    void bindSurface(SurfaceView surfaceView);
    boolean start(DeviceUtil deviceUtil, FrameMarker frameMarker, FrameEventListener listener, FpsListener fpsListener);
    void release();
    void stop();
    void resume();
    void destroy();
}
