package com.draletro.play.binding.input.capture;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * Capture provider for Android 8.0 (API 26) and later
 */
@TargetApi(Build.VERSION_CODES.O)
public class Api26CaptureProvider extends CaptureProvider {
    /**
     * True on API 26 and later. The no-op hooks are inherited unchanged.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
