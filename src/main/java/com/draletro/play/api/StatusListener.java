package com.draletro.play.api;

public interface StatusListener {
    /**
     * The status arrives as its code, two values and the report code plus a message.
     */
    void onStatus(int status, int value1, int value2, int reportCode, String msg);
}
