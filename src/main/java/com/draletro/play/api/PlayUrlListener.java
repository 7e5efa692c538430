/*
 * Callback whose single method passes one string argument.
 */
package com.draletro.play.api;

public interface PlayUrlListener {
    void onUrl(String name);
}
