package com.draletro.play.api;

public interface DataListener {
    /**
     * Command, code and data always arrive together in one call.
     */
    void onData(int cmd, int code, String data);
}
