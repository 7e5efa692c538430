package app.event;

/**
 * The ACC websocket is open.
 */
public class ExtraEvent {
}
