package app.event;

/**
 * The app came back to the foreground.
 */
public class SimpleEvent {
}
