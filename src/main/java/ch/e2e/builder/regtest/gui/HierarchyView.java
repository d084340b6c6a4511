package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.model.HierarchyViewTreeModel;
import ch.e2e.builder.regtest.model.TestSelection;
import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.swing.Tree;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.TestSelectedEvent;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the selected tests as tree. Selecting a node in it tells the given listener
 * (the test view, which shows the differences of a selected test case).
 */
public class HierarchyView extends JScrollPane {
	private Tree tree;
	private HierarchyViewTreeModel model;

	public HierarchyView(E2EBuilderModule module, TreeSelectionListener treeListener) {
		super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// a test case shows its errors and an error its details: selecting one shows just its part of the data
		model = new HierarchyViewTreeModel(module) {
			public boolean isLeaf(Object node) {
				return node instanceof Testcase ? ((Testcase) node).getErrors().isEmpty() : super.isLeaf(node);
			}

			public Object getChild(Object parent, int index) {
				return parent instanceof Testcase ? ((Testcase) parent).getErrors().get(index) : super.getChild(parent, index);
			}

			public int getChildCount(Object parent) {
				return parent instanceof Testcase ? ((Testcase) parent).getErrors().size() : super.getChildCount(parent);
			}

			public int getIndexOfChild(Object parent, Object child) {
				return parent instanceof Testcase ? ((Testcase) parent).getErrors().indexOf(child) : super.getIndexOfChild(parent, child);
			}
		};
		tree = new Tree(model, new TestSuiteTreeCellRenderer(model));
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(treeListener);
		setViewportView(tree);
	}

	/**
	 * Shows the selected tests, expanded.
	 */
	public void testSelected(TestSelectedEvent event) {
		tree.clearSelection();
		model.setTests(event.getTests());
		tree.expandAll();
	}

	/**
	 * Clears the selection in the tree.
	 */
	public void clear() {
		tree.clearSelection();
	}

	/**
	 * Shows the test case (e.g. after its data changes were accepted) with its current errors;
	 * the rows above it keep their state and selection.
	 */
	public void refresh(E2ETestcase testcase) {
		final TestSelection selection = (TestSelection) model.getRoot();
		if (testcase instanceof TreePathElement && selection.isDescendant((TreePathElement) testcase)) {
			LinkedList<Object> path = new LinkedList<>(List.of(testcase));
			while (!selection.contains(path.getFirst()))
				path.addFirst(((TreePathElement) path.getFirst()).getTreeParent());
			path.addFirst(selection);
			model.fireTreeStructureChanged(new TreePath(path.toArray()));
		}
	}

	/**
	 * Shows the selected tests with their current errors (e.g. after a run), expanded.
	 */
	public void refresh() {
		tree.refresh();
		tree.expandAll();
	}
}
