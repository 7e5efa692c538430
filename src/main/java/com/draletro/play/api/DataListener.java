package com.draletro.play.api;

public interface DataListener {
    /**
     * Each value arrives paired with a long timestamp in one call.
     */
    void onData(long timestamp, String value);
}
