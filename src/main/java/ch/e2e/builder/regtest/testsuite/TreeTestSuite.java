/*
 * Models one regression-test suite as a tree node whose in-memory test list is kept in step with
 * an XML suite file on disk, a per-suite error list file, and reference, source and output data
 * folders under the project's regressiontest folder. Most edits follow one pattern: read the
 * document fresh through getTestSuiteDocument, which also rewrites the folder properties, change
 * the DOM, serialize it back, then update the in-memory list. Suites that belong to a library but
 * sit outside the library tree are left untouched on disk by several of these edits. The class
 * also supplies tree-model children (logfile, properties, options, tests) and reacts to library
 * change events by reloading, renaming or deleting included suites.
 */
package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.io.UniqueIdService;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.event.LibraryChangedEvent;
import ch.e2e.builder.regtest.event.LibraryChangedListener;
import ch.e2e.builder.regtest.event.LibraryObserver;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.builder.trace.testcase.TestcaseObject;
import ch.e2e.builder.trace.tools.TraceTools;
import ch.e2e.builder.traceviewer.execute.RunTestcaseTest;
import ch.e2e.builder.traceviewer.execute.test.TestcaseCompare;
import ch.e2e.dom.DomUtilities;
import ch.e2e.event.EventController;
import ch.e2e.io.FileUtilities;
import ch.e2e.io.ZipUtilities;
import ch.e2e.resource.Properties;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestResult;
import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.E2ETestSuiteTemplate;
import ch.e2e.test.E2ETestSuiteTemplateFactory;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.TestErrorEvent;
import ch.e2e.test.TestLogfile;
import ch.e2e.test.TestProperties;
import ch.e2e.test.TestType;
import ch.e2e.test.Testable;
import ch.e2e.test.TypeFactory;
import ch.e2e.test.Utilities;
import ch.e2e.test.junit.TestUnit;
import ch.e2e.test.junit.TestcaseLoadErrorTest;
import ch.e2e.test.options.Option;
import ch.e2e.util.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import junit.framework.TestResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends the shared suite model with disk persistence, tree navigation and library listening;
 * every DOM edit here assumes the suite file's root element holds property, options, logfile,
 * testcase and include children directly.
 */
public class TreeTestSuite extends E2ETestSuite implements TreePathElement, LibraryChangedListener {
	/**
	 * Codes returned by getType: a library, a suite inside a library seen from outside the library
	 * tree, and any other suite.
	 */
	public static final int TESTSUITE = 1;
	public static final int TESTSUITE_IN_LIBRARY = 2;
	public static final int LIBRARY = 5;
	
	/**
	 * Cached result of createPath; set back to null whenever the parent, name or folder changes so
	 * the next getPath recomputes it.
	 */
	private String path;
	/**
	 * Computed on first use by getLogFolder and then kept; nothing in this class clears it.
	 */
	private File logFolder;
	private TestSuiteOptions testSuiteOptions;
	/**
	 * Parent as seen by the tree view; setParent keeps it equal to the model parent, and
	 * isDescendant walks it.
	 */
	private Object treeParent;
	/**
	 * Lazily computed by createType and cached; never cleared here, so a later change of library
	 * state is not reflected.
	 */
	private Integer type;
	/**
	 * True while run(TestResult) is executing the suite and writing its error list; read through
	 * isRunning.
	 */
	private boolean running = false;
	
	/**
	 * The loading constructors all run the same order: the super constructor loads the tests, then
	 * the options wrapper is built, then readErrorList can match stored errors to the loaded
	 * testcases by name, and checkOutputFolder may rewrite the file.
	 */
	public TreeTestSuite(final E2ETestSuiteTemplate template, final E2ETestSuite parent, final boolean inLibrary) throws Exception {
		super(template, parent, inLibrary);
	    this.testSuiteOptions = new TestSuiteOptions(this, getOptions());
		readErrorList();
		checkOutputFolder();
	}

	public TreeTestSuite(final File testcaseFile, final E2ETestSuite parent, final boolean inLibrary) throws Exception {
		super(testcaseFile, parent, inLibrary);
		this.testSuiteOptions = new TestSuiteOptions(this, getOptions());
		readErrorList();
		checkOutputFolder();
	}
	
	public TreeTestSuite(final Document document, final File testcaseFile) throws Exception {
		this(document, testcaseFile, null, false);
	}
	
	public TreeTestSuite(final Document document, final File testSuiteFile, final E2ETestSuite parent, final boolean inLibrary) throws Exception {
		super(document, testSuiteFile, parent, inLibrary);
	    this.testSuiteOptions = new TestSuiteOptions(this, getOptions());
		readErrorList();
		checkOutputFolder();
	}
	
	/**
	 * Builds a brand-new suite from an import container: children are added to a document that is
	 * usually created from scratch, and the file is written at the end, so nested suites are
	 * written before this one; no error list is read.
	 */
	protected TreeTestSuite(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile, final TreeTestSuite parent) throws Exception {
		setName(testcaseContainer.getName());
		setTestSuiteFile(testSuiteFile);
		setParent(parent);
		this.testSuiteOptions = new TestSuiteOptions(this, getOptions());
		Document testSuiteDocument = getTestSuiteDocument();
		appendChildren(testcaseContainer, testSuiteDocument);
		serializeTestSuiteDocument(testSuiteDocument, testSuiteFile);
	}
	
	/**
	 * Creates an in-memory suite with no file yet; callers such as createNewTestsuite set parent
	 * and file afterwards.
	 */
	TreeTestSuite(final String name, final boolean library) {
		super(name, library);
		this.testSuiteOptions = new TestSuiteOptions(this, getOptions());
	}
	
	public TreeTestSuite(final File testcaseFile) throws Exception {
		this(testcaseFile, null, false);
	}
	
	public TreeTestSuite(final String name) throws Exception {
		this(name, false);
	}
	
	/**
	 * True only when the logfile is this suite's own default file; a logfile taken over from the
	 * parent does not count, which decides whether getChild shows a logfile node.
	 */
	public boolean isLogfileSet() {
		return getLogfile() != null && getLogfile().getLogfile().equals(getLogfileDefault());
	}
	
	/**
	 * For a suite named "Smoke" this is "Smoke.log" inside the log folder.
	 */
	public File getLogfileDefault() {
		return new File(getLogFolder(), getName()+".log");
	}
	
	/**
	 * Takes the parent of regressiontest/log/<path>, so for path "a/b" the folder is
	 * regressiontest/log/a and the default logfile sits beside sibling suites' logfiles.
	 */
	public File getLogFolder() {
		if (logFolder == null) {
			File projectHome = new File(E2EBuilderProject.getProjectFolderName());
			logFolder = new File(projectHome, "regressiontest/log/"+getPath()).getParentFile();
		}
		return logFolder;
	}
	
