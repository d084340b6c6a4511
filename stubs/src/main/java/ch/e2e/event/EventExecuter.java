/* Stand-in for the maker's library ch.e2e (ch.e2e.event): the handler that EventController runs for an event class. */
package ch.e2e.event;

import java.util.EventObject;

/**
 * Handler of events of one class, registered with {@link EventController#register}.
 */
public interface EventExecuter {

    /**
     * Handles the event; called on the Swing event thread.
     *
     * @param event the fired event
     */
    void execute(EventObject event);
}
