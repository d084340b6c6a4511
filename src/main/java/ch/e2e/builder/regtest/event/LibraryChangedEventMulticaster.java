/*
 * Combines library-change listeners through the base multicaster, so one listener reference can
 * stand for a whole chain. Adding and removing go through the base class helpers. Each of the
 * three callbacks passes the same event to the two stored references in a fixed order.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.event.EventMulticaster;

public class LibraryChangedEventMulticaster extends EventMulticaster implements LibraryChangedListener {

	public static LibraryChangedListener
	addListener(LibraryChangedListener a, LibraryChangedListener b) {
		// Casts the combined result back to LibraryChangedListener, so callers can store it in the
		// same field they pass in.
		return (LibraryChangedListener) addInternal(a, b,
				LibraryChangedEventMulticaster.class);
	}

	public static LibraryChangedListener removeListener(
			LibraryChangedListener l, LibraryChangedListener oldl) {
		return (LibraryChangedListener) removeInternal(l, oldl);
	}

	@Override
	public void libraryChanged(LibraryChangedEvent e) {
		((LibraryChangedListener)a).libraryChanged(e);
		((LibraryChangedListener)b).libraryChanged(e);		
	}

	@Override
	public void nameChanged(LibraryChangedEvent e) {
		((LibraryChangedListener)a).nameChanged(e);
		((LibraryChangedListener)b).nameChanged(e);		
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void testRemoved(LibraryChangedEvent e) {
        ((LibraryChangedListener)a).testRemoved(e);
        ((LibraryChangedListener)b).testRemoved(e);     
    }

}
