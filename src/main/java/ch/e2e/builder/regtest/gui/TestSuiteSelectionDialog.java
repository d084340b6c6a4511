/*
 * Single-instance dialog for choosing a test suite to import from a project's trace tree, and
 * where it goes relative to the current suite. selectTestSuite prepares the inherited choice
 * panel, project box and tree view, then shows the dialog. On OK it wraps the panel's target and
 * index with the chosen container. If that container reports testcases whose names clash, a second
 * dialog asks which to override, and the clashing testcases the user did not pick are removed from
 * their containers before returning. Tree item changes rerun the node's name check and refresh
 * that path through the model built by getSelectionTreeModel.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.model.SelectionTreeModel;
import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.regtest.testsuite.ImportTestcaseContainer;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcaseRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.resource.MultiMapProperties;

import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.tree.TreePath;

public class TestSuiteSelectionDialog extends TestSelectionDialog {

    private static TestSuiteSelectionDialog dialog;
    /** Swing model for the tree */
    private SelectionTreeModel treeModel;

    private TestSuiteSelectionDialog(E2EBuilderModule module) {
        super ( module.getTranslation ( "testsuite.selection.dialog.title")
	      , module.getTranslation ( "testsuite.selection.dialog.internaltitle")
	      , module.getTranslation ( "testsuite.selection.dialog.subtitle")
              , true
              , module);
        setErrorNoSelection ( module.getTranslation ( "testsuite.selection.error.no.selection"));
    }

    public static TestSuiteSelectionDialog getInstance(E2EBuilderModule module) {
        if (dialog == null) {
            dialog = new TestSuiteSelectionDialog(module);
        }
        return dialog;
    }

    public TestcaseContainerSelection selectTestSuite (TreeTestSuite parent,
                                 boolean showTestSuiteSelection) {
        getChoicePanel().setTestSuite( parent
                                     , showTestSuiteSelection);
        fillProjectBox();
        TestcaseContainerSelection result = null;
        Object selectedItem = getProjectBox().getSelectedItem();
        // The tree gets a project home only when the project box holds a File; otherwise the tree
        // is left unchanged.
        if (selectedItem instanceof File) {
        	getTreeView().setProjectHome ((File) selectedItem);
        	setNewTestSuiteSelection();
        }
        // Single selection, because exactly one selected component is cast and used after the
        // dialog closes.
        getTreeView().setMultiSelection (false);
	getTreeView().clearSelection();
        getTreeView().expandAll();
	setNoSelection();
        if (!(showDialog() == 1)) {
        	// User canceled selection
        	return null;
        }
        result = new TestSelectionDialog.TestcaseContainerSelection
        		( getChoicePanel().getSelectedTestSuite()
        		, getChoicePanel().getSelectionIndex());
        // Assumes the selected tree node is an ImportTestcaseContainer.
        var selectedComponent = (ImportTestcaseContainer) getTreeView().getSelectedComponent();
        result.setTestcaseContainer (selectedComponent);
        Collection<TraceTestcase> nameConflicts = selectedComponent.findNameConflicts();
        // Without clashes the result returns at once, with no second dialog.
        if (nameConflicts.size() <= 0) {
			// No name conflicts
			return result;
        }
        var root = new TestcaseReplaceSelectionDialog.NameConflicRoot (selectedComponent);
        for (var nameConflict : nameConflicts) {
            root.addNameConflict (nameConflict);
        }
        var objectsToOverride = TestcaseReplaceSelectionDialog
            .getInstance (getModule())
            .selectTestcasesToOverride (root);
        // A null answer from the replace dialog cancels the whole import, not just the override
        // choice.
        if (objectsToOverride == null) {
        	// User canceled selection
        	return null;
        }
	// Remove test not to override
        nameConflicts.removeAll (objectsToOverride);
        // The reference-data flag is read from the same shared replace dialog instance that was
        // just shown.
        result.setOverrideReferenceData (TestcaseReplaceSelectionDialog.getInstance (getModule()).isOverrideRefernecData());
        for (var testcase : nameConflicts) {
        	var container = (ImportTestcaseContainer) testcase.getParent();
        	container.getChildCollection().remove (testcase);
        }
        return result;
    }

    @Override
    protected void addSelectButtons() {
    	// Empty on purpose.
    }
    
    @Override
    public void itemStateChanged (ItemEvent e) {
    	// The item is taken as a TreePath whose last node is a TestImportTreeNode.
    	var selectionPath = (TreePath) e.getItem();
	var container = (TestImportTreeNode) selectionPath.getLastPathComponent();
	container.checkNames ("");
    	reloadPath (selectionPath);
    }

    /**
     * Reloads the given path.
     *
     * @param selectionPath The path to reload.
     */
    private void reloadPath (TreePath selectionPath) {
        if (selectionPath != null) {
            // The structure event redraws the subtree, and expandAll opens it again so the
            // refreshed nodes stay visible.
            treeModel.fireTreeStructureChanged (selectionPath);
            getTreeView().expandAll (selectionPath);
        }
    }

    @Override
    protected void setNewTestSuiteSelection() {
	// Gives the tree view the panel's currently chosen target suite, then reloads the selected
	// path so its nodes redraw.
	getTreeView().setExistingPaths (getChoicePanel().getSelectedTestSuite());
        reloadPath (getTreeView().getSelectionPath());
    }

    @Override
    protected SelectionTreeModel getSelectionTreeModel (E2EBuilderModule module) {
    	TraceTestcaseRoot root = new TraceTestcaseRoot (module.getProjectPool().getProjectHome());
    	root.setTestSuitSelectionMode (true);
        // Tree display settings come from the named properties resource.
        var properties = new MultiMapProperties
                ( "ch.e2e.builder.regtest.properties.importTestSuiteSelectionTree"
        		, "tree.properties.maps");
    	treeModel = new SelectionTreeModel (root, properties, module);
    	return treeModel;
    }
} // TestSuiteSelectionDialog
