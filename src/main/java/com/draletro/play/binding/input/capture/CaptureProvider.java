/*
 * Base class whose reset, enable and disable do nothing unless a subclass overrides them.
 */
package com.draletro.play.binding.input.capture;

public abstract class CaptureProvider {

    public void reset() {}

    public void enable() {}

    public void disable() {}
}
