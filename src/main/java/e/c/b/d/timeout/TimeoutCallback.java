/*
 * Receives a timer's key and timeout from TimeoutManager when the timer expires.
 */
package e.c.b.d.timeout;

public interface TimeoutCallback {
    public void onTimeout(String key, final long timeout);
}
