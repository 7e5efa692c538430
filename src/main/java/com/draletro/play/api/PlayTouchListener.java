package com.draletro.play.api;

/**
 * The play view's listener for the virtual pad: the display mode changed (true is full screen),
 * or control of the game was taken from this user.
 */
public interface PlayTouchListener {

    void onDisplayModeChanged(boolean fullScreen);

    void onControlDisabled();
}
