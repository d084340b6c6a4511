package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

public class ImportTestSuiteEvent extends EventObject {

    /** The parent test suite. */
	private TreeTestSuite parent;

    /** The index. */
	private final int index;

	public ImportTestSuiteEvent(Object source, TreeTestSuite parent, int index) {
		super(source);
		this.parent = parent;
		this.index = index;
	}

	public TreeTestSuite getParent() {
		return parent;
	}

    /**
     * Returns the import index.
     * @return Import Index
     */
	public int getIndex() {
		return index;
	}

}
