/*
 * Callback that passes a rectangle as x, y, width and height, plus an info string.
 */
package com.draletro.play.api;

public interface RegionListener {
    void onRegion(int x, int y, int width, int height, String info);
}
