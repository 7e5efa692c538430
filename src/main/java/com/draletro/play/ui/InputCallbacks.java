package com.draletro.play.ui;

import android.view.KeyEvent;

/**
 * Takes the stream view's keys before the IME; true consumes the key.
 */
public interface InputCallbacks {
    /**
     * Called only for ACTION_DOWN events; returning false lets the view's own key handling run.
     */
    boolean handleKeyDown(KeyEvent event);

    boolean handleKeyUp(KeyEvent event);
}
