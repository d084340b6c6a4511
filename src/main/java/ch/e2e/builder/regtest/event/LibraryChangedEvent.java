package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.Library;

import java.util.EventObject;

/**
 * Event that informs about library changes.
 */
public class LibraryChangedEvent extends EventObject {

    /**
     * The library, for which the event is send. <br>
     * If the test path is used, then the test path was subtracted from the library path.
     */
    private Library library;

    /** The old id, if the name of the library changes. */
    private String oldId;

    /** If the event is not for the library itself, the test path may indicate the change. */
    private String testPath;

    public LibraryChangedEvent(Object source, Library library) {
        super(source);
        this.library = library;
    }

    /**
     * Copies the library changed event. For instance if the
     * event was not catched by any object, then it may be delegated to an object responsible for more libraries,
     * for instance the testsuite tree.<br>
     * Without the use of a copy, the testsuite tree may operate on the same event instance as the one that is
     * used for the direct libraries.
     * 
     * @return the copy
     */
    public LibraryChangedEvent copy() {
        final LibraryChangedEvent copy = new LibraryChangedEvent(getSource(), getLibrary());
        copy.setTestPath(getTestPath());
        copy.setOldId(getOldId());
        return copy;
    }

    /**
     * This method either returns the library that changed or the library that is affected by any change that
     * might have to be done.
     * 
     * @return the affected library.
     */
    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getTestPath() {
        return testPath;
    }

    public void setTestPath(String testPath) {
        this.testPath = testPath;
    }
}
