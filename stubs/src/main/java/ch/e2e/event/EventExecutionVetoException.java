/* Stand-in for the maker's library ch.e2e (ch.e2e.event): thrown by a listener to refuse the change it is told about. */
package ch.e2e.event;

/**
 * Thrown by a listener that refuses the change it is asked about (e.g. a project change).
 */
public class EventExecutionVetoException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventExecutionVetoException(String message) {
        super(message);
    }
}
