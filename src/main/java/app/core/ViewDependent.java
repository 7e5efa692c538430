package app.core;

/**
 * A part of the screen that follows the activity's lifecycle.
 */
public interface ViewDependent {
    /**
     * Mirrors the activity callbacks of the same names.
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
