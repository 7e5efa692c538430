/*
 * Callback that reports a failure as a code, an action number and a message text.
 */
package com.draletro.play.api;

public interface FailureListener {
    void onFailure(int code, int action, String message);
}
