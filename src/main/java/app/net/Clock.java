/*
 * Time source with one method; SYSTEM holds an ElapsedRealtimeClock.
 */
package app.net;

public interface Clock {
    long now();

    Clock SYSTEM = new ElapsedRealtimeClock();

}
