package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.gui.SelectTestActionDialog;
import ch.e2e.builder.regtest.gui.TestcasePreferencesDialog;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestResult;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates new test cases: the user picks the test action and the place, then edits the
 * preferences of the new test case.
 */
public final class TestcaseFactory {
	private static TestcaseFactory instance;
	private SelectTestActionDialog selectTestActionDialog;

	private TestcaseFactory() {
	}

	public static TestcaseFactory getInstance() {
		if (instance == null)
			instance = new TestcaseFactory();
		return instance;
	}

	/**
	 * @param parent the suite the test case was asked for
	 * @param index where in the suite (0: the user may choose between the suite and its parent)
	 * @return the new test case with its place, empty if the user canceled
	 */
	public List<TestcaseSettings> createTestcase(final TreeTestSuite parent, final int index, final E2EBuilderModule module) throws Exception {
		List<TestcaseSettings> result = new ArrayList<>();
		if (selectTestActionDialog == null)
			selectTestActionDialog = new SelectTestActionDialog(module);
		boolean showTestSuiteSelection = index == 0;
		SelectTestActionDialog.TestActionSettings action = selectTestActionDialog.selectTestAction(parent, showTestSuiteSelection);
		if (action != null) {
			TreeTestSuite target = action.getParent();
			int targetIndex = showTestSuiteSelection ? action.getIndex() : index;
			E2ETest test = Utilities.createTest(action.getTestType());
			Testcase testcase = new Testcase(test.getName(), test, target);
			E2ETestResult testResult = new E2ETestResult();
			testResult.setResultCompares(new ArrayList<ResultCompare>(), testcase);
			test.setResult(testResult);
			if (TestcasePreferencesDialog.getInstance(module).editPreferences(testcase, true))
				result.add(new TestcaseSettings(target, testcase, targetIndex));
		}
		return result;
	}

	/**
	 * A new test case and where it goes.
	 */
	public static class TestcaseSettings extends TestableSettings {
		private final Testcase testcase;

		public TestcaseSettings(final TreeTestSuite parent, final Testcase testcase, final int index) {
			super(parent, index);
			this.testcase = testcase;
		}

		public Testcase getTestcase() {
			return testcase;
		}
	}
}
