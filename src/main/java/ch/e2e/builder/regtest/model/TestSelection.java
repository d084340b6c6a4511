package ch.e2e.builder.regtest.model;

import ch.e2e.test.Testable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests selected in the test suite tree: root of the hierarchy view and target of
 * the run of a selection.
 */
public class TestSelection extends ArrayList<Testable> implements TreePathElement {
	public static final int SELECTION = 0;

	public TestSelection() {
		super();
	}

	@Override
	public List<Testable> getChildList() {
		return this;
	}

	public int getType() {
		return SELECTION;
	}

	public Object getTreeParent() {
		return null;
	}

	public boolean isDescendant(TreePathElement element) {
		for (Testable test : this) {
			if (test.equals(element) || (test instanceof TreePathElement && ((TreePathElement) test).isDescendant(element)))
				return true;
		}
		return false;
	}

	// A tree node: the same selection stays the same node while its content changes.
	@Override
	public boolean equals(Object other) {
		return this == other;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
