/*
 * Callback that delivers one string message per call.
 */
package com.draletro.play.api;

public interface PlayMessageListener {
    void onMessage(String data);
}