	/**
	 * The in-memory logfile is set first, so it stays set even when writing the file fails; the
	 * file is parsed directly rather than through getTestSuiteDocument, so folder properties are
	 * not refreshed here.
	 */
	public void addLogfile() {
		TestLogfile logfile = new TestLogfile(getLogfileDefault(), false);
		setLogfile(logfile);
		try {
			Document testSuiteDocument = DomUtilities.parse(getTestSuiteFile(), false, false, false);
			DomUtilities.removeAllNotElementEmptyNodes(testSuiteDocument.getDocumentElement());
			org.w3c.dom.Element logfileElement = testSuiteDocument.createElement("logfile");
			logfileElement.setAttribute("name", logfile.getLogfile().getAbsolutePath());
			
			// The logfile element goes first under the root, which is where persistProperties
			// expects it.
			testSuiteDocument.getDocumentElement().insertBefore(logfileElement, testSuiteDocument.getDocumentElement().getFirstChild());
			serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless this suite owns its default logfile; afterwards the suite falls back to
	 * its parent's logfile, or none at the top.
	 */
	public void removeLogfile() {
		if (isLogfileSet()) {
			if (getLogfile().exists())
				getLogfile().delete();
			if (getParent() != null)
				setLogfile(getParent().getLogfile());
			else
				setLogfile(null);
			try {
				Document testSuiteDocument = DomUtilities.parse(getTestSuiteFile(), false, false, false);
				DomUtilities.removeAllNotElementEmptyNodes(testSuiteDocument.getDocumentElement());
				// XPath is absolute from the root element name, so only a direct logfile child of
				// the root is found.
				org.w3c.dom.Element logfileElement = (org.w3c.dom.Element)DomUtilities.selectNode(testSuiteDocument.getDocumentElement(),"/"+testSuiteDocument.getDocumentElement().getNodeName()+"/logfile");
				if (logfileElement != null)
					logfileElement.getParentNode().removeChild(logfileElement);
				serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public TestSuiteOptions getTestSuiteOptions() {
		return testSuiteOptions;
	}
        
    /**
     * Runs this suite alone through a fresh test unit after deleting the old log; any Throwable,
     * including errors, is reported as a load-error event instead of being thrown.
     */
    public void run() {
        try {
            JUnitTest test = new JUnitTest();
            TestUnit testUnit = new TestUnit();
            testUnit.addTestSuite(this);
            deleteLogfile();
            test.doTest(testUnit);
        } catch (final Throwable e) {
            doLoadError(e);
        }
    }

	/**
	 * The folder id is made unique against the folder names of existing child suites. The child's
	 * own file is written before the include is added here, and the include is added before
	 * addTestSuite because addInclude compares the index with the current test count to decide
	 * between append and insert.
	 */
	public TreeTestSuite createNewTestsuite(final String name, final int index) throws Exception {
		String id = createTestSuiteId(name);
		final File newTestSuiteFolder = new File(getTestSuiteFile().getParentFile(), id);
		final File newTestSuiteFile = new File(newTestSuiteFolder, "testsuite.xml");
		final TreeTestSuite newTestSuite = createNewTestSuite(name);
		newTestSuite.setParent(this);
		newTestSuite.setTestSuiteFile(newTestSuiteFile);
		// A child created under a library or inside one is itself marked as being in a library.
		newTestSuite.setInLibrary(isLibrary() || isInLibrary());
		Document newTestSuiteDocument = newTestSuite.createTestSuiteDocument(name);
		newTestSuiteFolder.mkdirs();
		serializeTestSuiteDocument(newTestSuiteDocument, newTestSuiteFile);
		Document testSuiteDocument = getTestSuiteDocument();
		addInclude(FileUtilities.getRelativePath(newTestSuiteFile, getTestSuiteFile().getParentFile()), testSuiteDocument, index);
		serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		addTestSuite(newTestSuite, index);
		return newTestSuite;
	}

	/**
	 * Factory hook so subclasses can create their own suite type for new children.
	 */
	protected TreeTestSuite createNewTestSuite(String name) {
		return new TreeTestSuite(name, false);
	}
	
	/**
	 * Only a testcase whose trace was run is imported; insertTestcase returns without changes
	 * otherwise, yet the file is still rewritten.
	 */
	public void importTestcase(final TraceTestcase traceTestcase, final int index, final boolean overrideReferenceData) throws Exception {
		final Document testSuiteDocument = getTestSuiteDocument();
		insertTestcase(traceTestcase, testSuiteDocument, index, overrideReferenceData);
		serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
	}

	public void insertTestcase(Testcase testcase, final int index) throws Exception {
		final Document testSuiteDocument = getTestSuiteDocument();
		insertTestcase(testcase, index, testSuiteDocument);
		serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
	}
	
	/**
	 * Removes the include from this suite's file, then empties the removed suite recursively:
	 * child suites are deleted and testcases lose their data. The loop runs over a copy because
	 * each deletion changes the test list.
	 */
	public void deleteTestSuite(TreeTestSuite test) {
		removeTest(test);
		for (Testable testable : new ArrayList<Testable>(test.getTestcases())) {
			if (testable instanceof TreeTestSuite)
				test.deleteTestSuite((TreeTestSuite) testable);
			else if (testable instanceof Testcase)
				test.deleteTestcaseInternal((Testcase)testable);
		}
		if (test.isLibrary()) {
			// Registration was made with the parent as listener in createTestSuite, so the same
			// pair is unregistered here.
			LibraryObserver.getInstance().unregisterForLibrary((LibraryChangedListener)test.getParent(), test);
		}
		// Empty parent folders are only pruned when the errors file lies outside the suite's own
		// folder; in the suite folder case the later suite-file deletion prunes them.
		File errors = test.getErrorsFile();
		if (errors != null && errors.exists() && errors.delete() &&
    			!test.getTestSuiteFile().getParentFile().equals(errors.getParentFile()))
			Utilities.deleteEmptyParents(errors);
		// A library or in-library suite seen from outside the library tree keeps its file, because
		// the file belongs to the library itself.
		if ((test.isLibrary() || test.isInLibrary()) && !LibrariesRoot.isInLibraryTree(test))
			return;
		if (test.getTestSuiteFile().delete())
			Utilities.deleteEmptyParents(test.getTestSuiteFile());
	}
	
	/**
	 * Unlike deleteTestSuite, this keeps testcase data and only clears results; it also drops the
	 * cached template for the file so a later load reads it anew.
	 */
	public void removeTestSuite(TreeTestSuite test) {
		removeTest(test);
		E2ETestSuiteTemplateFactory.getInstance().removeTemplate(test.getTestSuiteFile());
		boolean inLibraryTree = LibrariesRoot.isInLibraryTree(test);
		// A library included from outside the library tree is only detached; its file and contents
		// stay.
		if (test.isLibrary() && !inLibraryTree)
			return;
		for (Testable testable : test.getTestcases()) {
			if (testable instanceof TreeTestSuite) {
				// Nested libraries outside the library tree are only unregistered from the
				// listener, not removed.
				if (((TreeTestSuite)testable).isLibrary() && !inLibraryTree) {
					LibraryObserver.getInstance().unregisterForLibrary(test, (TreeTestSuite)testable);
					continue;
				}
				removeTestSuite((TreeTestSuite) testable);
			} else if (testable instanceof Testcase)
				((Testcase)testable).getTest().clear();
		}
		// Deletion failures are reported on standard error and processing continues.
		if (!test.getTestSuiteFile().delete())
			System.err.println("Failed to delete '"+test.getTestSuiteFile().getPath()+"'.");
		if (test.getErrorsFile() != null && test.getErrorsFile().exists() && !test.getErrorsFile().delete())
			System.err.println("Failed to delete '"+test.getErrorsFile().getPath()+"'.");
		Utilities.deleteEmptyParents(test.getTestSuiteFile());
	}
	
	/**
	 * Deletes the testcase's stored data as well as its entry; removeTestcase keeps the data.
	 */
	public void deleteTestcase(final Testcase test)  {
		deleteTestcaseInternal(test);
	}

	private void deleteTestcaseInternal(final Testcase test) {
		test.removeData();
		removeTestcaseInternal(test);
	}

	public void removeTestcase(final Testcase test) {
		removeTestcaseInternal(test);
	}

	/**
	 * Removes the XML element and in-memory entry, clears the results and drops the testcase from
	 * the error list file.
	 */
	private void removeTestcaseInternal(final Testcase test) {
		removeTest(test);
		test.getTest().clear();
		removeFromErrorList(test);
	}

	/**
	 * Suite files of included libraries are changed only from within the library tree; outside it
	 * the call returns before touching the file or the in-memory list.
	 */
	private void removeTest(Testable test) {
		if ((isLibrary() || isInLibrary()) && !LibrariesRoot.isInLibraryTree(this))
			return; // an included library is changed in the library tree only
		try {
			// remove edits the document and the in-memory list only when the element is found; the
			// document is written either way.
			Document testSuiteDocument = remove(test);
			serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The container name is looked up as a path of child suite names. If a suite already exists
	 * the import merges into it, appending each run trace testcase and each container that has
	 * executed testcases at the end; otherwise a new child suite is created and included.
	 */
	public TreeTestSuite importTestSuite(final ImportTestcaseContainer testcaseContainer, final int index, 
										 final boolean overrideReferenceData) throws Exception {
		TreeTestSuite result = findTestSuite(testcaseContainer.getName());
		if (null == result) {
			final Document testSuiteDocument = getTestSuiteDocument();
			result = importTestSuite(testcaseContainer, testSuiteDocument, index);
			serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		} else
			for (TestcaseObject testcaseObject : testcaseContainer.getChildCollection()) 
				if (testcaseObject instanceof TraceTestcase)
					result.importTestcase((TraceTestcase)testcaseObject, result.getTestcases().size(), overrideReferenceData);
				else if ((testcaseObject instanceof ImportTestcaseContainer) && ((ImportTestcaseContainer)testcaseObject).hasExecutedTestcases())
					result.importTestSuite((ImportTestcaseContainer)testcaseObject, result.getTestcases().size(), overrideReferenceData);
		return result;
	}
	
	/**
	 * setParent must come first so the moved suite computes its new path and folder properties
	 * against this suite; reload then rebuilds the in-memory state from the written file.
	 */
	public void insertTestSuite(TreeTestSuite testSuite, int index) throws Exception {
		testSuite.setParent(this);
		moveTestSuite(testSuite);
		Document testSuiteDocument = getTestSuiteDocument();
		addInclude(FileUtilities.getRelativePath(testSuite.getTestSuiteFile(), getTestSuiteFile().getParentFile()), testSuiteDocument, index);
		addTestSuite(testSuite, index);
		serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		reload();
	}
	
	private void moveTestSuite(TreeTestSuite testSuite) throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		moveTestSuite(testSuite, true);
	}

	/**
	 * The top-level suite gets a fresh folder id unique among this suite's children, while nested
	 * suites keep their existing folder names. Each testcase gets the recomputed folder properties
	 * substituted, and persist rewrites the suite file at its new location from memory.
	 */
	private void moveTestSuite(TreeTestSuite testSuite, boolean topLevel) throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		// A library outside the library tree stays where it is, together with its contents.
		if (testSuite.isLibrary() && !LibrariesRoot.isInLibraryTree(testSuite))
			return;
		String name = topLevel ? createTestSuiteId(testSuite.getName()) : testSuite.getTestSuiteFile().getParentFile().getName();
		File newTestSuiteFolder = new File(getTestSuiteFile().getParentFile(), name);
		testSuite.setTestSuiteFile(new File(newTestSuiteFolder, testSuite.getTestSuiteFile().getName()));
		Map<String, String> props = testSuite.createFolderProperties();
		for (Testable testable : testSuite.getTestcases()) 
			if (testable instanceof TreeTestSuite) 
				testSuite.moveTestSuite((TreeTestSuite)testable, false);
			else if (testable instanceof Testcase) {
				Utilities.insertProperties((Testcase)testable, props);
			}
		testSuite.persist();
	}

	/**
	 * The include points at the library's own file, and the in-memory suite is built from the
	 * library's template with createTestSuite, which registers this suite for change events of
	 * that library.
	 */
	public void importLibrary(final TreeTestSuite library, final int index) throws Exception {
		final Document testSuiteDocument = getTestSuiteDocument();
		addLibrary(library, index, testSuiteDocument);
		serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
	}
	
	private void addLibrary(final TreeTestSuite library, final int index, final Document testSuiteDocument) throws Exception {
		addInclude(FileUtilities.getRelativePath(library.getTestSuiteFile(), getTestSuiteFile().getParentFile()), testSuiteDocument, index);
		TreeTestSuite testSuite = createTestSuite(library.getTemplate(), true);
		addTestSuite(testSuite, index);
	}
	
	/**
	 * The old suite's position is remembered before removal so the library include takes its
	 * place. Any exception is printed and the method returns whatever library was created, which
	 * is null if the failure came before that.
	 */
	public TreeTestSuite replaceWithLibrary(final TreeTestSuite testSuite, String newLibrary, LibrariesRoot libraries) throws Exception {
		Library library = null;
		try {
			int index = getTestcases().indexOf(testSuite);
			Document testSuiteDocument = remove(testSuite);
			testSuite.getTestSuiteFile().delete();
			Utilities.deleteEmptyParents(testSuite.getTestSuiteFile());
			library = LibraryUtilities.getInstance().replaceWithLibrary(testSuite, newLibrary, libraries);
			addLibrary(library, index, testSuiteDocument);
			serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
    return library;
	}
	
	/**
	 * Project home here comes from the system property ch.e2e.builder.base.home; reference and
	 * source data of one testcase are moved from the old suite's path to this suite's path.
	 */
	public void moveTestcaseData(Testcase testcase, TreeTestSuite oldTestSuite) throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		File projectHome = new File(System.getProperty("ch.e2e.builder.base.home"));
		File oldReferenceFolder = new File(projectHome, "regressiontest/reference/"+oldTestSuite.getPath());
		File newReferenceFolder = new File(projectHome, "regressiontest/reference/"+getPath());
		File oldSourceFolder = new File(projectHome, "regressiontest/source/"+oldTestSuite.getPath());
		File newSourceFolder = new File(projectHome, "regressiontest/source/"+getPath());
		TestSuiteUtilities.getInstance().moveTestcaseData(testcase, oldReferenceFolder, newReferenceFolder, oldSourceFolder, newSourceFolder);
	}

	/**
	 * Starts the recursive move with this suite's path as the parent path of the moved suite.
	 */
	public void moveTestcaseData(TreeTestSuite testSuite) throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		moveTestcaseData(testSuite, getPath());
	}

	/**
	 * Replaces the element stored under the old name, so a renamed testcase keeps its position; if
	 * no element is found the testcase is appended at the end of the root.
	 */
	public void persist(Testcase testcase, String oldName) {
		try {
			Document testSuiteDocument = getTestSuiteDocument();
			Element testcaseElement = findTestcaseElement(oldName, testSuiteDocument);
			if (testcaseElement == null) {
				testSuiteDocument.getDocumentElement().appendChild(testcase.toXml(testSuiteDocument));
			} else
				testcaseElement.getParentNode().replaceChild(testcase.toXml(testSuiteDocument), testcaseElement);
			serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops at the first match. A suite is searched for only among direct child suites, while a
	 * testcase is searched for through all nested suites; for example a testcase two levels down
	 * is found, a suite two levels down is not.
	 */
	public boolean containsTestable(Testable testable) {
		boolean result = false;
		for (int i=0, length=getTestcases().size(); i<length &&!result; i++) {
			Testable test = getTestcases().get(i);
			if (testable instanceof TreeTestSuite && test instanceof TreeTestSuite) 
				result = testable.equals(test);
			else if (test instanceof TreeTestSuite)
				result = ((TreeTestSuite)test).containsTestable(testable);
			else
				result = testable.equals(test);
		}
		return result;
	}
	
	/**
	 * Builds newPath as "/" + parentPath + "/" + folder name, so parent "a" and folder "b" give
	 * "/a/b" and a reference folder of regressiontest/reference/a/b. Library content seen from
	 * outside the library tree keeps its data and only has results cleared.
	 */
	private void moveTestcaseData(TreeTestSuite testSuite, String parentPath) throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		final String newPath = "/"+parentPath+"/"+testSuite.getTestSuiteFile().getParentFile().getName();
		if ((testSuite.isLibrary() || testSuite.isInLibrary()) && !LibrariesRoot.isInLibraryTree(testSuite)) {
			for (Testable testable : testSuite.getTestcases()) {
				if (testable instanceof Testcase) {
					clearTestcase((Testcase)testable);
				} else if (testable instanceof TreeTestSuite)
					moveTestcaseData((TreeTestSuite) testable, newPath);
			}
			return;
		}
		File projectHome = new File(System.getProperty("ch.e2e.builder.base.home"));
		File oldReferenceFolder = new File(projectHome, "regressiontest/reference/"+testSuite.getPath());
		File newReferenceFolder = new File(projectHome, "regressiontest/reference"+newPath);
		File oldSourceFolder = new File(projectHome, "regressiontest/source/"+testSuite.getPath());
		File newSourceFolder = new File(projectHome, "regressiontest/source"+newPath);
		// The output folder segment starts with ".$output", matching the folder used by
		// checkFolderProperties.
		File oldOutputFolder = new File(projectHome, "regressiontest/.$output/"+testSuite.getPath());
		File newOutputFolder = new File(projectHome, "regressiontest/.$output"+newPath);
		for (Testable testable : testSuite.getTestcases()) 
			if (testable instanceof Testcase) {
				Testcase testcase = (Testcase) testable;
				TestSuiteUtilities.getInstance().moveTestcaseData(testcase, oldReferenceFolder, newReferenceFolder, oldSourceFolder, newSourceFolder);
				clearTestcase(testcase);	
				testcase.getTest().changeOutputFolder(oldOutputFolder, newOutputFolder);
			} else if (testable instanceof TreeTestSuite)
				moveTestcaseData((TreeTestSuite) testable, newPath);
		// Cleared last so the suite's path is recomputed from its new location on next use.
		testSuite.path = null;
	}

	/**
	 * Resets a testcase to the not-run state: results and output gone and its entry removed from
	 * the error list file.
	 */
	private void clearTestcase(Testcase testcase) {
		testcase.getTest().clear();
		testcase.getTest().removeOutput();
		testcase.setRun(false);
		removeFromErrorList(testcase);
	}

	/**
	 * The element is removed from the document before the next element is looked up; if the target
	 * test is the moved test itself the lookup finds nothing and DOM insertBefore with a null
	 * reference appends.
	 */
	public void move(Testable test, final int index) {
		try {
			Document testSuiteDocument = getTestSuiteDocument();
			Node testElement = findTestElement(test, testSuiteDocument);
			if (testElement != null) {
				testSuiteDocument.getDocumentElement().removeChild(testElement);
				if (index == getTestcases().size())
					testSuiteDocument.getDocumentElement().appendChild(testElement);
				else {
					Node next = findTestElement(getTestcases().get(index), testSuiteDocument);
					testSuiteDocument.getDocumentElement().insertBefore(testElement, next);
				}
				
				serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
				// The in-memory index shifts down by one when moving forward: with tests A, B, C
				// and A moved to index 2, the XML becomes B, A, C, and oldIndex 0 < 2 turns idx
				// into 1, giving B, A, C in memory too.
				int oldIndex = getIndexOfTest(test);
				int idx = index;
				if (oldIndex != -1 && oldIndex < idx)
					idx--;
				moveInternal(test, idx);
				test.setParent(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void sortByName() {
	    super.sortByName();
		final List<Testable> testcases = getTestcases();
		for (int i = 0; i < testcases.size(); i++) {
			move(testcases.get(i), i);
		}
    }
	
	/**
	 * The starting call passes null so the root's own name is not part of any path: a root
	 * testcase "x" yields "x", and testcase "t" in child suite "S" yields "S/t".
	 */
	public void findExistingTestPaths(Collection<String> existingTestPaths, String startPath) {
		startPath = (startPath == null ? "" : startPath + getName() + '/');
		for (Testable testable : getTestcases()) {
			if (testable instanceof Testcase)
				existingTestPaths.add(startPath+testable.getName());
			else if (testable instanceof TreeTestSuite)
				((TreeTestSuite)testable).findExistingTestPaths(existingTestPaths, startPath);
		}
	}
	
	/**
	 * Collects only direct testcases; nested suites are not searched.
	 */
	public void findExistingTestNames(Collection<String> existingTestNames) {
		for (Testable testable : getTestcases()) {
			if (testable instanceof Testcase)
				existingTestNames.add(testable.getName());
		}
	}
	
	public String getPath() {
		if (path == null)
			path = createPath();
		return path;
	}
	
	/**
	 * Joins folder names, not suite names, from this suite up to but excluding a TestSuiteRoot or
	 * missing parent: folder "b" under a parent in folder "a" whose parent is the root gives
	 * "a/b". Every parent in between is assumed to be a TreeTestSuite.
	 */
	protected String createPath() {
		StringBuilder pathBuff = new StringBuilder(getTestSuiteFile().getParentFile().getName());
		Testable parent = this;
		while (parent.getParent() != null && !(parent.getParent() instanceof TestSuiteRoot)) {
			parent = parent.getParent();
			pathBuff.insert(0, ((TreeTestSuite)parent).getTestSuiteFile().getParentFile().getName()+ '/');
		}
		return pathBuff.toString();
	}

	/**
	 * An existing options element of the same type is replaced in place; a new one goes before the
	 * first test element, or at the end of the root when there are no tests or the first test has
	 * no element.
	 */
	public void persistOptions(final OptionContainer options) throws Exception {
		TestType type = options.getType();
		Document document = getTestSuiteDocument();
		Element optionsElement = (org.w3c.dom.Element)DomUtilities.selectNode(document.getDocumentElement(), "/"+document.getDocumentElement().getNodeName()+"/options[@type='"+type.getName()+"']");
		// Substitutes suite properties into the option values before they are turned into XML, so
		// the stored options hold the substituted values.
		insertProperties(options);
		org.w3c.dom.Element newOptions = options.optionsToXml(true, document);
		if (optionsElement == null) {
			Element testElement = getTestcases().isEmpty() ? null : findTestElement(getTestcases().get(0), document);
			Node parent = testElement == null ? document.getDocumentElement() : testElement.getParentNode();
			parent.insertBefore(newOptions, testElement);
		} else
			optionsElement.getParentNode().replaceChild(newOptions, optionsElement);
		serializeTestSuiteDocument(document, getTestSuiteFile());
	}
	
	private void insertProperties(final OptionContainer options) {
		insertProperties(options.getOptions(), getProperties());
		insertProperties(options.getAdvancedOptions(), getProperties());
	}
	
	/**
	 * Writes the current project.folder system property into the suite's own property map before
	 * substitution, so the map is changed as a side effect.
	 */
	protected void insertProperties(final Map<String, Option> options, final Map<String, String> properties) {
		final String key = "project.folder";
		properties.put(key, System.getProperties().getProperty(key));
		Utilities.insertProperties(options, properties);
	}
	
	/**
	 * The in-memory options are removed first; the file is written even when no matching element
	 * exists.
	 */
	public void removeOptions(final OptionContainer options) throws Exception {
		testSuiteOptions.remove(options);
		TestType type = options.getType();
		Document document = getTestSuiteDocument();
		Element optionsElement = (org.w3c.dom.Element)DomUtilities.selectNode(document.getDocumentElement(), "/"+document.getDocumentElement().getNodeName()+"/options[@type='"+type.getName()+"']");
		if (optionsElement != null)
			optionsElement.getParentNode().removeChild(optionsElement);
		serializeTestSuiteDocument(document, getTestSuiteFile());
	}
	
	/**
	 * A null parent is ignored. The update runs when either the model parent or the tree parent
	 * differs, and it clears the cached path so it is derived from the new ancestry.
	 */
	@Override
	public void setParent(E2ETestSuite parent) {
		if (parent != null && (getParent() == null  || !getParent().equals(parent) || treeParent == null || !treeParent.equals(parent))) {
			super.setParent(parent);
			setTreeParent(parent);
			path = null;
		}
	}
	
	@Override
	public Object getTreeParent() {
		return treeParent;
	}

	public void setTreeParent(final Object treeParent) {
		this.treeParent = treeParent;
	}
	
	/**
	 * Walks the element's tree-parent chain upward; the element itself is not compared, so a suite
	 * is not its own descendant.
	 */
	@Override
	public boolean isDescendant(final TreePathElement element) {
		if (element != null) {
			Object parent = element.getTreeParent();
			while (parent instanceof TreePathElement) {
				if (equals(parent))
					return true;
				parent = ((TreePathElement)parent).getTreeParent();
			}
		}
		return false;
	}

	/**
	 * The error list file is rebuilt from the testcases' errors right after the run; the finally
	 * block requests garbage collection whether or not the run throws.
	 */
	@Override
	public void run(final TestResult result) {
		try {
		    running = true;
			super.run(result);
			writeErrors();
			running = false;
		} finally {
			System.gc();
		}
	}
	
	/**
	 * An existing entry for the testcase is replaced in place; otherwise it is appended. The name
	 * is XPath-escaped because it is embedded in a quoted predicate.
	 */
	public void addToErrorList(final Testcase testcase) {
		try {
			Document errorsDocument = getErrorsDocument();
			Element testcaseElement = (Element)DomUtilities.selectNode(errorsDocument.getDocumentElement(), "/Errorlist/Testcase[@name='"+StringTools.escapeXpath(testcase.getName())+"']");
			if (testcaseElement != null)
				testcaseElement.getParentNode().replaceChild(testcase.getErrorsElement(errorsDocument), testcaseElement);
			else 
				errorsDocument.getDocumentElement().appendChild(testcase.getErrorsElement(errorsDocument));
			File errorsFile = getErrorsFile();
			errorsFile.getParentFile().mkdirs();
			DomUtilities.serialize(errorsFile, errorsDocument, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A plain suite keeps testsuite.errors in its own folder. A library suite stores it under the
	 * nearest ancestor outside libraries: folder "c" inside library folder "lib" included by a
	 * suite in folder "p" gives p/lib/c/testsuite.errors. Returns null when no such ancestor
	 * exists.
	 */
	private File getErrorsFile() {
		File errorFile = null;
		if (isLibrary() || isInLibrary()) {
			StringBuilder path = new StringBuilder("testsuite.errors");
			TreeTestSuite parent = this;
			while (parent != null && (parent.isLibrary() || parent.isInLibrary())) {
				path.insert(0, parent.getTestSuiteFile().getParentFile().getName()+"/");
				parent = (TreeTestSuite)parent.getParent();
			}
			if (parent != null)
				errorFile = new File(parent.getTestSuiteFile().getParentFile(), path.toString());
		} else
			errorFile = new File(getTestSuiteFile().getParentFile(), "testsuite.errors");
		return errorFile;
	}
	
	public void removeFromErrorList(final Testcase testcase) {
		removeFromErrorList(testcase.getName());
	}
	
	/**
	 * Only the name attribute changes; the file is written only when an entry for the old name
	 * exists.
	 */
	public void renameErrorListEntry(final String newName, final String oldName) {
		try {
			Document errorsDocument = getErrorsDocument();
			Element testcaseElement = (Element)DomUtilities.selectNode(errorsDocument.getDocumentElement(), "/Errorlist/Testcase[@name='"+StringTools.escapeXpath(oldName)+"']");
			if (testcaseElement != null) {
				testcaseElement.setAttribute("name", newName);
				File errorsFile = getErrorsFile();
				errorsFile.getParentFile().mkdirs();
				DomUtilities.serialize(errorsFile, errorsDocument, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public boolean isRunning() {
        return running;
    }

	/**
	 * Two boolean system properties, false when unset, are passed on when registering test types.
	 */
	protected void addTypeProperties(final Properties typeProperties) {
		TypeFactory.getInstance().addTypes(typeProperties, 
				Boolean.getBoolean("ch.e2e.builder.regtest.ignoreCreateFlag"),
				Boolean.getBoolean("ch.e2e.builder.regtest.ignoreOptionsFlag"));
	}
	
	private void addTestSuite(TreeTestSuite testSuite, int index) {
		addTest(testSuite, index);
	}

	/**
	 * When the template is a library, this suite is registered as the listener for that library so
	 * changes made in the library tree reach it.
	 */
	@Override
	public TreeTestSuite createTestSuite(E2ETestSuiteTemplate template, boolean inLibrary) throws Exception {
		TreeTestSuite result = new TreeTestSuite(template, this, inLibrary);
		if (template.isLibrary())
			LibraryObserver.getInstance().registerForLibrary(this, result);
				
		return result;
	}
	
	public Testable createTestcase(org.w3c.dom.Element testcaseElement, File parentFile) throws Exception {
	    return new Testcase(testcaseElement, parentFile, this);
    }

	/**
	 * A library gets a "library" root and any other suite a "testcases" root; folder properties
	 * are added straight away.
	 */
	protected Document createTestSuiteDocument(final String name) throws XPathExpressionException {
		Document testSuiteDocument;
		if (isLibrary())
			testSuiteDocument = DomUtilities.newDocument("library");
		else
			testSuiteDocument = DomUtilities.newDocument("testcases");
		testSuiteDocument.getDocumentElement().setAttribute("name", name);
		checkFolderProperties(testSuiteDocument);
		return testSuiteDocument;
	}

	/**
	 * An index equal to the current test count appends; any other index inserts before the element
	 * of the test now at that index, so callers add the include before adding the test to memory.
	 */
	protected void addInclude(final String includeName, final Document testSuiteDocument, final int index) throws XPathExpressionException {
		final org.w3c.dom.Element includeElement = createIncludeElement(includeName, testSuiteDocument);
		if (index == getTestcases().size())
			testSuiteDocument.getDocumentElement().appendChild(includeElement);
		else
			insertElementAt(includeElement, index, testSuiteDocument);
	}

	/**
	 * Creates the target folder first, since new suites are written into folders that may not
	 * exist yet.
	 */
	protected void serializeTestSuiteDocument(final Document testSuiteDocument, final File testSuiteFile) throws Exception {
		testSuiteFile.getParentFile().mkdirs();
		DomUtilities.serialize(testSuiteFile, testSuiteDocument, true);
	}
	
	/**
	 * The test is added to memory first, so the include is placed at index + 1: with three tests
	 * and index 3, the count is 4 and index 4 appends; with index 1, the include goes before the
	 * element of the test now at 2, which was at 1 before.
	 */
	private TreeTestSuite importTestSuite(final ImportTestcaseContainer testcaseContainer, final Document testSuiteDocument, final int index) throws Exception {
		final File testSuiteFolder = new File(getTestSuiteFile().getParentFile(), createTestSuiteId(testcaseContainer.getName()));
		final File testSuiteFile = new File(testSuiteFolder, "testsuite.xml");
		final TreeTestSuite result = createTestSuite(testcaseContainer, testSuiteFile);
		addTestSuite(result, index);
		addInclude(FileUtilities.getRelativePath(testSuiteFile, getTestSuiteFile().getParentFile()), testSuiteDocument, index+1);
		return result;
	}
	
	protected TreeTestSuite createTestSuite(final ImportTestcaseContainer testcaseContainer, final File testSuiteFile) throws Exception {
		return new TreeTestSuite(testcaseContainer, testSuiteFile, this);
	}
	
	/**
	 * A missing file yields a fresh document. Either way folder properties are rewritten in the
	 * document and absolute paths stored in the suite's property map, so even a read changes
	 * in-memory state.
	 */
	public Document getTestSuiteDocument() throws ParserConfigurationException,
			SAXException, IOException, XPathExpressionException {
		Document testSuiteDocument;
		if (getTestSuiteFile().exists()) {
			testSuiteDocument = DomUtilities.parse(getTestSuiteFile(),	false, false, false);
			DomUtilities.removeAllNotElementEmptyNodes(testSuiteDocument.getDocumentElement());
		} else
			testSuiteDocument = createTestSuiteDocument(getName());
		checkFolderProperties(testSuiteDocument);
		return testSuiteDocument;
	}

	/**
	 * Each child is added at the current end of the list; containers are imported only when they
	 * hold executed testcases.
	 */
	private void appendChildren(ImportTestcaseContainer testcaseContainer, Document testSuiteDocument) throws Exception {
		for (TestcaseObject testcaseObject : testcaseContainer.getChildCollection()) 
			if (testcaseObject instanceof TraceTestcase)
				insertTestcase((TraceTestcase)testcaseObject, testSuiteDocument, getTestcases().size(), true);
			else if ((testcaseObject instanceof ImportTestcaseContainer) && ((ImportTestcaseContainer)testcaseObject).hasExecutedTestcases())
				importTestSuite((ImportTestcaseContainer)testcaseObject, testSuiteDocument, getTestcases().size());
	}

	/**
	 * Suites are found through their include entry by file path, testcases through their name
	 * attribute.
	 */
	private Element findTestElement(Testable test, Document testSuiteDocument) throws XPathExpressionException {
		Element testElement;
		if(test instanceof TreeTestSuite) 
			testElement = findIncludeEntry(((TreeTestSuite) test).getTestSuiteFile(), testSuiteDocument);
		else
			testElement = findTestcaseElement(test.getName(), testSuiteDocument);
		return testElement;
	}

	private Element findTestcaseElement(String name, Document testSuiteDocument) throws XPathExpressionException {
		return (org.w3c.dom.Element)DomUtilities.selectNode(testSuiteDocument.getDocumentElement(), "/"+testSuiteDocument.getDocumentElement().getNodeName()+"/testcase[@name='"+StringTools.escapeXpath(name)+"']");
	}

	/**
	 * Backslashes in stored paths are turned into forward slashes before comparing with the
	 * computed relative path; the search covers every include element under the root.
	 */
	protected Element findIncludeEntry(File testSuiteFile, Document testSuiteDocument) throws XPathExpressionException {
		String relativePath = FileUtilities.getRelativePath(testSuiteFile, getTestSuiteFile().getParentFile());
		NodeList includes = testSuiteDocument.getDocumentElement().getElementsByTagName("include");
		for (int i=0, length= includes.getLength(); i<length; i++) {
			Element item = (Element)includes.item(i);
			if (item.getAttribute("file").replace('\\', '/').equals(relativePath))
				return item;
		}
		return null;
	}

	/**
	 * A testcase whose trace was not run is skipped and null is returned. A new name is appended
	 * or inserted; an existing name is replaced in memory and XML, taking over the old options so
	 * tuned settings survive. Source files are always copied, reference data only when
	 * overrideReferenceData is true.
	 */
	private Testcase insertTestcase(TraceTestcase traceTestcase, Document testSuiteDocument, int index, boolean overrideReferenceData) throws Exception {
		Testcase testcase = null;
		if (traceTestcase.isRun()) {
			testcase = createTestcase(traceTestcase);
			String name = testcase.getName();
			Testcase oldTestcase = findTestcase(name);
			if (oldTestcase == null) {
				if (index == getTestcases().size()) {
					addTest(testcase);
					Utilities.insertProperties(testcase);
					testSuiteDocument.getDocumentElement().appendChild(testcase.toXml(testSuiteDocument));
				} else 
					insertTestcase(testcase, index, testSuiteDocument);
			} else {
				replaceTestcase(oldTestcase, testcase);
				copyOptions(oldTestcase, testcase);
				Element testElement = findTestElement(testcase, testSuiteDocument);
				Node parentNode = testElement.getParentNode();
				Utilities.insertProperties(testcase);	
				parentNode.replaceChild(testcase.toXml(testSuiteDocument), testElement);
			}
			copyFiles(traceTestcase, getPath(), overrideReferenceData);
		}
		return testcase;
	}

	/**
	 * The element is inserted before the testcase is added to memory, because insertElementAt
	 * looks up the test currently at the index as its insertion point.
	 */
	private void insertTestcase(Testcase testcase, final int index, final Document testSuiteDocument) throws XPathExpressionException {
		testcase.setParent(this);
		Utilities.insertProperties(testcase);
		Element testableElement = testcase.toXml(testSuiteDocument);
		insertElementAt(testableElement, index, testSuiteDocument);
		addTest(testcase, index);
	}

	/**
	 * Appends when the index is past the last test or the test at that index has no element in the
	 * document.
	 */
	private void insertElementAt(Element testableElement, int index, Document testSuiteDocument) throws XPathExpressionException {
		Element testElement = null;
		if (index < getTestcases().size())
			testElement = findTestElement(getTestcases().get(index), testSuiteDocument);
		if (testElement == null)
			testSuiteDocument.getDocumentElement().appendChild(testableElement);
		else
			testSuiteDocument.getDocumentElement().insertBefore(testableElement, testElement);
	}

	/**
	 * Returns null when the name is missing or belongs to a child suite rather than a testcase.
	 */
	public Testcase findTestcase(String name) {
		Testable test = getTest(name);
		Testcase testcase = null;
		if (test instanceof Testcase)
			testcase = (Testcase)test;
		return testcase;
	}
	
	/**
	 * Splits the path on "/" and steps through child names, so "a/b" finds suite b inside child
	 * suite a; any missing step or step naming a testcase yields null.
	 */
	public TreeTestSuite findTestSuite(String path) {
		String[] parts = path.split("/");
		TreeTestSuite testSuite = this;
		for (int i=0; i<parts.length && testSuite != null; i++)  {
			Testable testable = testSuite.getTest(parts[i]);
			testSuite = testable instanceof TreeTestSuite ? (TreeTestSuite)testable : null;
		}
		return testSuite;
	}
	
	
	public List<TreeTestSuite> findTestSuites(final TreeTestSuite root, final String name) {
		List<TreeTestSuite> testSuites = new ArrayList<>() ;
		findTestSuites(root, testSuites, name);
		return testSuites;
	}

	/**
	 * Depth-first over the tree children of the given root, collecting suites with the exact name
	 * at any depth; the root itself is not checked, and logfile, properties and options children
	 * are skipped by the type check.
	 */
	private void findTestSuites(final TreeTestSuite root, final List<TreeTestSuite> testSuites, final String name) {
		for (int i = 0; i < root.getChildCount(); i++) {
			Object child = root.getChild(i);
			if (child instanceof TreeTestSuite) {
				TreeTestSuite testSuite = (TreeTestSuite) child;
				if (testSuite.getName().equals(name))
					testSuites.add(testSuite);
				findTestSuites(testSuite, testSuites, name);
			}
		}
	}

	private void copyFiles(TraceTestcase testcase, String path, boolean overrideReferenceData) throws IOException, SAXException,
			ParserConfigurationException, javax.xml.transform.TransformerException, XPathExpressionException {
		copySourceFiles(testcase, path);
		if (overrideReferenceData)
			copyReferenceFiles(testcase, path);
	}

	/**
	 * The reference data goes under this suite's path.
	 */
	private void copyReferenceFiles(TraceTestcase testcase, String path) throws IOException {
		testcase.copyReferenceData(path);
	}

	/**
	 * Source data goes to source/<suite path>/<template full name>: the template file, the request
	 * as <testName>.request, the properties as <testName>.testcase, the HTTP header file when
	 * present, and the adapter mockups.
	 */
	private void copySourceFiles(TraceTestcase testcase, String path) throws IOException, SAXException, ParserConfigurationException,
			javax.xml.transform.TransformerException, XPathExpressionException {
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		File sourceHome = new File(projectHome, "regressiontest/source");
		File sourceFolder = new File(sourceHome, path+ '/' + testcase.getTemplate().getFullQualifiedName());
		FileUtilities.copyFile(testcase.getTemplate().getTemplateFile(), new File(sourceFolder, testcase.getTemplate().getTemplateFile().getName()));
		File sourceRequest = new File(sourceFolder, testcase.getTestName() + ".request");
		FileUtilities.copyFile(testcase.getRequest().getRequestFile(), sourceRequest);
		testcase.saveProperties(sourceFolder, testcase.getTestName() + ".testcase");
		File httpHeader = new File(sourceFolder, testcase.getTestName()+".httpheader");
		if (testcase.getHttpHeadersFile().exists()) 
			FileUtilities.copyFile(testcase.getHttpHeadersFile(), httpHeader);
		copyMockups(testcase, sourceFolder);
	}

	/**
	 * Runs only when the adapter outputs file exists and contains at least one Adapter element. It
	 * then builds a reduced id map holding only entries whose original attribute matches an
	 * Adapter id, and a zip with one template per match, named after that entry's id attribute.
	 */
	private void copyMockups(TraceTestcase testcase, File sourceFolder) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException, javax.xml.transform.TransformerException {
		File mockupFile = testcase.getAdapterOutputsFile();
		if (mockupFile.exists()) {
			Document mockupsDocument = DomUtilities.parse(mockupFile, false, false, false);
			NodeList mockupElements = mockupsDocument.getElementsByTagName("Adapter");
			if (mockupElements.getLength() > 0) {
				FileUtilities.copyFile(mockupFile, new File(sourceFolder, testcase.getTestName() + ".adapters"));
				File adapterInfos = new File(testcase.getHome().getParentFile(), "adapter.template.ids");
				Document adapterInfosDocument = DomUtilities.parse(adapterInfos, false, false, false);
				Document testAdapterInfosDocument = DomUtilities.newDocument(adapterInfosDocument.getDocumentElement().getNodeName());
				File adapterTemplatesFile = new File(testcase.getHome().getParentFile(), "adapter.templates.zip");
				File testAdapterTemplatesFile = new File(sourceFolder, "adapter.templates.zip");
				ZipOutputStream adapterTemplates = null;
				try {
					adapterTemplates = new ZipOutputStream(new FileOutputStream(testAdapterTemplatesFile));
					for (int i=0, length = mockupElements.getLength(); i<length; i++) {
						Element mockup = (Element)mockupElements.item(i);
						String id = mockup.getAttribute("id");
						Element adapterInfo = (Element)DomUtilities.selectNode(adapterInfosDocument.getDocumentElement(), "/UniqueIds/UniqueId[@original='"+StringTools.escapeXpath(id)+"']");
						if (adapterInfo != null) {
							// adoptNode moves the entry out of the full id document into the new
							// one, so the full document loses it as the loop goes on.
							testAdapterInfosDocument.getDocumentElement().appendChild(testAdapterInfosDocument.adoptNode(adapterInfo));
							Document templateDoc = ZipUtilities.getZippedDocumentFromFile(adapterTemplatesFile, adapterInfo.getAttribute("id"), false, false);
							if (templateDoc != null) {
								ZipEntry newEntry = new ZipEntry(adapterInfo.getAttribute("id"));
								adapterTemplates.putNextEntry(newEntry);
								DomUtilities.serialize(adapterTemplates, templateDoc, true, false);
								adapterTemplates.closeEntry();
							}
						}
					}
					DomUtilities.serialize(new File(sourceFolder, "adapter.template.ids"), testAdapterInfosDocument, true);
				} finally {
					// The zip stream is closed in every case, including when copying a template
					// fails.
					if (adapterTemplates!=null)
						adapterTemplates.close();
				}
			}
		}
	}

	/**
	 * Builds a run test with the suite's inherited options. Its home is source/<path>, its output
	 * folder a placeholder path chosen by whether this suite is in the library tree, and one
	 * compare function checks that output against reference/<path>/<template full name>/<test
	 * name>.
	 */
	private Testcase createTestcase(TraceTestcase traceTestcase) throws Exception {
		RunTestcaseTest test = (RunTestcaseTest) Utilities.createTest(TypeFactory.getInstance().getType("TestcaseTest"));
		Utilities.mergeOptions(getInheritedOptions(test.getType(), true), test);
		String testcaseName = traceTestcase.getTestName();
		test.setOption("key.option.test.name", testcaseName);
		test.setOption("run.testcase.test.operation", traceTestcase.getTemplate().getFullQualifiedName());
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		File sourceRoot = new File(projectHome, "regressiontest/source");
		File sourceFolder = new File(sourceRoot, getPath());
		test.setOption("run.testcase.test.testcase.home", sourceFolder.getAbsolutePath());
		File referenceRoot = new File(projectHome, "regressiontest/reference");
		File referenceFolder = new File(referenceRoot, getPath());			
		referenceFolder = new File(referenceFolder, traceTestcase.getTemplate().getFullQualifiedName());
		referenceFolder = new File(referenceFolder, testcaseName);
		String outputFolder = LibrariesRoot.isInLibraryTree(this) ? 
				"${library.output.folder}/"+traceTestcase.getTemplate().getFullQualifiedName()+ '/' + testcaseName :
				"${output.folder}/"+traceTestcase.getTemplate().getFullQualifiedName()+ '/' + testcaseName;
		test.setOption("run.testcase.test.output.folder", outputFolder);
		final Testcase resultTestcase = new Testcase(testcaseName, test, this);
		E2ETestResult result = new E2ETestResult();
		TestcaseCompare compareFunction = new TestcaseCompare();
		Utilities.mergeOptions(getInheritedOptions(compareFunction.getType(), true), compareFunction);
		compareFunction.getOptions().get("xml.compare.test.file").setValueWithoutNotification(new File(outputFolder));
		compareFunction.getOptions().get("xml.compare.reference.file").setValueWithoutNotification(referenceFolder);
		compareFunction.setName("Compare run of "+testcaseName);
		compareFunction.setOwner(resultTestcase);
		ArrayList<ResultCompare> compares = new ArrayList<>();
		compares.add(compareFunction);
		result.setResultCompares(compares, resultTestcase);
		test.setResult(result);
		test.prepareCompareType(compareFunction);
		test.setOption("run.testcase.test.testcase", testcaseName);
		URL url = new URL(traceTestcase.getLocation());
		test.setOption("run.testcase.test.host", url.getPort()==-1 ? url.getHost() : url.getHost()+ ':' +url.getPort());		
		return resultTestcase;
	}
		
	/**
	 * The error is reported through the event controller against a placeholder load-error test and
	 * printed as well.
	 */
	private void doLoadError(final Throwable e) {
		final String name = "Could not load testcases. ";
		final TestcaseLoadErrorTest test = new TestcaseLoadErrorTest(name);
		EventController.fire(new TestErrorEvent(this, test, e));
		e.printStackTrace();
	}

	/**
	 * Removes the element and the in-memory entry only when the element is found; the document is
	 * returned unsaved, so the caller must serialize it.
	 */
	private Document remove(Testable test) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		Document testSuiteDocument = getTestSuiteDocument();
		Element testElement = findTestElement(test, testSuiteDocument);
		if (testElement != null) {
			Node parent = testElement.getParentNode();
			parent.removeChild(testElement);
			removeInternal(test);
		}
		return testSuiteDocument;
	}
	
	// Children in tree order: optional logfile, properties, options, then the tests.
	@Override
	public Object getChild(final int index) {
		// With a logfile, indices 0, 1 and 2 are logfile, properties and options, and index 3 is
		// the first test; without one, 0 and 1 are properties and options and index 2 is the first
		// test.
		Object result;
		int increment = isLogfileSet() ? 1 : 0;
		if (isLogfileSet() && index == 0)
			result = getLogfile();
		else if (index == increment)
			result = getProperties();
		else if (index - (increment+1) == 0)
			result = testSuiteOptions;
		else
			result = getTestcases().get(index - (increment+1) - 1);
		return result;
	}
	
	public int getChildCount() {
		// The two fixed children are the properties and the options node.
		return getTestcases().size() + (isLogfileSet() ? 1 : 0) + 2;
	}
	
	/**
	 * Inverse of getChild, using the same offsets of one optional logfile plus properties and
	 * options.
	 */
	public int getIndexOfChild(final Object child) {
		int result;
		if (isLogfileSet() && child.equals(getLogfile()))
			result = 0;
		else {
			int increment = isLogfileSet() ? 1 : 0;
			if (child instanceof TestProperties) 
				result = increment;			
			else if (child instanceof TestSuiteOptions)
				result = increment + 1;
			else
				result = getTestcases().indexOf(child) + increment + 2;
		}
		return result;
	}

	/**
	 * Position in the test list alone, without the tree offsets used by getIndexOfChild.
	 */
	public int getIndexOfTest(final Testable child) {
		return getTestcases().indexOf(child);
	}

	@Override
	public boolean isLeaf() {
		// Leaf only when there are no options, tests or own logfile.
		return testSuiteOptions.size() == 0 && getTestcases().size() == 0 && !isLogfileSet() ;
	}
	
	public int getType() {
		return type == null ? createType() : type;
	}

	/**
	 * A library is LIBRARY; an in-library suite outside the library tree is TESTSUITE_IN_LIBRARY;
	 * everything else, including in-library suites inside the tree, is TESTSUITE.
	 */
	private Integer createType() {
		type = isLibrary() ? TreeTestSuite.LIBRARY : 
				(isInLibrary() && !LibrariesRoot.isInLibraryTree(this)) ? 
				TreeTestSuite.TESTSUITE_IN_LIBRARY : TreeTestSuite.TESTSUITE;
		return type;
	}

	/**
	 * Test options and advanced options are taken from the old testcase, and compare functions are
	 * matched by exact class so each new compare gets the settings of its old counterpart.
	 */
	private void copyOptions(Testcase oldTestcase, Testcase newTestcase) {
		E2ETest oldTest = oldTestcase.getTest();
		E2ETest newTest = newTestcase.getTest();
		newTest.setOptions(oldTest.getOptions());
		newTest.setAdvancedOptions(oldTest.getAdvancedOptions());
		for (ResultCompare compare : newTest.getResult().getResultCompares()) 
			for (ResultCompare oldCompare : oldTest.getResult().getResultCompares())
				if (compare.getClass().equals(oldCompare.getClass())) {
					compare.setOptions(oldCompare.getOptions());
					compare.setAdvancedOptions(oldCompare.getAdvancedOptions());
				}
	}
	
	/**
	 * Entries for names with no matching testcase are removed from the file, each removal
	 * rewriting it; matching testcases are marked as run and get their stored errors back.
	 */
	private void readErrorList() throws ParserConfigurationException, SAXException, IOException {
		Document errorsDocument = getErrorsDocument();
		NodeList testcases = errorsDocument.getElementsByTagName("Testcase");
		for (int i=0, length=testcases.getLength(); i<length; i++) {
			Element testcaseElement = (Element)testcases.item(i);
			String testcaseName = testcaseElement.getAttribute("name");
			Testcase testcase = findTestcase(testcaseName);
			if (testcase == null)
				removeFromErrorList(testcaseName);
			else {
				testcase.setRun(true);
				NodeList errors = testcaseElement.getElementsByTagName("Error");
				for (int j=0, errorsLength=errors.getLength(); j<errorsLength; j++) {
					Element errorElement = (Element)errors.item(j);
					testcase.getTest().addError(new ErrorElement(errorElement));
				}
			}
		}
	}
	
	/**
	 * The file is written only when an entry was found and removed.
	 */
	private void removeFromErrorList(final String testcaseName) {
		try {
			Document errorsDocument = getErrorsDocument();
			Element testcaseElement = (Element)DomUtilities.selectNode(errorsDocument.getDocumentElement(), "/Errorlist/Testcase[@name='"+StringTools.escapeXpath(testcaseName)+"']");
			if (testcaseElement != null) {
				testcaseElement.getParentNode().removeChild(testcaseElement);
				File errorsFile = getErrorsFile();
				errorsFile.getParentFile().mkdirs();
				DomUtilities.serialize(errorsFile, errorsDocument, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the file with a fresh list holding one entry per direct testcase; nested suites
	 * write their own lists.
	 */
	private void writeErrors() {
		File errors = getErrorsFile();
		if (errors.exists()) 
			errors.delete();
		Document errorsDocument = DomUtilities.newDocument("Errorlist");
		for (Testable testable : getTestcases()) 
			if (testable instanceof Testcase)
				errorsDocument.getDocumentElement().appendChild(((Testcase)testable).getErrorsElement(errorsDocument));
		try {
			File errorsFile = getErrorsFile();
			errorsFile.getParentFile().mkdirs();
			DomUtilities.serialize(errors, errorsDocument, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or undeterminable errors file yields an empty Errorlist document rather than an
	 * error.
	 */
	private Document getErrorsDocument() throws IOException, SAXException,	ParserConfigurationException {
		File errorsFile = getErrorsFile();
		Document errorsDocument;
		if (errorsFile == null || !errorsFile.exists())
			errorsDocument = DomUtilities.newDocument("Errorlist");
		else 
			errorsDocument = DomUtilities.parse(errorsFile, false, false, false);
		return errorsDocument;
	}

	/**
	 * Renames the suite folder first and changes nothing else if that fails. The new id is made
	 * unique among the parent's children, or among this suite's children when there is no suite
	 * parent. Old data folders are read from the properties before the name and path change;
	 * getTestSuiteDocument then stores the new folders, the old folders are renamed to them, and
	 * the parent's include is updated.
	 */
	public boolean rename(String newName) {
		File oldTestSuiteFile = getTestSuiteFile();
		File testSuiteFolder = oldTestSuiteFile.getParentFile();
		TreeTestSuite siblings = getParent() instanceof TreeTestSuite ? (TreeTestSuite) getParent() : this;
		File newTestSuiteFolder = new File(testSuiteFolder.getParentFile(), siblings.createTestSuiteId(newName));
		boolean result = testSuiteFolder.renameTo(newTestSuiteFolder);
		if (result) {
			// The project.folder placeholder is resolved to the project folder so the value can be
			// used as a file path.
			File oldReferenceFolder = new File(StringTools.replaceProperty(getProperties().get("reference.folder"), "project.folder", E2EBuilderProject.getProjectFolderName()));
			File oldSourceFolder = new File(StringTools.replaceProperty(getProperties().get("source.folder"), "project.folder", E2EBuilderProject.getProjectFolderName()));
			File oldOutputFolder = new File(StringTools.replaceProperty(getProperties().get(getOutputFolderKey()), "project.folder", E2EBuilderProject.getProjectFolderName()));
			setName(newName);
			path = null;
			File newTestSuiteFile = new File(newTestSuiteFolder, getTestSuiteFile().getName());
			setTestSuiteFile(newTestSuiteFile);
			try {
				Document testSuiteDocument = getTestSuiteDocument();
				testSuiteDocument.getDocumentElement().setAttribute("name", newName);
				DomUtilities.serialize(getTestSuiteFile(), testSuiteDocument, true);
				if (getParent() != null)
					((TreeTestSuite)getParent()).replaceIncludeEntry(newTestSuiteFile, oldTestSuiteFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These values differ from the old ones because getTestSuiteDocument above rewrote the
			// folder properties from the new path.
			File referenceFolder = new File(StringTools.replaceProperty(getProperties().get("reference.folder"), "project.folder", E2EBuilderProject.getProjectFolderName()));
			oldReferenceFolder.renameTo(referenceFolder);
			File sourceFolder = new File(StringTools.replaceProperty(getProperties().get("source.folder"), "project.folder", E2EBuilderProject.getProjectFolderName()));
			oldSourceFolder.renameTo(sourceFolder);
			File outputFolder = new File(StringTools.replaceProperty(getProperties().get(getOutputFolderKey()), "project.folder", E2EBuilderProject.getProjectFolderName()));
			oldOutputFolder.renameTo(outputFolder);
			// reload rebuilds the in-memory children under the new folder before their files are
			// rewritten.
			try {
				reload();
				propagateRenaming();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Rewrites every descendant suite file through getTestSuiteDocument, so each file gets its
	 * folder properties recomputed under the renamed ancestor.
	 */
	private void propagateRenaming() throws XPathExpressionException, IOException, SAXException, ParserConfigurationException, javax.xml.transform.TransformerException {
		for (Testable testable : getTestcases()) {
		    if (testable instanceof TreeTestSuite) {
		    	TreeTestSuite testSuite = (TreeTestSuite) testable;
		        DomUtilities.serialize(testSuite.getTestSuiteFile(), testSuite.getTestSuiteDocument(), true);
		        testSuite.propagateRenaming();
	        }
        }
    }

	/**
	 * Suites in the library tree keep their output under a separate key, which createTestcase and
	 * checkFolderProperties use as well.
	 */
	protected String getOutputFolderKey() {
    	String result;
    	if (LibrariesRoot.isInLibraryTree(this)) 
    		result = "library.output.folder";
    	else
    		result = "output.folder";
    	return result;
    }

	/**
	 * Rebuilds the whole file from memory: folder properties from the new document come first,
	 * other properties are added only if the name is not already present, then options per type,
	 * then testcases and includes in list order. A logfile element is not written.
	 */
	public void persist() throws javax.xml.transform.TransformerException, IOException, XPathExpressionException {
		Document document = createTestSuiteDocument(getName());
		for (String key : getProperties().keySet()) {
			Element property = document.createElement("property");
			property.setAttribute("name", key);
			property.setAttribute("value", getProperties().get(key));
			if (DomUtilities.selectNode(document.getDocumentElement(), "property[@name='"+key+"']") == null)
				document.getDocumentElement().appendChild(property);
		}
		for (TestType testType : testSuiteOptions.getKeys())
			document.getDocumentElement().appendChild(testSuiteOptions.get(testType).optionsToXml(true, document));
		for (Testable testable : getTestcases()) 
			if (testable instanceof Testcase) 
				document.getDocumentElement().appendChild(((Testcase) testable).toXml(document));
			else 
				document.getDocumentElement().appendChild(createIncludeElement(FileUtilities.getRelativePath(((TreeTestSuite) testable).getTestSuiteFile(), getTestSuiteFile().getParentFile()), document));
		DomUtilities.serialize(getTestSuiteFile(), document, true);
	}
	
	/**
	 * Writes the properties of this suite into its file; the rest of the file and its folder properties stay as they are.
	 */
	public void persistProperties() {
		try {
			Document document = getTestSuiteDocument();
			Element root = document.getDocumentElement();
			// Folder property elements are kept as rewritten by getTestSuiteDocument; every other
			// property element is removed.
			Map<String, String> folderProperties = createFolderProperties();
			Node before = null;
			for (Node node = root.getFirstChild(), next; node != null; node = next) {
				next = node.getNextSibling();
				if ("property".equals(node.getNodeName()) && !folderProperties.containsKey(((Element)node).getAttribute("name")))
					root.removeChild(node);
				else if (before == null && !"property".equals(node.getNodeName()) && !"logfile".equals(node.getNodeName()))
					before = node;
			}
			for (Map.Entry<String, String> entry : getProperties().entrySet())
				if (!folderProperties.containsKey(entry.getKey())) {
					Element property = document.createElement("property");
					property.setAttribute("name", entry.getKey());
					property.setAttribute("value", entry.getValue());
					root.insertBefore(property, before);
				}
			serializeTestSuiteDocument(document, getTestSuiteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file attribute holds a path relative to the including suite's folder.
	 */
	private Element createIncludeElement(String includeName, Document testSuiteDocument) {
		Element includeElement = testSuiteDocument.createElement("include");
		includeElement.setAttribute("file", includeName);
		return includeElement;
	}

	/**
	 * Returns absolute folders for this suite's path; the output entry is the library placeholder
	 * path when the suite is in the library tree.
	 */
	private Map<String, String> createFolderProperties() {
		Map<String, String> props = new HashMap<>();
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		if (LibrariesRoot.isInLibraryTree(this)) 
			createLibraryOutputProperty(props);
		else
			createFolderProperty("output.folder", "regressiontest/.$output", projectHome, props);
		createFolderProperty("reference.folder", "regressiontest/reference", projectHome, props);
		createFolderProperty("source.folder", "regressiontest/source", projectHome, props);
		return props;
	}

	private void createLibraryOutputProperty(Map<String, String> props) {
		String path = createLibraryOutputPath();
		props.put("library.output.folder", path);
	}

	private void createFolderProperty(String name, String dataFolder, File projectHome, Map<String, String> props) {
		File root = new File(projectHome, dataFolder);
		File folder = new File(root, getPath());
		props.put(name, folder.getAbsolutePath());
	}
	
	/**
	 * Writes each folder property into the document as a path under ${project.folder} and stores
	 * the absolute folder in the property map.
	 */
	private void checkFolderProperties(Document document) throws XPathExpressionException {
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		if (LibrariesRoot.isInLibraryTree(this)) {
			setLibraryOutputProperty(document);
		} else 
			checkFolderProperty("output.folder", "regressiontest/.$output", projectHome, document);
		checkFolderProperty("reference.folder", "regressiontest/reference", projectHome, document);
		checkFolderProperty("source.folder", "regressiontest/source", projectHome, document);
	}

	private void setLibraryOutputProperty(Document document) throws XPathExpressionException {
		Element property = findProperty("library.output.folder", document);
		String path = createLibraryOutputPath();
		property.setAttribute("value", path);
		getProperties().put("library.output.folder", path);
	}

	/**
	 * Strips the leading "libraries/" length and prefixes the output placeholder: path
	 * "libraries/lib/c" gives "${output.folder}/lib/c".
	 */
	protected String createLibraryOutputPath() {
		String path = getPath();
		if (path.contains("libraries/"))
			path = path.substring("libraries/".length());
		path = path.replace(File.separatorChar, '/');
		path = "${output.folder}/"+path;
		return path;
	}

	/**
	 * For path "a/b" and the reference folder, the document gets "${project.folder}/" plus the
	 * relative path of regressiontest/reference/a/b, while memory gets its absolute path.
	 */
	private void checkFolderProperty(String name, String dataFolder, File projectHome, Document document) throws XPathExpressionException {
		File root = new File(projectHome, dataFolder);
		File folder = new File(root, getPath());
		Element property = findProperty(name, document);
		property.setAttribute("value", "${project.folder}/"+FileUtilities.getRelativePath(folder, projectHome));
		getProperties().put(name, folder.getAbsolutePath());
	}

	/**
	 * Always places the element, moving an existing one: right after a project.folder property, or
	 * as the first child. Since output, reference and source are placed in that order, the result
	 * reads project.folder, source, reference, output.
	 */
	private Element findProperty(String name, Document document) throws XPathExpressionException {
		Element property = (Element)DomUtilities.selectNode(document.getDocumentElement(), "/"+document.getDocumentElement().getNodeName()+"/property[@name='"+name+"']");
		if (property == null) {
			property = document.createElement("property");
			property.setAttribute("name", name);
		}
		Element projectFolder = (Element)DomUtilities.selectNode(document.getDocumentElement(), "/"+document.getDocumentElement().getNodeName()+"/property[@name='"+"project.folder"+"']");
		if (projectFolder == null) 
			document.getDocumentElement().insertBefore(property, document.getDocumentElement().getFirstChild());
		else
			document.getDocumentElement().insertBefore(property, projectFolder.getNextSibling());
		return property;
	}

	/**
	 * The event's test path names the included suite; it is reloaded when its file still exists
	 * and deleted from this suite otherwise, and listeners are notified in both cases.
	 */
	@Override
	public void libraryChanged(LibraryChangedEvent event) {
		TreeTestSuite testSuite = findTestSuite(event.getTestPath());
		if (testSuite != null) {
			if (testSuite.getTestSuiteFile().exists()) {
				reloadTestSuite(testSuite);
				EventController.fire(new TestSuiteTreeChangedEvent(this, testSuite));
			} else {
				deleteTestSuite(testSuite);
				EventController.fire(new TestSuiteTreeChangedEvent(this, this));
			}
		}
	}

	/**
	 * Without an old id, a folder inside the included library was renamed: the matching folder
	 * under this suite is renamed to the source's new folder name and that suite is reloaded. With
	 * an old id, the library folder itself changed: the include entry for the old folder is
	 * swapped for one pointing at the suite's current file, and the suite takes the library's
	 * name.
	 */
	@Override
	public void nameChanged(LibraryChangedEvent event) {
		File parentDir = getTestSuiteFile().getParentFile();
		if (event.getOldId() == null) {
			File oldTestSuiteDir = new File(parentDir, event.getTestPath());
			String newTestSuiteDirName = ((TreeTestSuite)event.getSource()).getTestSuiteFile().getParentFile().getName(); 
			File newTestSuiteDir = new File(oldTestSuiteDir.getParentFile(), newTestSuiteDirName);
			// A failed rename is only reported; the lookup and reload still follow.
			if (!oldTestSuiteDir.renameTo(newTestSuiteDir)) {
				System.err.println("Renaming '"+oldTestSuiteDir+"' to '"+newTestSuiteDir+"' failed.");
			}
			TreeTestSuite testSuite = findTestSuite(event.getTestPath());
			testSuite.idChanged(oldTestSuiteDir.getName());
			try {
				testSuite.reload();
				EventController.fire(new TestSuiteTreeChangedEvent(this, testSuite));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File oldTestSuiteDir = new File(parentDir, event.getOldId());
			String newTestSuiteDirName = event.getLibrary().getTestSuiteFile().getParentFile().getName(); 
			File newTestSuiteDir = new File(parentDir, newTestSuiteDirName);
			if (!oldTestSuiteDir.renameTo(newTestSuiteDir)) {
				System.err.println("Renaming '"+oldTestSuiteDir+"' to '"+newTestSuiteDir+"' failed.");
			}
			TreeTestSuite testSuite = findTestSuite(event.getOldId());
			File libraryFile = testSuite.getTestSuiteFile();
	        File libraryDir = libraryFile.getParentFile();
            File oldLibraryDir = new File(libraryDir.getParentFile(), event.getOldId());
            File oldLibraryFile = new File(oldLibraryDir, libraryFile.getName());
			try {
				replaceIncludeEntry(libraryFile, oldLibraryFile);
				testSuite.setName(event.getLibrary().getName());
				testSuite.idChanged(event.getOldId());
				testSuite.reload();
				EventController.fire(new TestSuiteTreeChangedEvent(this, this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The part after the last "/" is the testcase name and the rest the suite path: "a/b/t" looks
	 * up suite "a/b" and testcase "t", while "t" alone looks in this suite.
	 */
	@Override
	public void testRemoved(LibraryChangedEvent event) {
		String testPath = event.getTestPath();
		int idx = testPath.lastIndexOf('/');
		TreeTestSuite testSuite = idx == -1 ? this : findTestSuite(testPath.substring(0,idx));
		if (testSuite != null) {
			Testcase testcase = testSuite.findTestcase(testPath.substring(idx+1));
			if (testcase != null) {
				testcase.getTest().removeOutput();
				reloadTestSuite(testSuite);
			}
		}
	}

	/**
	 * When no include for the old file exists, the new include is appended at the end of the root.
	 */
	protected void replaceIncludeEntry(File newTestSuite, File oldTestSuite) throws XPathExpressionException, IOException,
			SAXException, ParserConfigurationException, javax.xml.transform.TransformerException {
		Document testSuiteDocument = getTestSuiteDocument();
		Element includeEntry = findIncludeEntry(oldTestSuite, testSuiteDocument);
		Element includeElement = createIncludeElement(FileUtilities.getRelativePath(newTestSuite, getTestSuiteFile().getParentFile()), testSuiteDocument);
		if (includeEntry == null)
		    testSuiteDocument.getDocumentElement().appendChild(includeElement);
		else
			testSuiteDocument.getDocumentElement().replaceChild(includeElement, includeEntry);
		DomUtilities.serialize(getTestSuiteFile(), testSuiteDocument, true);
	}

	/**
	 * Collects the folder names of existing child suites, keyed by suite name, so the new id can
	 * be made unique among them.
	 */
	private String createTestSuiteId(String name) {
	    HashMap<String, String> existingTestSuites = new HashMap<>();
	    for (Testable testable : getTestcases()) 
	        if (testable instanceof TreeTestSuite) 
	            existingTestSuites.put(testable.getName(), ((TreeTestSuite) testable).getTestSuiteFile().getParentFile().getName());
		String prefix = TraceTools.createPrefix(name);
		return UniqueIdService.createUniqueId(name, prefix, existingTestSuites);
    }

	private void reloadTestSuite(TreeTestSuite testSuite) {
		try {
			testSuite.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the stored output folder does not contain the standard output segment, reading the
	 * document recomputes the folder properties and writing it back stores them.
	 */
	private void checkOutputFolder() {
		String outputFolder = getProperties().get("output.folder");
		if (outputFolder != null && !outputFolder.contains("regressiontest/.$output")) {
			try {
				Document testSuiteDocument = getTestSuiteDocument();
				serializeTestSuiteDocument(testSuiteDocument, getTestSuiteFile());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
