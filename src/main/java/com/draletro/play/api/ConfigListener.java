/*
 * Callback that passes width, height, a vulkan flag and an info string together in one call.
 */
package com.draletro.play.api;

public interface ConfigListener {
    void onConfigured(int width, int height, boolean vulkan, String info);
}
