/*
 * Provides a Swing tree model for a regression-test project folder. The folder itself is the root
 * node and has exactly two children: the test suite root, loaded from a testsuite.xml file, and
 * the libraries root. setRoot stores the folder, points the libraries at it and calls reload,
 * which rebuilds both subtrees and then fires structure-change events. For popups, selection and
 * execution, the model checks the type of the last path component and picks one of the menus built
 * by createPopupMenus, or wraps the chosen testables in an action. Suites and testcases reached
 * through a library, but shown outside the library tree, get reduced run-only menus and read-only
 * options.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ResourceEditor;
import ch.e2e.builder.base.message.SendErrorEvent;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.EditTestPreferencesEvent;
import ch.e2e.builder.regtest.event.LibraryObserver;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.gui.OptionsDialog;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.Tree;
import ch.e2e.test.E2ETestSuiteTemplate;
import ch.e2e.test.E2ETestSuiteTemplateFactory;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.PropertiesHelper;
import ch.e2e.test.TestLogfile;
import ch.e2e.test.TestProperties;
import ch.e2e.test.TestSelectedEvent;
import ch.e2e.test.Testable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

/**
 * This is the Model of the TestSuite Tree (root folder with the test suites and the libraries).
 */
public class TestSuiteRootTreeModel extends TestSuiteTreeModel {
	/**
	 * The menu fields stay null until createPopupMenus runs, and getPopupMenu uses them without a
	 * null check.
	 */
	private TestSuiteRootPopupMenu rootPopupMenu;
	private TestSuitePopupMenu testSuitePopupMenu;
	private TestPopupMenu testPopupMenu;
	private LogfilePopupMenu logfilePopupMenu;
	private TestSuiteOptionsPopupMenu testSuiteOptionsPopupMenu;
	private OptionsPopupMenu optionsPopupMenu;
	private RunPopupMenu runPopupMenu;
	private RunRemovePopupMenu runRemovePopupMenu;
	private RunPreferencesPopupMenu runPreferencesPopupMenu;
	private LibrariesRootPopupMenu librariesRootPopupMenu;
	/**
	 * The project folder is also the tree's root node, so getChild, getChildCount and isLeaf
	 * compare against it.
	 */
	private File root;
	private TestSuiteRoot testSuiteRoot;
	/**
	 * Created eagerly so that getPopupMenu and getChild can hand out or compare this node before
	 * any folder is set.
	 */
	private LibrariesRoot libraries = new LibrariesRoot();
	
	public TestSuiteRootTreeModel(E2EBuilderModule module) {
		super(module);
	}
	
	public void setRoot(File root) {
		// Only a non-null folder that differs from the current one triggers a reload; setting the
		// same folder again keeps the loaded trees.
		if (root != null && (this.root==null || !this.root.equals(root))) {
			// If setRootFolder throws, the trace is printed, but the new root is already stored
			// and reload still runs.
			try {
				this.root = root;
				libraries.setRootFolder(root);
			} catch (Exception e) {
				e.printStackTrace();
			}
			reload();
		}
	}	

