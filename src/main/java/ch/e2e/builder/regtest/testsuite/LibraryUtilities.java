package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.event.LibraryChangedEvent;
import ch.e2e.builder.regtest.event.LibraryObserver;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Testable;
import ch.e2e.test.Utilities;
import ch.e2e.test.options.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Libraries: turning a test suite into a library, and telling the suites that include a library
 * about its changes (LibraryObserver; the test path of an event is the path of folder ids from
 * the library down to the changed suite, e.g. {@code <library id>/<suite id>}).
 */
public final class LibraryUtilities {
	private static final LibraryUtilities INSTANCE = new LibraryUtilities();
	private static final List<String> FOLDER_PROPERTIES = Arrays.asList("output.folder", "library.output.folder",
			"reference.folder", "source.folder", "project.folder");

	private LibraryUtilities() {
	}

	public static LibraryUtilities getInstance() {
		return INSTANCE;
	}

	/**
	 * "Use as library": moves the content of a test suite (its properties, options, test cases and
	 * sub-suites with their data) into a new library. The suite has already been taken out of its
	 * parent and its file deleted.
	 *
	 * @return the new library, added to the Libraries node
	 */
	public Library replaceWithLibrary(final TreeTestSuite testSuite, final String newLibraryName, final LibrariesRoot librariesRoot) throws Exception {
		if (testSuite instanceof TestSuiteRoot || testSuite.isLibrary() || testSuite.isInLibrary())
			throw new IllegalArgumentException("'" + testSuite.getName() + "' cannot be used as library.");
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		String oldPath = testSuite.getPath();
		File oldSuiteFolder = testSuite.getTestSuiteFile().getParentFile();
		prepareTestcases(testSuite, projectHome);

		Library library = new Library(newLibraryName, librariesRoot);
		Document document = library.getTestSuiteDocument();
		for (Map.Entry<String, String> property : testSuite.getProperties().entrySet()) {
			if (!FOLDER_PROPERTIES.contains(property.getKey())) {
				Element propertyElement = document.createElement("property");
				propertyElement.setAttribute("name", property.getKey());
				propertyElement.setAttribute("value", property.getValue());
				document.getDocumentElement().appendChild(propertyElement);
			}
		}
		for (OptionContainer options : testSuite.getOptions().values()) {
			options.setOwner(library);
			document.getDocumentElement().appendChild(options.optionsToXml(true, document));
		}
		library.serializeTestSuiteDocument(document, library.getTestSuiteFile());

		TestSuiteUtilities utilities = TestSuiteUtilities.getInstance();
		File newReferenceFolder = new File(projectHome, "regressiontest/reference/" + library.getPath());
		File newSourceFolder = new File(projectHome, "regressiontest/source/" + library.getPath());
		for (Testable test : new ArrayList<>(testSuite.getTestcases())) {
			if (test instanceof Testcase) {
				Testcase testcase = (Testcase) test;
				utilities.moveTestcaseData(testcase, new File(projectHome, "regressiontest/reference/" + oldPath), newReferenceFolder,
						new File(projectHome, "regressiontest/source/" + oldPath), newSourceFolder);
				useLibraryOutput(testcase);
				library.insertTestcase(testcase, library.getTestcases().size());
			} else if (test instanceof TreeTestSuite) {
				TreeTestSuite child = (TreeTestSuite) test;
				String oldId = child.getTestSuiteFile().getParentFile().getName();
				library.moveTestcaseData(child);
				useLibraryOutput(child);
				library.insertTestSuite(child, library.getTestcases().size());
				String newId = child.getTestSuiteFile().getParentFile().getName();
				if (!oldId.equals(newId))
					for (File dataFolder : new File[] {newReferenceFolder, newSourceFolder})
						if (new File(dataFolder, oldId).exists())
							utilities.move(new File(dataFolder, oldId), new File(dataFolder, newId));
			}
		}
		utilities.delete(oldSuiteFolder);
		Utilities.deleteEmptyParents(oldSuiteFolder);
		for (String dataFolder : new String[] {"regressiontest/reference/", "regressiontest/source/", "regressiontest/.$output/"}) {
			File oldDataFolder = new File(projectHome, dataFolder + oldPath);
			utilities.delete(oldDataFolder);
			Utilities.deleteEmptyParents(oldDataFolder);
		}
		library.reload();
		librariesRoot.add(library);
		return library;
	}

