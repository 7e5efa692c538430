/*
 * A single-method callback whose execute() runs the action the implementer supplies.
 */
package app.listener;

public interface Trigger {
    void execute();
}
