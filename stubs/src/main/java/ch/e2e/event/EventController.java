/* Stand-in for the maker's library ch.e2e (ch.e2e.event): the application wide event bus of the E2E Builder. */
package ch.e2e.event;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * Application wide event bus: executers are registered per event class; firing an event runs the
 * executers of its class and of its superclasses on the Swing event thread.
 */
public final class EventController {

    private static final Map<Class<?>, List<EventExecuter>> EXECUTERS = new HashMap<>();

    private EventController() {
    }

    /**
     * Registers an executer for events of the class (and its subclasses).
     *
     * @param executer   the executer
     * @param eventClass the event class
     */
    public static void register(EventExecuter executer, Class<? extends EventObject> eventClass) {
        synchronized (EXECUTERS) {
            EXECUTERS.computeIfAbsent(eventClass, c -> new ArrayList<>()).add(executer);
        }
    }

    /**
     * Runs the executers registered for the event's class and its superclasses (most specific class first,
     * in the order of registration) on the Swing event thread: directly when called on it, else through
     * {@link SwingUtilities#invokeAndWait}, so the event has been handled when this method returns.
     * A runtime exception of an executer reaches the caller.
     *
     * @param event the event
     */
    public static void fire(final EventObject event) {
        final List<EventExecuter> executers = new ArrayList<>();
        synchronized (EXECUTERS) {
            for (Class<?> c = event.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                List<EventExecuter> registered = EXECUTERS.get(c);
                if (registered != null) {
                    executers.addAll(registered);
                }
            }
        }
        if (executers.isEmpty()) {
            return;
        }
        Runnable run = () -> {
            for (EventExecuter executer : executers) {
                executer.execute(event);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(run);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
