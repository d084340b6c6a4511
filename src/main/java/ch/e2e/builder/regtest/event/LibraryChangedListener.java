package ch.e2e.builder.regtest.event;

import java.util.EventListener;

/**
 * This listener listens for library changes.<br>
 */
public interface LibraryChangedListener extends EventListener {

    /**
     * Called if a library has changed.
     * 
     * @param e
     *            Ereignis, welches mit seinem Testpfad relativ zur dem gelauschten Verzeichnis erstellt wird.
     */
    public void libraryChanged(LibraryChangedEvent e);

    /**
     * Called if the name of a library has changed.
     * 
     * @param e
     *            Ereignis, welches mit seinem Testpfad relativ zur dem gelauschten Verzeichnis erstellt wird.
     */
    public void nameChanged(LibraryChangedEvent e);

    /**
     * Called if the event came from a removed directory (test path is relative to the listened
     * directory).
     * 
     * @param e Event to be send relative to the observed directory.
     */
    public void testRemoved(LibraryChangedEvent e);
}
