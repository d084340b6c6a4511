package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

public class ImportLibraryEvent extends EventObject {

    /** The testsuite in which the library should be imported. */
    private TreeTestSuite testsuite;

    /** The start index where the library should be imported. */
    private int index;

    public ImportLibraryEvent(Object source, TreeTestSuite testsuite,
            int index) {
        super(source);
        this.testsuite = testsuite;
        this.index = index;
    }

    public TreeTestSuite getTestsuite() {
        return testsuite;
    }

    public int getIndex() {
        return index;
    }
}