	public TestSuiteRoot getTestSuiteRoot() {
		return testSuiteRoot;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * One path selects a menu by node type, several paths give the run menu over all testables
	 * among them, and null or empty input returns null.
	 */
	public JPopupMenu getPopupMenu(TreePath[] paths) {
		JPopupMenu result = null;
		if (paths != null && paths.length == 1) {
			final Object lastPathComponent = paths[0].getLastPathComponent();
			// Tested before the TreeTestSuite branch because a TestSuiteRoot is also cast to
			// TreeTestSuite and would otherwise get the ordinary suite menu.
			if (lastPathComponent instanceof TestSuiteRoot) {
				rootPopupMenu.setTestSuite((TreeTestSuite)lastPathComponent);
				result = rootPopupMenu;
			} else if (lastPathComponent.equals(libraries)){
				result = librariesRootPopupMenu;
			} else if (lastPathComponent instanceof TreeTestSuite) {
				final TreeTestSuite testSuite = (TreeTestSuite)lastPathComponent;
				// Suites in the library tree itself, or unrelated to any library, get the full
				// menu; a library shown in the suite tree gets run-and-remove, and a suite inside
				// it gets run only.
				if (LibrariesRoot.isInLibraryTree((TreePathElement)lastPathComponent) || !(testSuite.isLibrary() || testSuite.isInLibrary())) {
					testSuitePopupMenu.setTestSuite(testSuite);
					result = testSuitePopupMenu;
				} else {
					if (testSuite.isLibrary()) {
						runRemovePopupMenu.setTest(testSuite);
						result = runRemovePopupMenu;
					} else {
						runPopupMenu.setTest(testSuite);
						result = runPopupMenu;
					}
				}
			} else if (lastPathComponent instanceof Testcase) {
				// The same rule as for suites: a library testcase outside the library tree gets
				// only run and preferences.
				if (!(((Testcase)lastPathComponent).isInLibrary()) || LibrariesRoot.isInLibraryTree((Testcase)lastPathComponent)) {
					testPopupMenu.setTest((Testcase)lastPathComponent);
					result = testPopupMenu;
				} else {
					runPreferencesPopupMenu.setTest((Testcase)lastPathComponent);
					result = runPreferencesPopupMenu;
				}
			} else if (lastPathComponent instanceof TestLogfile) {
				logfilePopupMenu.setLogfile((TestLogfile)lastPathComponent);
				result = logfilePopupMenu;
			} else if (lastPathComponent instanceof OptionContainer) {
				final OptionContainer optionContainer = (OptionContainer)lastPathComponent;
				final boolean readOnly = isReadOnly(optionContainer);
				optionsPopupMenu.setOptionContainer(optionContainer, readOnly);
				result = optionsPopupMenu;
			} else if (lastPathComponent instanceof TestSuiteOptions && !isReadOnly((TestSuiteOptions)lastPathComponent)) {
				testSuiteOptionsPopupMenu.setTestSuiteOptions((TestSuiteOptions)lastPathComponent);
				result = testSuiteOptionsPopupMenu;
			}
		} else if (paths != null && paths.length > 1) {
			// Non-testable components are skipped; if none remain, the run menu receives an empty
			// selection.
			final TestSelection testables = new TestSelection();
			for (TreePath path : paths) {
				if (path.getLastPathComponent() instanceof Testable) {
					testables.add((Testable) path.getLastPathComponent());
				}
			}
			runPopupMenu.setTests(testables);
			result = runPopupMenu;
		}
			
		return result;
	}
	
	/**
	 * Read-only only when the owner is a library suite, or lies inside one, and is not itself in
	 * the library tree; owners that are not TreeTestSuite are never read-only.
	 */
	private boolean isReadOnly(OptionContainer optionContainer) {
		if (optionContainer.getOwner() instanceof TreeTestSuite) {
			final TreeTestSuite testSuite = (TreeTestSuite)optionContainer.getOwner();
			if ((testSuite.isLibrary() || testSuite.isInLibrary()) && !LibrariesRoot.isInLibraryTree(testSuite)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same rule as the OptionContainer overload, but to the options' parent suite
	 * directly.
	 */
	private boolean isReadOnly(TestSuiteOptions testSuiteOptions) {
		final TreeTestSuite parent = testSuiteOptions.getParent();
		if (!(parent.isLibrary() || parent.isInLibrary()) || LibrariesRoot.isInLibraryTree(parent)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Maps each selected node to its nearest Testable ancestor, or to itself if it is testable,
	 * and records the path below that testable. Example: selecting opt under Options under
	 * testcase T walks from [opt] to [Options, opt], stops at T and records T with path [Options,
	 * opt].
	 */
	public ActionListener getSelectionAction(TreeSelectionEvent event) {
		final TestSelection tests = new TestSelection();
		final List<TreePath> treePaths = new ArrayList<TreePath>();
		
		// When the selection is cleared there is no lead path, so no action is produced.
		if (event.getNewLeadSelectionPath() == null) {
			return null;
		} else if (event.getSource() instanceof Tree && ((Tree)event.getSource()).getSelectionPaths() != null) {
			final TreePath[] selectionPaths = ((Tree)event.getSource()).getSelectionPaths(); 
			for (TreePath selectionPath : selectionPaths) {
				Object selected = selectionPath.getLastPathComponent();
				final ArrayList<Object> pathElements = new ArrayList<Object>();
	
				pathElements.add(selected);
				if (!(selected instanceof Testable)) {
					TreePath parentPath = selectionPath.getParentPath();
					selected = parentPath == null ? null : parentPath.getLastPathComponent();						
					// The testable that ends the climb is not added to the path. If the top is
					// reached without a testable, selected is not Testable and the entry is
					// dropped below.
					while (parentPath != null && selected != null && !(selected instanceof Testable)) {
						pathElements.add(0, selected);
						parentPath = parentPath.getParentPath();
						if (parentPath != null) {
							selected = parentPath.getLastPathComponent();
						}
					}
				} 
				
				if (selected instanceof Testable) {
					tests.add((Testable)selected);
					treePaths.add(new TreePath(pathElements.toArray()));
				}
			}
		} else {
			Object selected = event.getNewLeadSelectionPath().getLastPathComponent();
			final ArrayList<Object> pathElements = new ArrayList<Object>();

			pathElements.add(selected);
			if (!(selected instanceof Testable)) {
				// Climbs from the parent of event.getPath(), the event's first changed path,
				// rather than from the lead path's parent.
				TreePath parentPath = event.getPath().getParentPath();
				selected = parentPath.getLastPathComponent();						
				while (parentPath != null && selected != null && !(selected instanceof Testable)) {
					pathElements.add(0, selected);
					parentPath = parentPath.getParentPath();
					if (parentPath != null) {
						selected = parentPath.getLastPathComponent();
					}
				}
			} 
			
			// Only this single-path branch filters out testables that lie in the library tree.
			if (selected instanceof Testable && (!(selected instanceof TreePathElement) || !LibrariesRoot.isInLibraryTree((TreePathElement)selected))) {
				tests.add((Testable)selected);
				treePaths.add(new TreePath(pathElements.toArray()));
			}
		}
		

		// An action is returned even when no testable was found, carrying empty lists.
		return new TestSelectedAction(tests, treePaths);
	}

	/**
	 * Opens the matching editor immediately as a side effect, then always returns the superclass's
	 * action.
	 */
	public ActionListener getExecuteAction(TreePath[] paths) {
		if (paths != null && paths.length == 1) {
			final Object lastPathComponent = paths[0].getLastPathComponent();
			if (lastPathComponent instanceof OptionContainer) {
				OptionsDialog.getInstance(getModule()).editOptions((OptionContainer)lastPathComponent, false, false);
			} else if (lastPathComponent instanceof Testcase) {
				EventController.fire(new EditTestPreferencesEvent(this, (Testcase)lastPathComponent));
			} else if (lastPathComponent instanceof TestProperties) {
				// Properties are writable unless the parent testable reports otherwise. They are
				// persisted only if the editor returns true and the parent is a TreeTestSuite.
				boolean canWrite = true;
				if (paths[0].getParentPath().getLastPathComponent() instanceof Testable) {
					canWrite = ((Testable)paths[0].getParentPath().getLastPathComponent()).canWrite();
				}
				if (canWrite && ResourceEditor.editResources((Map)lastPathComponent)
						&& paths[0].getParentPath().getLastPathComponent() instanceof TreeTestSuite) {
					((TreeTestSuite)paths[0].getParentPath().getLastPathComponent()).persistProperties();
				}
			}
		}
		return super.getExecuteAction(paths);
	}	

	public boolean isLeaf(Object node) {
		// The project folder is never a leaf, whatever the superclass would decide.
		return !node.equals(root) && super.isLeaf(node);
	}

	public Object getChild(Object parent, int index) {
		Object result;
		if (parent.equals(root)) {
			// Index 0 gives the test suite root and any other index gives the libraries, matching
			// the fixed count of 2 in getChildCount.
			if (index == 0) {
				result = testSuiteRoot;
			} else {
				result = libraries;
			}
		} else {
			result = super.getChild(parent, index);
		}
		return result;
	}

	public int getChildCount(Object parent) {
		int result;
		if (parent.equals(root)) {
			result = 2;
		} else {
			result = super.getChildCount(parent);
		}
		return result;
	}	

	public int getType(Object value) {
		int result;
		if (value instanceof TestLogfile) {
			// Logfiles get their own type code; all other values defer to the superclass.
			result = 20;
		} else {
			result = super.getType(value);
		}
		return result;
	}

	
	public boolean isEditable(Object node) {
		boolean result = false;
		if (node instanceof TreeTestSuite) {
			// Uses the same rule as the menu choice, so only suites that are in the library tree
			// or unrelated to libraries can be edited; other nodes never can.
			result = LibrariesRoot.isInLibraryTree((TreeTestSuite)node)|| 
			         !(((TreeTestSuite)node).isLibrary() || ((TreeTestSuite)node).isInLibrary());
		}
		return result;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		final Object lastPathComponent = path.getLastPathComponent();
		final String newName = newValue.toString();
		// Acts only on suite nodes that are not Testcase instances, and only when the name
		// actually changes.
		if (!(lastPathComponent instanceof Testcase) && lastPathComponent instanceof TreeTestSuite && !newName.equals(((TreeTestSuite)lastPathComponent).getName())) {
			
			if (((TreeTestSuite)lastPathComponent).rename(newName)) {
				EventController.fire(new TestSuiteTreeChangedEvent(this ,(TreeTestSuite)lastPathComponent));
			} else {
				// The error message receives the old and new names under the keys from and to.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("from", ((TreeTestSuite)lastPathComponent).getName());
				params.put("to", newName);
				EventController.fire(new SendErrorEvent(this, "rename.test.suite.failure", params, getModule().getName(), getModule().getDefaultMessageViewTitle()));
			}
		}
	}


	/**
	 * Resets system properties, clears the library observer and the template cache before loading,
	 * so the template is read fresh. Example: root /p gives
	 * /p/regressiontest/testsuite/testsuite.xml.
	 */
	public void reload() {
		try {
			PropertiesHelper.resetSystemProperties();
			LibraryObserver.getInstance().clear();
			final File testSuiteFolder = new File(root, "regressiontest"+File.separator+"testsuite");
			final File rootTestSuite = new File(testSuiteFolder,"testsuite.xml");
			E2ETestSuiteTemplateFactory.getInstance().clear();
			final E2ETestSuiteTemplate template = E2ETestSuiteTemplateFactory.getInstance().getTemplate(rootTestSuite, false);
			testSuiteRoot = new TestSuiteRoot(template);
			libraries.reload();
			
			// Listeners are notified only after both subtrees have been rebuilt.
			fireRootChanged();
			fireTreeStructureChanged(new TreePath(root));
		} catch (Throwable e) {
			e.printStackTrace();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("project.folder", String.valueOf(root));
			EventController.fire(new SendErrorEvent(this, "load.test.suites.failure", params, getModule().getName(), getModule().getDefaultMessageViewTitle()));
		}
	}

	public LibrariesRoot getLibraries() {
		return libraries;
	}

	/**
	 * Delays firing the TestSelectedEvent until the listener runs, with the outer model as the
	 * event source.
	 */
	private class TestSelectedAction implements ActionListener {
		private TestSelection tests;
		private final List<TreePath> selectedPaths;


		private TestSelectedAction(TestSelection tests, List<TreePath> selectedPaths) {
			this.tests =tests;
			this.selectedPaths = selectedPaths;
		}


		public void actionPerformed(ActionEvent e) {
			EventController.fire(new TestSelectedEvent(TestSuiteRootTreeModel.this, tests, selectedPaths));
		}
	}

	/**
	 * Builds one instance of each menu; getPopupMenu reuses these and retargets them through their
	 * setters on each call.
	 */
	protected void createPopupMenus(E2EBuilderModule module) {
		rootPopupMenu = new TestSuiteRootPopupMenu(module);
		testSuitePopupMenu = new TestSuitePopupMenu(module);
		testPopupMenu = new TestPopupMenu(module);
		logfilePopupMenu = new LogfilePopupMenu(module);
		testSuiteOptionsPopupMenu = new TestSuiteOptionsPopupMenu(module);
		optionsPopupMenu = new OptionsPopupMenu(module);
		runPopupMenu = new RunPopupMenu(module);
		runRemovePopupMenu = new RunRemovePopupMenu(module);
		runPreferencesPopupMenu = new RunPreferencesPopupMenu(module);
		librariesRootPopupMenu = new LibrariesRootPopupMenu(module);
	}
}
