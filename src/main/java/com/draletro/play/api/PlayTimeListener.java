/*
 * Callback that delivers a time value in milliseconds as a long.
 */
package com.draletro.play.api;

public interface PlayTimeListener {
    void onTime(long millis);
}
