package ch.e2e.builder.regtest.testsuite;

import ch.e2e.test.E2ETestSuiteTemplate;

import java.io.File;

import org.w3c.dom.Document;

/**
 * A test suite inside a library of the Libraries tree. Its changes are sent to the suites that
 * include the library through the LibraryObserver.
 */
public class LibraryChildSuite extends TreeTestSuite {

	LibraryChildSuite(final E2ETestSuiteTemplate template, final TreeTestSuite parent) throws Exception {
		super(template, parent, true);
	}

	/**
	 * A new suite: its place is known before its file is written, so that the file gets the
	 * folders of the Libraries tree.
	 */
	LibraryChildSuite(final String name, final TreeTestSuite parent) {
		super(name, false);
		setInLibrary(true);
		setParent(parent);
	}

	LibraryChildSuite(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile, final TreeTestSuite parent) throws Exception {
		super(testcaseContainer, testSuiteFile, parent);
		setInLibrary(true);
	}

	/**
	 * @return the library holding this suite
	 */
	public Library getLibrary() {
		return LibrariesRoot.findLibrary(this);
	}

	@Override
	protected String createPath() {
		return "libraries/" + super.createPath();
	}

	@Override
	public boolean rename(final String newName) {
		String oldPath = LibraryUtilities.getInstance().getLibraryPath(this);
		getTemplate(); // shares the template with the includes of the library, so they follow the move
		boolean result = super.rename(newName);
		if (result) {
			LibraryUtilities.getInstance().fireSuiteRenamed(this, oldPath);
			// the include in the parent's file changed too
			LibraryUtilities.getInstance().fireLibraryChanged((TreeTestSuite) getParent());
		}
		return result;
	}

	@Override
	public void deleteTestcase(final Testcase test) {
		LibraryUtilities.getInstance().fireTestRemoved(test);
		super.deleteTestcase(test);
	}

	@Override
	public void removeTestcase(final Testcase test) {
		LibraryUtilities.getInstance().fireTestRemoved(test);
		super.removeTestcase(test);
	}

	/**
	 * Every write of the suite's file is a change the including suites must see.
	 */
	@Override
	protected void serializeTestSuiteDocument(final Document testSuiteDocument, final File testSuiteFile) throws Exception {
		super.serializeTestSuiteDocument(testSuiteDocument, testSuiteFile);
		if (testSuiteFile.equals(getTestSuiteFile()))
			LibraryUtilities.getInstance().fireLibraryChanged(this);
	}

	@Override
	public TreeTestSuite createTestSuite(final E2ETestSuiteTemplate template, final boolean inLibrary) throws Exception {
		return new LibraryChildSuite(template, this);
	}

	@Override
	protected TreeTestSuite createNewTestSuite(final String name) {
		return new LibraryChildSuite(name, this);
	}

	@Override
	protected TreeTestSuite createTestSuite(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile) throws Exception {
		return new LibraryChildSuite(testcaseContainer, testSuiteFile, this);
	}
}
