package com.draletro.play.api;

public interface StatusListener {
    /**
     * Status, code and description always arrive together in one call.
     */
    void onStatus(int playStatus, int code, String description);
}
