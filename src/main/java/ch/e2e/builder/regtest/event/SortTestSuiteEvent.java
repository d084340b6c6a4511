/*
 * Names the tree test suite whose entries should be sorted, together with the source that raised
 * the event; the suite is kept as given.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

public class SortTestSuiteEvent extends EventObject {

    /** Testsuite, that should be sorted. */
    private TreeTestSuite testsuite;

	public SortTestSuiteEvent(Object source, TreeTestSuite testsuite) {
		super(source);
        this.testsuite = testsuite;
	}

	public TreeTestSuite getTestsuite() {
		return testsuite;
	}
}