	/**
	 * The options of the suite's test cases (and those of its sub-suites) point to their data
	 * relative to the folders of their suite; their errors are gone.
	 */
	private void prepareTestcases(final TreeTestSuite testSuite, final File projectHome) {
		Map<String, String> folders = new HashMap<>();
		folders.put("reference.folder", new File(projectHome, "regressiontest/reference/" + testSuite.getPath()).getAbsolutePath());
		folders.put("source.folder", new File(projectHome, "regressiontest/source/" + testSuite.getPath()).getAbsolutePath());
		folders.put("output.folder", new File(projectHome, "regressiontest/.$output/" + testSuite.getPath()).getAbsolutePath());
		for (Testable test : testSuite.getTestcases()) {
			if (test instanceof Testcase) {
				Testcase testcase = (Testcase) test;
				Utilities.insertProperties(testcase, folders);
				testcase.getTest().clear();
				testcase.setRun(false);
			} else if (test instanceof TreeTestSuite && !((TreeTestSuite) test).isLibrary())
				prepareTestcases((TreeTestSuite) test, projectHome);
		}
	}

	/**
	 * In a library the output of a test case goes below the library output folder (which lies in
	 * the output folder of each suite including the library).
	 */
	private void useLibraryOutput(final Testable test) {
		if (test instanceof Testcase) {
			for (Option option : TestSuiteUtilities.getOptions((Testcase) test)) {
				Object value = option.getValue();
				String path = value instanceof File || value instanceof String ? option.toText(value).replace('\\', '/') : null;
				if (path != null && path.startsWith("${output.folder}"))
					option.setValueWithoutNotification(option.toValue("${library.output.folder}" + path.substring("${output.folder}".length())));
			}
		} else if (test instanceof TreeTestSuite && !((TreeTestSuite) test).isLibrary())
			for (Testable child : ((TreeTestSuite) test).getTestcases())
				useLibraryOutput(child);
	}

	/**
	 * The content of a suite of the Libraries tree changed.
	 */
	void fireLibraryChanged(final TreeTestSuite testSuite) {
		Library library = LibrariesRoot.findLibrary(testSuite);
		if (library != null) {
			LibraryChangedEvent event = new LibraryChangedEvent(testSuite, library);
			event.setTestPath(getLibraryPath(testSuite));
			fire(event, LibraryObserver.getInstance()::libraryChanged);
		}
	}

	/**
	 * A test case is about to be removed from a suite of the Libraries tree.
	 */
	void fireTestRemoved(final Testcase testcase) {
		TreeTestSuite testSuite = (TreeTestSuite) testcase.getParent();
		Library library = LibrariesRoot.findLibrary(testSuite);
		if (library != null) {
			LibraryChangedEvent event = new LibraryChangedEvent(testSuite, library);
			event.setTestPath(getLibraryPath(testSuite) + '/' + testcase.getName());
			fire(event, LibraryObserver.getInstance()::testRemoved);
		}
	}

	/**
	 * The library got a new name and folder.
	 */
	void fireLibraryRenamed(final Library library, final String oldId) {
		LibraryChangedEvent event = new LibraryChangedEvent(library, library);
		event.setOldId(oldId);
		fire(event, LibraryObserver.getInstance()::nameChanged);
	}

	/**
	 * A suite inside a library got a new name and folder.
	 *
	 * @param oldPath the library path of the suite before
	 */
	void fireSuiteRenamed(final TreeTestSuite testSuite, final String oldPath) {
		Library library = LibrariesRoot.findLibrary(testSuite);
		if (library != null) {
			LibraryChangedEvent event = new LibraryChangedEvent(testSuite, library);
			event.setTestPath(oldPath);
			fire(event, LibraryObserver.getInstance()::nameChanged);
		}
	}

	/**
	 * @return the folder ids from the library down to the suite, separated by '/'
	 */
	String getLibraryPath(final TreeTestSuite testSuite) {
		StringBuilder path = new StringBuilder(testSuite.getId());
		TreeTestSuite suite = testSuite;
		while (!suite.isLibrary() && suite.getTreeParent() instanceof TreeTestSuite) {
			suite = (TreeTestSuite) suite.getTreeParent();
			path.insert(0, suite.getId() + '/');
		}
		return path.toString();
	}

	private void fire(final LibraryChangedEvent event, final Consumer<LibraryChangedEvent> observer) {
		try {
			observer.accept(event);
		} catch (RuntimeException e) {
			// the change is made in the Libraries tree; a suite that fails to follow it shows it when reloaded
			e.printStackTrace();
		}
	}
}
