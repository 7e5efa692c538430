package com.draletro.play.api;

import app.stream.api2.TimeSpan;

public interface FrameListener {
    /**
     * Single-method interface whose argument is the app.stream.api2 TimeSpan type.
     */
    void onFrame(TimeSpan info);
}
