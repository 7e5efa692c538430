/*
 * Declares two logging callbacks, each taking an int and a string.
 */
package app.callback;

public interface Logger {
    void log(int what, String msg);
    void logWarning(int a, String b);
}
