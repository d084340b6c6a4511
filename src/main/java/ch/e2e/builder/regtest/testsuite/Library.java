package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.trace.tools.TraceTools;
import ch.e2e.test.E2ETestSuiteTemplate;
import ch.e2e.test.E2ETestSuiteTemplateFactory;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * A library in the Libraries tree: {@code regressiontest/testsuite/libraries/<id>/testsuite.xml}
 * with the root element {@code library}, and (as {@link LibraryChildSuite}) the suites inside it.
 * Test suites include it read-only; every change made to it here is sent to them through the
 * LibraryObserver.
 */
public class Library extends TreeTestSuite {

	/**
	 * Creates a new library with its folder and its file.
	 */
	public Library(final String name, final LibrariesRoot librariesRoot) throws Exception {
		super(name, true);
		setTreeParent(librariesRoot);
		HashMap<String, String> existingIds = new HashMap<>();
		File[] folders = librariesRoot.getLibrariesFolder().listFiles(File::isDirectory);
		if (folders != null)
			for (File folder : folders)
				existingIds.put(folder.getAbsolutePath(), folder.getName());
		for (Library library : librariesRoot)
			existingIds.put(library.getName(), library.getId());
		String id = UniqueIdService.createUniqueId(name, TraceTools.createPrefix(name), existingIds);
		File libraryFile = new File(new File(librariesRoot.getLibrariesFolder(), id), "testsuite.xml");
		setTestSuiteFile(libraryFile);
		serializeTestSuiteDocument(createTestSuiteDocument(name), libraryFile);
		reload();
	}

	/**
	 * Reads a library of the libraries folder.
	 */
	Library(final E2ETestSuiteTemplate template, final LibrariesRoot librariesRoot) throws Exception {
		super(template, null, false);
		setTreeParent(librariesRoot);
	}

	/**
	 * Reads a suite inside a library.
	 */
	Library(final E2ETestSuiteTemplate template, final TreeTestSuite parent) throws Exception {
		super(template, parent, true);
	}

	/**
	 * A new suite inside a library: its place is known before its file is written, so that the file
	 * gets the folders of the Libraries tree.
	 */
	Library(final String name, final TreeTestSuite parent) {
		super(name, false);
		setInLibrary(true);
		setParent(parent);
	}

	Library(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile, final TreeTestSuite parent) throws Exception {
		super(testcaseContainer, testSuiteFile, parent);
		setInLibrary(true);
	}

	/**
	 * @return the library holding this suite (or this library)
	 */
	public Library getLibrary() {
		return LibrariesRoot.findLibrary(this);
	}

	/**
	 * The data of a library lie below {@code libraries/}, as its file does, apart from the suites' data.
	 */
	@Override
	protected String createPath() {
		return "libraries/" + super.createPath();
	}

	/**
	 * Deletes the library with its folder and data; the suites including it drop their include.
	 */
	public void delete() {
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		TestSuiteUtilities utilities = TestSuiteUtilities.getInstance();
		utilities.delete(new File(projectHome, "regressiontest/reference/" + getPath()));
		utilities.delete(new File(projectHome, "regressiontest/source/" + getPath()));
		utilities.delete(getTestSuiteFile().getParentFile());
		E2ETestSuiteTemplateFactory.getInstance().removeTemplate(getTestSuiteFile());
		LibraryUtilities.getInstance().fireLibraryChanged(this);
	}

	@Override
	public boolean rename(final String newName) {
		LibraryUtilities utilities = LibraryUtilities.getInstance();
		String oldPath = utilities.getLibraryPath(this);
		getTemplate(); // shares the template with the includes of the library, so they follow the move
		boolean result = super.rename(newName);
		if (result && isLibrary())
			utilities.fireLibraryRenamed(this, oldPath);
		else if (result) {
			utilities.fireSuiteRenamed(this, oldPath);
			// the include in the parent's file changed too
			utilities.fireLibraryChanged((TreeTestSuite) getParent());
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
	 * Every write of the library's file is a change the including suites must see.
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
