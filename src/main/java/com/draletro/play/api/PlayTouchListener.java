package com.draletro.play.api;

/**
 * None of the four methods has a default, so implementers must supply all of them.
 */
public interface PlayTouchListener {

    void onShow();

    void onHide();

    public void onActiveChanged(boolean active);

    public void onRelease();

    /** The back end took control away from this player. */
    void onControlDisabled();
}
