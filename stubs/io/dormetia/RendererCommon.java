/* Stand-in for the RTC library's (a WebRTC fork's) renderer settings: scaling types and the events interface. */
package io.dormetia;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    public interface RendererEvents {
    }
}
