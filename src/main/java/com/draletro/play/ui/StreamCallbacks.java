package com.draletro.play.ui;

/**
 * The play view's side of the stream view: the same key callbacks as InputCallbacks.
 */
public interface StreamCallbacks extends InputCallbacks {
}
