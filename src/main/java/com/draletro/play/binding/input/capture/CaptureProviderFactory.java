/*
 * create calls each provider's isSupported in a fixed order and returns the first that passes.
 * Only the loader's provider receives the callback, and the Shield and pointer-icon providers
 * receive the activity.
 */
package com.draletro.play.binding.input.capture;

import android.app.Activity;

import app.input.capture.CaptureCallback;
import app.input.capture.CaptureProviderLoader;

/**
 * Picks the pointer-capture provider this device supports, most capable first.
 */
public class CaptureProviderFactory {

    public static CaptureProvider create(Activity activity, CaptureCallback callback) {
        if (CaptureProviderLoader.isSupported()) {
            return CaptureProviderLoader.create(activity, callback);
        }
        if (Api26CaptureProvider.isSupported()) {
            return new Api26CaptureProvider();
        }
        if (ShieldCaptureProvider.isSupported()) {
            return new ShieldCaptureProvider(activity);
        }
        if (PointerIconCaptureProvider.isSupported()) {
            return new PointerIconCaptureProvider(activity);
        }
        // The fallback used when none of the four checks passes.
        return new DefaultCaptureProvider();
    }
}
