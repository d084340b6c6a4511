package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

/** Event that is produced if a testsuite should be created. */
public class CreateTestSuiteEvent extends EventObject {

    /** The parent testsuite. */
    private TreeTestSuite parent;

    /** The creation index. */
	private final int index;

    public CreateTestSuiteEvent(Object source, TreeTestSuite parent,
            int index) {
        super(source);
        this.parent = parent;
		this.index = index;
    }

    public TreeTestSuite getParent() {
        return parent;
    }

    /**
     * Returns the index where the new testsuite should be appended.
     * @return the index
     */
	public int getIndex() {
		return index;
	}

}
