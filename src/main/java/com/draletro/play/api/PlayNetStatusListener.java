/*
 * Callback that hands over network status as a single TimeSpan value.
 */
package com.draletro.play.api;

import app.stream.api2.TimeSpan;

public interface PlayNetStatusListener {
    void onNetStatus(TimeSpan info);
}
