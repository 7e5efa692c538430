/*
 * Mutable pair of long start and end values with no checks.
 */
package app.stream.api2;

public class TimeSpan {
    public long start;
    public long end;
}
