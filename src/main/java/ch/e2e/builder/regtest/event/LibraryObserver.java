package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * Singleton that forwards library change events to the listeners registered for the affected library.
 */
public enum LibraryObserver implements LibraryChangedListener {

    INSTANCE;

    public static LibraryObserver getInstance() {
        return INSTANCE;
    }

    private Map<String, EventListenerList> libraryListeners;

    private LibraryObserver() {
        libraryListeners = new HashMap<String, EventListenerList>();
    }

    /**
     * Removes all listeners.
     */
    public void clear() {
        libraryListeners.clear();
    }

    /**
     * Listener will be added for given testsuite, that has a corresponding library.
     *
     * @param libraryChangedListener the listener
     * @param testsuite the testsuite for the library
     */
    public void registerForLibrary(LibraryChangedListener libraryChangedListener, TreeTestSuite testsuite) {
        final String id = testsuite.getId();
        EventListenerList listeners = libraryListeners.get(id);
        if (listeners == null) {
            listeners = new EventListenerList();
            libraryListeners.put(id, listeners);
        }
        listeners.add(LibraryChangedListener.class, libraryChangedListener);
    }

    /**
     * Listener will be removed for given testsuite, that has a corresponding library.
     *
     * @param libraryChangedListener the listener
     * @param testsuite the testsuite for the library
     */
    public void unregisterForLibrary(LibraryChangedListener libraryChangedListener, TreeTestSuite testsuite) {
        final String id = testsuite.getId();
        EventListenerList listeners = libraryListeners.get(id);
        if (listeners != null) {
            listeners.remove(LibraryChangedListener.class, libraryChangedListener);
        }
    }

    /**
     * @see ch.e2e.builder.regtest.event.LibraryChangedListener#libraryChanged(ch.e2e.builder.regtest.event.LibraryChangedEvent)
     */
    @Override
    public void libraryChanged(LibraryChangedEvent e) {
        final EventListenerList listeners = libraryListeners.get(e.getLibrary().getId());
        if (listeners != null) {
            for (final LibraryChangedListener l : listeners.getListeners(LibraryChangedListener.class)) {
                l.libraryChanged(e.copy());
            }
        }
    }

    /**
     * @see ch.e2e.builder.regtest.event.LibraryChangedListener#nameChanged(ch.e2e.builder.regtest.event.LibraryChangedEvent)
     */
    @Override
    public void nameChanged(LibraryChangedEvent e) {
        final EventListenerList listeners = e.getOldId() == null ? libraryListeners.get(e.getLibrary().getId()) : libraryListeners
                .remove(e.getOldId());
        if (listeners != null) {
            if (e.getOldId() != null) {
                libraryListeners.put(e.getLibrary().getId(), listeners);
            }
            for (final LibraryChangedListener l : listeners.getListeners(LibraryChangedListener.class)) {
                l.nameChanged(e.copy());
            }
        }
    }

    /**
     * @see ch.e2e.builder.regtest.event.LibraryChangedListener#testRemoved(ch.e2e.builder.regtest.event.LibraryChangedEvent)
     */
    @Override
    public void testRemoved(LibraryChangedEvent e) {
        final EventListenerList listeners = libraryListeners.get(e.getLibrary().getId());
        if (listeners != null) {
            for (final LibraryChangedListener l : listeners.getListeners(LibraryChangedListener.class)) {
                l.testRemoved(e.copy());
            }
        }
    }

}
