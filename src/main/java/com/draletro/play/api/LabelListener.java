package com.draletro.play.api;

public interface LabelListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onLabel(String info);
}
