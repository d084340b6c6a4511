/*
 * Shows the trace testcases of one project as a scrollable tree whose root holds the project home,
 * and lets the dialog switch projects, select nodes and mark name conflicts through that root.
 * Each selection added in the tree passes through valueChanged. Nodes that are not selectable are
 * removed from the selection again. A selectable node is reported to the registered item
 * listeners. The tree starts in single selection mode until setMultiSelection changes it. The view
 * registers for project events, but its handlers do nothing.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.project.event.ProjectEvent;
import ch.e2e.builder.base.project.event.ProjectListener;
import ch.e2e.builder.regtest.model.SelectionTreeModel;
import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.regtest.testsuite.TraceTestcaseRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.event.EventExecutionVetoException;
import ch.e2e.swing.Tree;

import java.awt.AWTEventMulticaster;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class shows a tree of trace testcases.
 */
public class TestSelectionTreeView
    extends JScrollPane
    implements ProjectListener, TreeSelectionListener, ItemSelectable {
// FIELDS ======================================================================================

  /** The tree that shows testcases and testcase containers. */
  private Tree tree;

  /** The module this view was created with. */
  private E2EBuilderModule module;

  /**
   * Taken from the tree model in the constructor; project home, selectable paths and existing
   * names and paths are all read or set through this object.
   */
  private TraceTestcaseRoot root;

  /**
   * Set while valueChanged resets the selection itself, so the selection event fired by that reset
   * is not handled a second time.
   */
  private boolean internalChange;

  /**
   * Chain of listeners built by AWTEventMulticaster; null while none is registered.
   */
  private ItemListener itemListener;

// PUBLIC METHODS ==============================================================================

  public TestSelectionTreeView(E2EBuilderModule module, boolean testSuiteSelection, SelectionTreeModel treeModel) {
    super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    this.module = module;
    // The model root must be a TraceTestcaseRoot, otherwise this cast throws a ClassCastException.
    this.root = (TraceTestcaseRoot) treeModel.getRoot();
    this.module.addProjectListener(this);
    createGui(treeModel);
    addEventHandler();
  } // Constructor


  /**
   * Returns the E2EBuilderModule.
   *
   * @return the module
   */
  public E2EBuilderModule getModule() {
    return this.module;
  } // getModule


  /**
   * {@inheritDoc}
   */
  public void doAfterProjectOpen(ProjectEvent event) {
  } // doAfterProjectOpen


  /**
   * {@inheritDoc}
   */
  public void doBeforeChanging(ProjectEvent event)
      throws EventExecutionVetoException {
  } // doBeforeChanging


  /**
   * {@inheritDoc}
   */
  public void doBeforeProjectOpen(ProjectEvent event) {
  } // doBeforeProjectOpen


  /**
   * {@inheritDoc}
   */
  public void projectOpened(ProjectEvent event) {
  } // projectOpened


  /**
   * {@inheritDoc}
   */
  public void projectSettingsChange(ProjectEvent event) {
  } // projectSettingsChange


  /**
   * Returns the selected tree nodes in row order, or an empty array if nothing is selected.
   *
   * @return the selected tree nodes
   */
  public TestcaseContainer[] getSelectedObjects() {
    // Null when nothing is selected, which the branch below turns into an empty array.
    int[] selectedRows = tree.getSelectionRows();

    TestcaseContainer[] result;
    if (selectedRows == null) {
      result = new TestcaseContainer[0];
    } else {
      // Puts the rows in top-to-bottom order whatever the click order was, e.g. rows {5, 2} become
      // {2, 5}.
      Arrays.sort(selectedRows);
      result = new TestcaseContainer[selectedRows.length];

      for (int i = 0; i < selectedRows.length; i++) {
        TreePath selectedPath = tree.getPathForRow(selectedRows[i]);
        result[i] = (TestcaseContainer) selectedPath.getLastPathComponent();
      } // for
    } // else

    return result;
  } // getSelectedObjects


  public Object getSelectedComponent() {
    // getSelectionPath returns null without a selection, so this needs at least one selected node.
    return this.tree.getSelectionPath().getLastPathComponent();
  } // getSelectedComponent


  public void clearSelection() {
    tree.clearSelection();
  } // clearSelection


  public void valueChanged(TreeSelectionEvent e) {
    // Only selections that add the lead path are checked; removals pass through unchanged.
    if (!internalChange && e.isAddedPath()) {
      internalChange = true;
      ArrayList<TreePath> paths = new ArrayList<TreePath>(Arrays.asList(e.getPaths()));
      TreePath selectionPath = e.getPath();
      Object pathComponent = selectionPath.getLastPathComponent();
      // Nodes that are not a TestImportTreeNode always count as unselectable.
      boolean selectable = (pathComponent instanceof TestImportTreeNode)
          ? (((TestImportTreeNode) pathComponent).isSelectable())
          : false;

      if (selectable) {
        if (itemListener != null) {
          // The item carried by the event is the newly selected TreePath, not the node.
          itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectionPath, ItemEvent.SELECTED));
        } // if
      } else {
        // Drops the rejected path and resets the selection to the event's remaining paths; the
        // event this fires is ignored because internalChange is still true.
        paths.remove(selectionPath);
        TreePath[] selectionPaths = new TreePath[paths.size()];
        tree.setSelectionPaths(paths.toArray(selectionPaths));
      } // if
      internalChange = false;
    } // if
  } // valueChanged


  public void expandAll() {
    this.tree.expandAll();
  } // expandAll


  public void addTreeSelectionListener(TreeSelectionListener listener) {
    this.tree.addTreeSelectionListener(listener);
  } // addTreeSelectionListener


  public File getProjectHome() {
    return this.root.getProjectHome();
  } // getProjectHome


  public void setProjectHome(File projectHome) {
    this.root.setProjectHome(projectHome);
    tree.refresh();
    tree.clearSelection();
    tree.expandAll();
  } // setProjectHome


  public void setMultiSelection(boolean multiSelection) {
    tree.getSelectionModel().setSelectionMode(multiSelection
        ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
        : TreeSelectionModel.SINGLE_TREE_SELECTION);
  } // setMultiSelection


  public void selectAll() {
    // Expanding first makes every selectable path a visible row, so getSelectedObjects can find
    // them afterwards.
    tree.expandAll();
    Collection<TreePath> selectablePaths = this.root.getSelectablePaths();
    TreePath[] paths = new TreePath[selectablePaths.size()];
    selectablePaths.toArray(paths);
    tree.setSelectionPaths(paths);
  } // selectAll


  public void selectNone() {
    tree.clearSelection();
  } // selectNone


  /**
   * A null test suite gives an empty set, so the root is told that no test names exist yet.
   */
  public void setExistingNames(TreeTestSuite testSuite) {
    Collection<String> existingNames = new HashSet<String>();

    if (testSuite != null) {
      testSuite.findExistingTestNames(existingNames);
    } // if

    this.root.setExistingNames(existingNames);
  } // setExistingNames


  public void setExistingPaths(TreeTestSuite testSuite) {
    Collection<String> existingPaths = new HashSet<String>();

    if (testSuite != null) {
      testSuite.findExistingTestPaths(existingPaths, null);
    } // if

    // The empty string is passed to the root together with the collected paths.
    this.root.setExistingPaths(existingPaths, "");
  } // setExistingPaths


  public void addItemListener(ItemListener itemListener) {
    // AWTEventMulticaster returns the new chain, which is why the field is reassigned on each add
    // and remove.
    this.itemListener = AWTEventMulticaster.add(itemListener, this.itemListener);
  } // addItemListener


  public void removeItemListener(ItemListener itemListener) {
    this.itemListener = AWTEventMulticaster.remove(itemListener, this.itemListener);
  } // removeItemListener


// PRIVATE METHODS =============================================================================

  /**
   * Add event handler for this component.
   */
  private void addEventHandler() {
  } // addEventHandler


  /**
   * Create components of this panel.
   */
  private void createGui(SelectionTreeModel treeModel) {
    this.tree = new Tree(treeModel);

    // With the root hidden, the handles let the user expand the top-level containers.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.addTreeSelectionListener(this);
    // Single selection is only the starting mode; setMultiSelection switches to discontiguous
    // selection.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setToolTipsEnabled(true);
    tree.setEditable(false);

    // add the tree to a scroll pane
    setViewportView(tree);
  } // createGui


  public void expandAll(TreePath selectionPath) {
    // Delegates to the tree, which expands the nodes from the given path.
    tree.expandAll(selectionPath);
  } // expandAll


  public TreePath getSelectionPath() {
    return tree.getSelectionPath();
  } // getSelectionPath


} // class TestSelectionTreeView
