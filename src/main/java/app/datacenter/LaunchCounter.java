package app.datacenter;

/**
 * How many games this process has prepared.
 */
public class LaunchCounter {
    public static int launchCount;
}
