/*
 * Lets the user pick one library from a tree of libraries in an OK/Cancel dialog and returns it,
 * or null on cancel. selectLibrary builds one shared dialog on its first call and afterwards only
 * replaces the tree model's root, so the tree shows the libraries passed last. Each showing clears
 * the selection first. Both the selection listener and the double-click handler go through
 * getSelectedLibrary, so OK is enabled only while a library node is selected.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.model.LibrarySelectionTreeModel;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.Tree;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog to select one of the libraries, e.g. to include it in a test suite.
 */
public class LibrarySelectionDialog extends E2EBuilderDialog {
	/**
	 * One instance serves every call: it is built on the first call and keeps that call's module
	 * and translations, while later calls only swap the tree's root.
	 */
	private static LibrarySelectionDialog dialog;
	private LibrarySelectionTreeModel model;
	private Tree tree;

	private LibrarySelectionDialog(LibrariesRoot libraries, E2EBuilderModule module) {
		super(module.getTranslation("library.selection.dialog.title"),
				module.getTranslation("library.selection.dialog.internaltitle"),
				module.getTranslation("library.selection.dialog.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		createGui(libraries, module);
	}

	/**
	 * Lets the user select a library.
	 *
	 * @return the selected library, or null if the dialog was canceled
	 */
	public static TreeTestSuite selectLibrary(LibrariesRoot libraries, E2EBuilderModule module) {
		if (dialog == null) {
			dialog = new LibrarySelectionDialog(libraries, module);
		} else {
			dialog.model.setRoot(libraries);
		}
		return dialog.select();
	}

	public int getMinimumWidth() {
		return 300;
	}

	public int getMinimumHeight() {
		return 300;
	}

	/**
	 * Clearing the selection and disabling OK means each showing starts with nothing chosen; only
	 * the selection listener enables OK again, once a library is picked.
	 */
	private TreeTestSuite select() {
		tree.clearSelection();
		setOkButtonEnabled(false);
		TreeTestSuite result = null;
		if (showDialog() == 1) {
			result = getSelectedLibrary();
		}
		return result;
	}

	private TreeTestSuite getSelectedLibrary() {
		final TreePath path = tree.getSelectionPath();
		// Only a TreeTestSuite counts as a library; any other node, or no selection, gives null,
		// which keeps OK disabled.
		return path != null && path.getLastPathComponent() instanceof TreeTestSuite ? (TreeTestSuite) path.getLastPathComponent() : null;
	}

	private void createGui(LibrariesRoot libraries, E2EBuilderModule module) {
		model = new LibrarySelectionTreeModel(libraries, module);
		tree = new Tree(model, new TestSuiteTreeCellRenderer(model));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				setOkButtonEnabled(getSelectedLibrary() != null);
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click on a library closes the dialog as OK, so select then returns that
				// library.
				if (e.getClickCount() == 2 && getSelectedLibrary() != null) {
					okDialog();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10), scrollPane.getBorder()));
		add(scrollPane, BorderLayout.CENTER);
	}
}
