package com.draletro.play.api;

public interface TextListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onText(String info);
}
