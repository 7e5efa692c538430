/*
 * Callback that delivers one text string per call.
 */
package com.draletro.play.api;

public interface PlayTextListener {
    void onText(String info);
}
