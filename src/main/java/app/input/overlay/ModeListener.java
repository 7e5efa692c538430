/*
 * Callback interface with a single method that takes an int state and an int mode.
 */
package app.input.overlay;

public interface ModeListener {
    public void onModeChanged(int state, int mode);
}
