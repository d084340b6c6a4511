package ch.e2e.builder.regtest.testsuite;

import ch.e2e.test.E2ETestSuiteTemplate;

import java.io.File;

/**
 * A test suite inside a library of the Libraries tree. Its changes are sent to the suites that
 * include the library through the LibraryObserver.
 */
public class LibraryChildSuite extends Library {

	LibraryChildSuite(final E2ETestSuiteTemplate template, final TreeTestSuite parent) throws Exception {
		super(template, parent);
	}

	LibraryChildSuite(final String name, final TreeTestSuite parent) {
		super(name, parent);
	}

	LibraryChildSuite(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile, final TreeTestSuite parent) throws Exception {
		super(testcaseContainer, testSuiteFile, parent);
	}
}
