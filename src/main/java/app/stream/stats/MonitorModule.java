/*
 * Lifecycle contract for units that StreamMonitor starts and stops with itself.
 */
package app.stream.stats;

public interface MonitorModule {
    boolean isRunning();
    void start();
    void stop();
}
