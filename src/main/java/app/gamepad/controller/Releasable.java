package app.gamepad.controller;

/**
 * Single hook for dropping attachments; GamePadController takes its overlay off the play view.
 */
public interface Releasable {
    void release();
}
