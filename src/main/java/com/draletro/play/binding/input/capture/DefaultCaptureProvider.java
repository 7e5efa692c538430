/*
 * Subclass that adds nothing, so all three inherited methods stay no-ops.
 */
package com.draletro.play.binding.input.capture;

public class DefaultCaptureProvider extends CaptureProvider {
}
