/*
 * Lets the user pick, from a check-box tree, which option containers below a test suite should be
 * changed. selectOptionsToReplace wraps the suite in a PrivateTreeTestSuite, which recursively
 * keeps only tests and result compares of the requested type and drops empty sub-suites. That
 * wrapper becomes the root of the shared TreeModel; the whole tree is then checked and expanded,
 * and the dialog is shown. Checked paths are turned back into a flat list, and a checked suite
 * node is expanded to every container beneath it by addTestSuiteObjects. The dialog is a lazily
 * created singleton, so the tree and model are reused between calls.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.resource.Properties;
import ch.e2e.swing.TreeObject;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestResult;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.TestType;
import ch.e2e.test.Testable;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.tree.TreeUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class OptionReplaceSelectionDialog extends E2EBuilderDialog {
	/**
	 * Shared instance created on the first getInstance call; the module passed on later calls is
	 * not used.
	 */
	private static OptionReplaceSelectionDialog dialog;
	private TreeModel treeModel;
	private CheckBoxTree tree;

	public OptionReplaceSelectionDialog(E2EBuilderModule module) {
		super(module.getTranslation("replace.options.selection.title"), module.getTranslation("replace.options.selection.internaltitle"), module.getTranslation("replace.options.selection.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		this.createGui();
	}

	public static OptionReplaceSelectionDialog getInstance(E2EBuilderModule module) {
		if (dialog == null) {
			dialog = new OptionReplaceSelectionDialog(module);
		}

		return dialog;
	}

	/**
	 * Returns null when the suite holds nothing of the given type or the dialog is not confirmed,
	 * an empty list when it is confirmed with nothing checked, and otherwise the checked
	 * containers.
	 */
	public List<OptionContainer> selectOptionsToReplace(TreeTestSuite testSuite, TestType type) {
		List<OptionContainer> result = null;
		PrivateTreeTestSuite root = new PrivateTreeTestSuite(testSuite, type);
		if (!root.isLeaf()) {
			treeModel.setRoot(root);
			treeModel.refresh();
			// Checking the invisible root checks every node, so all listed containers start out
			// selected.
			tree.getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(tree.getModel().getRoot()));
			TreeUtils.expandAll(tree);
			// A return value of 1 is treated as confirmation.
			if (this.showDialog() == 1) {
				TreePath[] selection = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
				if (selection.length == 0) {
					result = Collections.emptyList(); 
				}
				else {
					result = new ArrayList<OptionContainer>();
					for (TreePath treePath : selection) {
						// Leaf nodes are the containers themselves; any other node is a
						// PrivateTreeTestSuite, and every container below it is collected.
						if (treePath.getLastPathComponent() instanceof OptionContainer) {
							result.add((OptionContainer)treePath.getLastPathComponent());
						}
						else {
							addTestSuiteObjects((PrivateTreeTestSuite) treePath.getLastPathComponent(), result);
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Depth-first walk that appends each OptionContainer among the suite's filtered children; any
	 * other child is cast to PrivateTreeTestSuite and walked in turn.
	 */
	private void addTestSuiteObjects(PrivateTreeTestSuite treeTestSuite, List<OptionContainer> result) {
		for (Object object : treeTestSuite.objects) {
			if (object instanceof OptionContainer) {
				result.add((OptionContainer) object);
			}
			else {
				addTestSuiteObjects((PrivateTreeTestSuite) object, result);
			}
		}
	}

	private void createGui() {
		this.setLayout(new BorderLayout());
		
		this.treeModel = new TreeModel();
		this.tree = new CheckBoxTree(this.treeModel);
		TestSuiteTreeCellRenderer renderer = new TestSuiteTreeCellRenderer(treeModel);
		this.tree.setCellRenderer(renderer);
		this.tree.setRootVisible(false);
		this.tree.setShowsRootHandles(true);
		// Discontiguous mode allows several unrelated branches to be checked at once.
		this.tree.getCheckBoxTreeSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		JScrollPane scrollPane = new JScrollPane(this.tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(scrollPane);
	}
	
	/**
	 * Filtered tree node built eagerly in its constructor; the objects list is its fixed child
	 * list, read by the tree model methods below.
	 */
	private class PrivateTreeTestSuite implements TreeObject {
		private TreeTestSuite testSuite;
		private ArrayList<Object> objects;
		
		private PrivateTreeTestSuite(TreeTestSuite testSuite, TestType type) {
			this.testSuite = testSuite;
			this.objects = new ArrayList<Object>();
			// Suites inside the library tree get no children, so they become empty leaves and
			// their parent skips them.
			if (!LibrariesRoot.isInLibraryTree(testSuite)) {
				for (Testable testable : testSuite.getTestcases()) {
					if (testable instanceof Testcase) {
						if (((Testcase)testable).getTest() != null) {
							E2ETest test = ((Testcase)testable).getTest();
							// A test is listed when its own type matches, and each of its result
							// compares of that type is listed separately; for example, a test of
							// another type with two matching compares adds two entries.
							if (test.getType().equals(type)) {
								objects.add(test);
							}
							E2ETestResult result = test.getResult();
							if (result != null) {
								for (ResultCompare compare : result.getResultCompares()) {
									if (compare.getType().equals(type)) {
										objects.add(compare);
									}
								}
							}
						}
					}
					else if (testable instanceof TreeTestSuite) {
						PrivateTreeTestSuite suite = new PrivateTreeTestSuite((TreeTestSuite)testable, type);
						// Sub-suites without any matching entry are dropped, so each suite node
						// that is shown has at least one descendant entry.
						if (!suite.isLeaf()) {
							objects.add(suite);
						}
					}
				}
			}
		}

		public Object getChild(int index) {
			return this.objects.get(index);
		}
		
		public int getChildCount() {
			return this.objects.size();
		}
		
		public int getIndexOfChild(Object child) {
			return this.objects.indexOf(child);
		}
		
		public boolean isLeaf() {
			return this.objects.size() == 0;
		}

		/**
		 * Reports the wrapped suite's type, and toString gives its label, so the node is displayed
		 * like that suite.
		 */
		public int getType() {
			return this.testSuite.getType();
		}
		
		public String toString() {
			return this.testSuite.toString();
		}
	}
	
	/**
	 * Minimal model whose root is swapped by selectOptionsToReplace; edits through
	 * valueForPathChanged are ignored.
	 */
	private class TreeModel extends AbstractTreeModel {
		private PrivateTreeTestSuite root;
		
		private TreeModel() {
			super(new Properties("ch.e2e.builder.regtest.properties.tree"));
		}
		
		public Object getRoot() {
			return root;
		}
		
		public void setRoot(PrivateTreeTestSuite root) {
			this.root = root;
		}
		
		public String getTypeString(int type) {
			return null;
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		/**
		 * Maps type numbers to resource keys; the 600 entry matches the value getType returns for
		 * option containers.
		 */
		public Object[][] getDefaultTypes() {
			return new Object[][] {
				{ TestSuiteRoot.ROOT, "regtest.root" },
				{ TreeTestSuite.TESTSUITE, "regtest.testsuite" },
				{ TreeTestSuite.TESTSUITE_IN_LIBRARY, "regtest.testsuite" },
				{ TreeTestSuite.LIBRARY, "regtest.library" },
				{ Testcase.TESTCASE, "regtest.testcase" },
				{ 11, "regtest.testcase" },
				{ 12, "regtest.testcase" },
				{ Testcase.TESTCASE_IN_LIBRARY, "regtest.testcase" },
				{ 14, "regtest.testcase" },
				{ 15, "regtest.testcase" },
				{ 600, "regtest.option.container" }
			};
		}
		
		public int getType(Object value) {
			int result;
			
			if (value instanceof OptionContainer) {
				result = 600;
			}
			else {
				result = super.getType(value);
			}
			
			return result;
		}
		
		/**
		 * Containers are labelled with the text of their owning Testable instead of their own.
		 */
		public String toString(Object value) {
			String result;
			
			if (value instanceof OptionContainer) {
				result = ((OptionContainer)value).getOwner().toString();
			}
			else {
				result = super.toString(value);
			}
			
			return result; 
		}
	}
}
