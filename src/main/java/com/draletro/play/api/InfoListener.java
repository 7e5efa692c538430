/*
 * Callback with separate methods for an info string and a warning string.
 */
package com.draletro.play.api;

public interface InfoListener {
    void onInfo(String info);

    void onWarning(String warning);
}
