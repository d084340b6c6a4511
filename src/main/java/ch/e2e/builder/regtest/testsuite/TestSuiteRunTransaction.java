package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.application.abstracts.AbstractTransaction;

/**
 * Runs a test suite (the target) with all its tests.
 */
public class TestSuiteRunTransaction extends AbstractTransaction {

	@Override
	public void doTransaction(Object target) throws Exception {
		((TreeTestSuite) target).run();
	}
}
