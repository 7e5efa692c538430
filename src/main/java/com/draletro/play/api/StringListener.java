package com.draletro.play.api;

/**
 * Single-method interface, so a lambda can implement it.
 */
public interface StringListener {
    void onString(String data);
}
