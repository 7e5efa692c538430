package app.event;

/**
 * The ACC websocket was closed because its token is no longer valid.
 */
public class MarkerEvent {
}
