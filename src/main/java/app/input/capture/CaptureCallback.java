/*
 * Empty interface with no methods; its instance is handed to the reflectively created capture
 * provider.
 */
package app.input.capture;

public interface CaptureCallback {
}
