/* Stand-in for the maker's library ch.e2e (ch.e2e.event): AWT style chain of two listeners for own listener types. */
package ch.e2e.event;

import java.util.EventListener;

/**
 * Chain of two listeners in the manner of {@link java.awt.AWTEventMulticaster}: a subclass implements the
 * listener interface by calling {@link #a} and then {@link #b}. Subclasses need a no-argument constructor;
 * {@link #addInternal} creates them reflectively.
 */
public abstract class EventMulticaster implements EventListener {

    /** First listener of the chain (set once by addInternal). */
    protected EventListener a;

    /** Second listener of the chain (set once by addInternal). */
    protected EventListener b;

    protected EventMulticaster() {
    }

    /**
     * Chains two listeners.
     *
     * @param a    first listener, may be null
     * @param b    second listener, may be null
     * @param type the multicaster class to create when both are set
     * @return b when a is null, a when b is null, else a new multicaster of the type calling a, then b
     */
    protected static EventListener addInternal(EventListener a, EventListener b, Class<? extends EventMulticaster> type) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        try {
            java.lang.reflect.Constructor<? extends EventMulticaster> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            EventMulticaster multicaster = constructor.newInstance();
            multicaster.a = a;
            multicaster.b = b;
            return multicaster;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the multicaster " + type.getName(), e);
        }
    }

    /**
     * Removes a listener from a chain.
     *
     * @param l    the chain (or single listener), may be null
     * @param oldl the listener to remove
     * @return the chain without oldl (null when nothing is left)
     */
    protected static EventListener removeInternal(EventListener l, EventListener oldl) {
        if (l == oldl || l == null) {
            return null;
        }
        if (l instanceof EventMulticaster) {
            return ((EventMulticaster) l).remove(oldl);
        }
        return l;
    }

    private EventListener remove(EventListener oldl) {
        if (oldl == a) {
            return b;
        }
        if (oldl == b) {
            return a;
        }
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        if (a2 == a && b2 == b) {
            return this;
        }
        return addInternal(a2, b2, getClass());
    }
}
