package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.event.EventController;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestResult;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.TestType;
import ch.e2e.test.TypeFactory;
import ch.e2e.test.Utilities;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import junit.framework.TestResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A test case of a test suite: one test action (E2ETest) and the compares of its result.
 * In the suite's file it is a {@code <testcase name="..">} element holding the options of the
 * action followed by the options of each compare ({@code <options type="..">}).
 */
public class Testcase extends E2ETestcase implements TreePathElement {
	public static final int TESTCASE = 10;
	public static final int TESTCASE_IN_LIBRARY = 13;

	/**
	 * Reads a test case from its element in a test suite file.
	 */
	public Testcase(final Element testcaseElement, final File testSuiteFile, final TreeTestSuite parent) throws Exception {
		setParent(parent);
		E2ETest test = null;
		List<ResultCompare> compares = new ArrayList<>();
		NodeList children = testcaseElement.getChildNodes();
		for (int i = 0, length = children.getLength(); i < length; i++) {
			Node child = children.item(i);
			if (child instanceof Element && "options".equals(child.getNodeName())) {
				OptionContainer container = createContainer((Element) child, testSuiteFile);
				if (container instanceof E2ETest)
					test = (E2ETest) container;
				else if (container instanceof ResultCompare)
					compares.add((ResultCompare) container);
			}
		}
		String name = testcaseElement.getAttribute("name");
		if (test == null)
			throw new IllegalArgumentException("Testcase '" + name + "' in '" + testSuiteFile + "' has no test action.");
		if (test.getNameOption().getValue() == null)
			test.getNameOption().setValueWithoutNotification(name);
		setTest(test);
		E2ETestResult result = new E2ETestResult();
		result.setResultCompares(compares, this);
		test.setResult(result);
		for (ResultCompare compare : compares)
			test.prepareCompareType(compare);
	}

	public Testcase(final String name, final E2ETest test, final TreeTestSuite parent) {
		super(name, test, parent);
	}

	private OptionContainer createContainer(final Element optionsElement, final File testSuiteFile) throws Exception {
		String typeName = optionsElement.getAttribute("type");
		TestType type = TypeFactory.getInstance().getType(typeName);
		if (type == null)
			throw new IllegalArgumentException("Unknown test type '" + typeName + "' in '" + testSuiteFile + "'.");
		OptionContainer container = type.newInstance();
		container.optionsFromXml(optionsElement);
		return container;
	}

	/**
	 * Writes the test case into the file of its suite. A changed name also renames its entry in
	 * the suite's error list.
	 *
	 * @param oldName the name the test case has in the file
	 */
	public void persist(final String oldName) {
		TreeTestSuite parent = (TreeTestSuite) getParent();
		Utilities.insertProperties(this);
		parent.persist(this, oldName);
		if (oldName != null && !oldName.equals(getName())) {
			parent.renameErrorListEntry(getName(), oldName);
			EventController.fire(new TestSuiteTreeChangedEvent(this, this)); // the tree node takes the new name's width
		}
	}

	public Element toXml(final Document document) {
		Element testcaseElement = document.createElement("testcase");
		testcaseElement.setAttribute("name", getName());
		testcaseElement.appendChild(getTest().optionsToXml(true, document));
		for (ResultCompare compare : getCompares())
			testcaseElement.appendChild(compare.optionsToXml(true, document));
		return testcaseElement;
	}

	/**
	 * @return {@code <Testcase name="..">} with the errors of the last run, for the error list of the suite
	 */
	public Element getErrorsElement(final Document document) {
		Element testcaseElement = document.createElement("Testcase");
		testcaseElement.setAttribute("name", getName());
		for (ErrorElement error : getErrors())
			testcaseElement.appendChild(error.toXml(document));
		return testcaseElement;
	}

	/**
	 * Runs the test case. Run on its own (not by its running suite) its outcome goes into the
	 * error list of its suite here.
	 */
	@Override
	public void run(final TestResult result) {
		super.run(result);
		TreeTestSuite parent = (TreeTestSuite) getParent();
		if (parent != null && !parent.isRunning())
			parent.addToErrorList(this);
	}

	/**
	 * The data of the last run becomes the reference data.
	 */
	public void acceptChanges() throws IOException {
		Utilities.replaceProperties(this);
		for (ResultCompare compare : getCompares())
			compare.acceptChanges();
		getTest().clear();
		getResult().clearReferenceAndTestData();
		TreeTestSuite parent = (TreeTestSuite) getParent();
		if (parent != null)
			parent.addToErrorList(this);
	}

	public boolean hasIgnoredDifferences() {
		for (ResultCompare compare : getCompares())
			if (compare.hasIgnoredDifferences())
				return true;
		return false;
	}

	/**
	 * Removes the data of the test case: its output (test cases of the Libraries tree have none,
	 * they run in the suites including their library), and its source and reference data unless
	 * these belong to an included library.
	 */
	public void removeData() {
		boolean inLibraryTree = LibrariesRoot.isInLibraryTree(this);
		if (!inLibraryTree)
			getTest().removeOutput();
		if (isInLibrary() && !inLibraryTree)
			return;
		String path = ((TreeTestSuite) getParent()).getPath();
		File projectHome = new File(E2EBuilderProject.getProjectFolderName());
		TestSuiteUtilities.getInstance().deleteTestcaseData(this,
				new File(projectHome, "regressiontest/reference/" + path),
				new File(projectHome, "regressiontest/source/" + path));
	}

	// The folders set here are where the file choosers of the test case's file options start.

	public void setReferenceFolder(final File folder) {
		for (ResultCompare compare : getCompares())
			setDefaultStartFolder(compare, folder, key -> key.contains("reference"));
	}

	public void setTestFolder(final File folder) {
		setDefaultStartFolder(getTest(), folder, key -> key.contains("output"));
		for (ResultCompare compare : getCompares())
			setDefaultStartFolder(compare, folder, key -> !key.contains("reference"));
	}

	public void setSourceFolder(final File folder) {
		setDefaultStartFolder(getTest(), folder, key -> !key.contains("output"));
	}

	private void setDefaultStartFolder(final OptionContainer container, final File folder, final Predicate<String> keyFilter) {
		List<Option> options = new ArrayList<>(container.getOptions().values());
		options.addAll(container.getAdvancedOptions().values());
		for (Option option : options)
			if (option instanceof FileOption && keyFilter.test(option.getKey()))
				((FileOption) option).setDefaultStartFolder(folder);
	}

	List<ResultCompare> getCompares() {
		return getResult() == null ? Collections.emptyList() : getResult().getResultCompares();
	}

	/**
	 * @return the library of the Libraries tree holding this test case, null outside the Libraries tree
	 */
	public Library getLibrary() {
		return LibrariesRoot.findLibrary(this);
	}

	@Override
	public int getType() {
		return isInLibrary() && !LibrariesRoot.isInLibraryTree(this) ? TESTCASE_IN_LIBRARY : TESTCASE;
	}

	public Object getTreeParent() {
		return getParent();
	}
}
