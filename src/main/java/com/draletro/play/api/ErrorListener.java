/*
 * Callback that reports an error as a code, an action number and a message.
 */
package com.draletro.play.api;

public interface ErrorListener {
    public void onError(int code, int action, String message);
}
