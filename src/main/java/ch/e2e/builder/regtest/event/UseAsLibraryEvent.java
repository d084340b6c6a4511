package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

/**
 * Event that is produced if a testsuite should be used as library.
 */
public class UseAsLibraryEvent extends EventObject {

    /** The testsuite. */
    private TreeTestSuite testsuite;

    public UseAsLibraryEvent(Object source, TreeTestSuite testsuite) {
        super(source);
        this.testsuite = testsuite;
    }

    public TreeTestSuite getTestsuite() {
        return testsuite;
    }
}
