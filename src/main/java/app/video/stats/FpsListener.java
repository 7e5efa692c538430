/*
 * Listener interface that receives a frames-per-second value as a float.
 */
package app.video.stats;

public interface FpsListener {
    public void onFps(float fps);
}
