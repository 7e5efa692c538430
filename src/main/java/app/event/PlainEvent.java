package app.event;

/**
 * The player's surface was created and rendering started.
 */
public class PlainEvent {
}
