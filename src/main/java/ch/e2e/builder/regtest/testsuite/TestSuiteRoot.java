package ch.e2e.builder.regtest.testsuite;

import ch.e2e.test.E2ETestSuiteTemplate;

/**
 * The root test suite of a project: {@code regressiontest/testsuite/testsuite.xml}.
 */
public class TestSuiteRoot extends TreeTestSuite {
	public static final int ROOT = 0;

	public TestSuiteRoot(final E2ETestSuiteTemplate template) throws Exception {
		super(template, null, false);
	}

	/**
	 * The root has no parent whose log file it could fall back to: removing its log file leaves it without one.
	 */
	@Override
	public void removeLogfile() {
		boolean logfileSet = isLogfileSet();
		super.removeLogfile();
		if (logfileSet)
			setLogfile(null);
	}

	@Override
	public int getType() {
		return ROOT;
	}
}
