/*
 * Empty marker interface that declares no methods.
 */
package app.video.stats;

public interface FrameMarker {
}
