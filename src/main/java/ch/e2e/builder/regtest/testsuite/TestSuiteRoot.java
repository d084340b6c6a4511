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
	 * The root suite lives where the program reads it: it is not renamed.
	 */
	@Override
	public boolean rename(String newName) {
		return false;
	}

	@Override
	public int getType() {
		return ROOT;
	}
}
