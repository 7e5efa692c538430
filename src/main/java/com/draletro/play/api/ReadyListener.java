/*
 * Callback with a single no-argument method that signals readiness.
 */
package com.draletro.play.api;

public interface ReadyListener {
    void onReady();
}
