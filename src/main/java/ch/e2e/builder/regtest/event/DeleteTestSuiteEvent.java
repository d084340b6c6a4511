/*
 * Names the tree test suite to delete, together with the source that raised the event; the suite
 * is kept exactly as passed in.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

public class DeleteTestSuiteEvent extends EventObject {

    private TreeTestSuite testsuite;

    public DeleteTestSuiteEvent(Object source, TreeTestSuite testsuite) {
        super(source);
        this.testsuite = testsuite;
    }

    public TreeTestSuite getTestsuite() {
        return testsuite;
    }
}
