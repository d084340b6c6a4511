package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.application.abstracts.AbstractTransaction;
import ch.e2e.builder.regtest.model.TestSelection;
import ch.e2e.test.Testable;
import ch.e2e.test.junit.TestUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the selected tests (the target is a TestSelection) as one test unit.
 */
public class TestSelectionRunTransaction extends AbstractTransaction {

	@Override
	public void doTransaction(Object target) throws Exception {
		// the popup menu keeps its selection: take a copy before running off the event thread
		List<Testable> tests = new ArrayList<>((TestSelection) target);
		TestUnit testUnit = new TestUnit();
		for (Testable test : tests) {
			if (isInSelectedSuite(test, tests))
				continue;
			if (test instanceof TreeTestSuite) {
				((TreeTestSuite) test).deleteLogfile();
				testUnit.addTestSuite((TreeTestSuite) test);
			} else
				testUnit.addTest(test);
		}
		new JUnitTest().doTest(testUnit);
	}

	private boolean isInSelectedSuite(Testable test, List<Testable> tests) {
		for (Testable other : tests)
			if (other != test && other instanceof TreeTestSuite && ((TreeTestSuite) other).containsTestable(test))
				return true;
		return false;
	}
}
