package app.gamepad.controller;

/**
 * Single hook for dropping attachments; GamePadController forwards a null host.
 */
public interface Releasable {
    void release();
}
