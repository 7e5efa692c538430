package com.draletro.play.api;

public interface NameListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onName(String name);
}
