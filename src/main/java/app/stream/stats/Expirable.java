/*
 * Contract for stats holders that reset themselves once the given timestamp shows them stale.
 */
package app.stream.stats;

public interface Expirable {
    void checkExpired(long rts);
}
