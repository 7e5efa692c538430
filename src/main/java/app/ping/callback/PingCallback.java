package app.ping.callback;

/**
 * Empty interface in the ping callback package that declares no methods.
 */
public interface PingCallback
{
}
