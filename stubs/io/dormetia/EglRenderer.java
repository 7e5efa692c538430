/* Stand-in for the RTC library's (a WebRTC fork's) EGL renderer: only its frame listener type is used. */
package io.dormetia;

import android.graphics.Bitmap;

public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
