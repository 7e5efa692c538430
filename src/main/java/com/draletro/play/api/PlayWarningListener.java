/*
 * Callback that delivers a single warning string per call.
 */
package com.draletro.play.api;

public interface PlayWarningListener {
    void onWarning(String info);
}
