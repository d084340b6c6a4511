package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.resource.Properties;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.TestLogfile;
import ch.e2e.test.TestProperties;
import ch.e2e.test.Testable;

/**
 * Base of the models of the trees showing test suites: the types and texts of the nodes
 * (test suites, test cases, libraries, logfiles, properties and options) and the run menu.
 */
public abstract class TestSuiteTreeModel extends AbstractTreeModel {
	private E2EBuilderModule module;
	private RunPopupMenu runMenu;

	public TestSuiteTreeModel(E2EBuilderModule module) {
		super(new Properties("ch.e2e.builder.regtest.properties.tree"));
		this.module = module;
		// This is called from the constructor, so an override runs before the subclass's field
		// initialisers. The module is already set by then.
		createPopupMenus(module);
	}

	public E2EBuilderModule getModule() {
		return module;
	}

	/**
	 * Creates the popup menus of the model (called by the constructor).
	 */
	protected void createPopupMenus(E2EBuilderModule module) {
		runMenu = new RunPopupMenu(module);
	}

	public RunPopupMenu getRunMenu() {
		return runMenu;
	}

	/**
	 * The type of a node; a test case: its type + 2 with errors, + 1 if it has run without errors.
	 */
	public int getType(Object value) {
		int result;
		if (value instanceof Testcase) {
			final Testcase testcase = (Testcase) value;
			// Errors take precedence over the run flag. For a test case of type t: not run gives
			// t, run without errors gives t + 1, and any errors give t + 2, whether or not it ran.
			result = testcase.getType() + (testcase.getErrors().size() > 0 ? 2 : (testcase.isRun() ? 1 : 0));
		} else if (value instanceof TestLogfile) {
			result = 20;
		} else if (value instanceof TestProperties) {
			result = 400;
		} else if (value instanceof OptionContainer) {
			result = 600;
		} else {
			// Every other node keeps the type given by the base model.
			result = super.getType(value);
		}
		return result;
	}

	public Object[][] getDefaultTypes() {
		// Each row maps a type number to its name key. The literals 11, 12, 14, 15, 20, 400 and
		// 600 must stay equal to the values getType returns, including the +1 and +2 test case
		// offsets.
		return new Object[][] {
			{TestSuiteRoot.ROOT, "regtest.root"},
			{TreeTestSuite.TESTSUITE, "regtest.testsuite"},
			{TreeTestSuite.TESTSUITE_IN_LIBRARY, "regtest.testsuite.in.library"},
			{LibrariesRoot.LIBRARIES, "regtest.libraries"},
			{TreeTestSuite.LIBRARY, "regtest.library"},
			{Testcase.TESTCASE, "regtest.testcase"},
			{11, "regtest.testcase.no.errors"},
			{12, "regtest.testcase.errors"},
			{Testcase.TESTCASE_IN_LIBRARY, "regtest.testcase.in.library"},
			{14, "regtest.testcase.in.library.no.errors"},
			{15, "regtest.testcase.in.library.errors"},
			{20, "regtest.logfile"},
			{400, "regtest.testsuite.properties"},
			{TestSuiteOptions.OPTIONS, "regtest.testsuite.options"},
			{600, "regtest.option.container"}
		};
	}

	/**
	 * The text of a node: the name of a test, "Selection" for the selected tests, else
	 * the node's own text ("Libraries", "Properties", "Options", the logfile's name, the type of options).
	 */
	public String toString(Object value) {
		String result;
		if (value instanceof Testable) {
			result = ((Testable) value).getName();
		} else if (value instanceof TestSelection) {
			// A selection has no name of its own, so the fixed, untranslated text is used.
			result = "Selection";
		} else {
			result = super.toString(value);
		}
		return result;
	}
}
