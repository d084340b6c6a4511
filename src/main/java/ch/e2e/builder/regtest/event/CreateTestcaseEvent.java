package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

/** Event that is produced if a testcase should be created. */
public class CreateTestcaseEvent extends EventObject {

    /** The parent testsuite. */
    private TreeTestSuite parent;

    /** The index where to check in the new testcase. */
    private final int index;

    public CreateTestcaseEvent(Object source, TreeTestSuite parent, int index) {
        super(source);
        this.parent = parent;
		this.index = index;
    }

    public TreeTestSuite getParent() {
        return parent;
    }

    /**
     * Gibt den Index zurück, wohin der neue Testcase eingefügt werden soll.
     * 
     * @return Index
     */
    public int getIndex() {
		return index;
    }
}
