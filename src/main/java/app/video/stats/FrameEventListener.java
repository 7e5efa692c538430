/*
 * Listener for three first-video-frame milestones, delivered as FrameEvent values.
 */
package app.video.stats;

public interface FrameEventListener {

    public static enum FrameEvent {
        FIRST_VIDEO_FRAME_RECEIVED,
        FIRST_VIDEO_FRAME_RENDERED,
        FIRST_VIDEO_FRAME_STOPPED
    }
    void onFrameEvent(FrameEvent event);
}
