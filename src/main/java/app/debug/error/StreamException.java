/*
 * Checked exception for stream errors, created with or without a message.
 */
package app.debug.error;

public class StreamException extends Exception {

    public StreamException() {
        super();
    }
    public StreamException(String message) {
        super(message);
    }
}
