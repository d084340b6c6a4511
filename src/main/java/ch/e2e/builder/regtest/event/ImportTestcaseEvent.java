package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

import java.util.EventObject;

public class ImportTestcaseEvent extends EventObject {

	/** Parent testsuite. */
	private TreeTestSuite parent;
	
    /** Index für den Import. */
	private final int index;

    public ImportTestcaseEvent(Object source, TreeTestSuite parent, int index) {
		super(source);
		this.parent = parent;
		this.index = index;
	}
	
	public TreeTestSuite getParent() {
		return parent;
	}

    /**
     * Gibt den Index für den Import wieder.
     * 
     * @return Import Index
     */
	public int getIndex() {
		return index;
	}
    
}
