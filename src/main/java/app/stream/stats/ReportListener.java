/*
 * Receives each periodic StreamReport together with the time it was taken.
 */
package app.stream.stats;

public interface ReportListener {
    void onReport(long ts, StreamReport report);
}
