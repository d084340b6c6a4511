package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.TestType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The options node of a test suite: the option containers set on the suite, one per test type.
 * It works on the suite's own options map; writing them into the suite's file is done by the
 * suite ({@link TreeTestSuite#persistOptions(OptionContainer)}, {@link TreeTestSuite#removeOptions(OptionContainer)}).
 */
public class TestSuiteOptions implements TreePathElement {
	public static final int OPTIONS = 500;

	private final TreeTestSuite parent;
	private final Map<TestType, OptionContainer> options;

	public TestSuiteOptions(final TreeTestSuite parent, final Map<TestType, OptionContainer> options) {
		this.parent = parent;
		this.options = options;
	}

	public TreeTestSuite getParent() {
		return parent;
	}

	public Collection<TestType> getKeys() {
		return options.keySet();
	}

	public OptionContainer get(final TestType type) {
		return options.get(type);
	}

	/**
	 * Sets the options of a type on the suite (the suite becomes their owner).
	 */
	public void put(final TestType type, final OptionContainer optionContainer) {
		optionContainer.setOwner(parent);
		options.put(type, optionContainer);
	}

	public void remove(final OptionContainer optionContainer) {
		options.values().remove(optionContainer);
	}

	public int size() {
		return options.size();
	}

	@Override
	public List<OptionContainer> getChildList() {
		return new ArrayList<>(options.values());
	}

	public int getType() {
		return OPTIONS;
	}

	public Object getTreeParent() {
		return parent;
	}

	@Override
	public String toString() {
		return "Options";
	}
}
