/* Stand-in for the RTC library's (a WebRTC fork's) video capturer interface (the client captures none). */
package io.dormetia;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int frameRate);
}
