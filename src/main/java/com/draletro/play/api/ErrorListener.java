package com.draletro.play.api;

/**
 * Has two abstract methods, so a lambda cannot implement it.
 */
public interface ErrorListener {
    public void onError();

    public void onErrorMessage(String error);
}
