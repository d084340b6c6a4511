/*
 * Lets the user tick which trace testcases to override in a checkbox tree, with a separate
 * checkbox for also overriding reference data. The tree is built from OverrideTreeObject nodes
 * wrapping testcase containers: NameConflicRoot adds each conflicting container together with its
 * ancestors below the root, while SelectedTestcases puts a plain list of testcases under one root.
 * selectTestcasesToOverride shows the tree fully expanded and fully ticked, and on confirmation
 * collects the testcases under the ticked nodes. The nested TreeModel exposes the current root and
 * supplies type codes, property keys and labels for the renderer.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.resource.Properties;
import ch.e2e.swing.InputCheckBox;
import ch.e2e.swing.TreeObject;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.test.OptionContainer;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.tree.TreeUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TestcaseReplaceSelectionDialog extends E2EBuilderDialog {
  /**
   * Shared instance, built lazily by getInstance; the module passed on later calls is ignored.
   */
  private static TestcaseReplaceSelectionDialog dialog;
  private TreeModel treeModel;
  private CheckBoxTree tree;
  private InputCheckBox overrideReferenceData;
  private E2EBuilderModule module;
  
  public TestcaseReplaceSelectionDialog(E2EBuilderModule module) {
    super(module.getTranslation("override.testcase.title"), 
        module.getTranslation("override.testcase.internaltitle"), 
        module.getTranslation("override.testcase.subtitle"),
        OK_BUTTON | CANCEL_BUTTON); 
    this.module = module;
    createGui();
  }
  
  public static TestcaseReplaceSelectionDialog getInstance(E2EBuilderModule module) {
    if (dialog == null) {
      dialog = new TestcaseReplaceSelectionDialog(module);
    }
    return dialog;
  }
  
  /**
   * Wraps a flat list in a root so that it is shown the same way as a name-conflict tree.
   */
  public List<TraceTestcase> selectTestcasesToOverride(List<TraceTestcase> testcases) {
    SelectedTestcases root = new SelectedTestcases(testcases);
    return selectTestcasesToOverride(root);
  }
  
  /**
   * Returns null when the root has no children or the dialog is not confirmed, an empty list when
   * it is confirmed with nothing ticked, and otherwise the testcases gathered from each ticked
   * node. Ticking the root path and re-ticking the reference-data checkbox resets state left over
   * from the previous use of the shared dialog.
   */
  public List<TraceTestcase> selectTestcasesToOverride(NameConflicRoot root) {
    List<TraceTestcase> result = null;
    if (!root.isLeaf()) {
      treeModel.setRoot(root);
      treeModel.refresh();
      tree.getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(tree.getModel().getRoot()));
      TreeUtils.expandAll(tree);
      overrideReferenceData.setSelected(true);
      if (showDialog() == 1) {
        TreePath[] selection = tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
        if (selection.length == 0) {
          result = Collections.emptyList();
        } else {
          result = new ArrayList<TraceTestcase>();
          for (TreePath treePath : selection) {
            // Only OverrideTreeObject nodes can contribute testcases; other path ends are skipped.
            if (treePath.getLastPathComponent() instanceof OverrideTreeObject) {
              result.addAll(((OverrideTreeObject) treePath.getLastPathComponent()).getAllTestcases());
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Reflects the checkbox as the user left it; it is reset to ticked each time a selection is
   * shown.
   */
  public boolean isOverrideRefernecData() {
    return overrideReferenceData.isSelected();
  }

  private void createGui() {
    setLayout(new BorderLayout());
    treeModel = new TreeModel();
    tree = new CheckBoxTree(treeModel);
    TestSuiteTreeCellRenderer renderer = new TestSuiteTreeCellRenderer(treeModel);
    tree.setCellRenderer(renderer);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    // Discontiguous selection lets separate branches be ticked independently.
    tree.getCheckBoxTreeSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(tree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane, BorderLayout.CENTER);
    overrideReferenceData = ComponentFactory.createCheckBox("override.testcase.checkbox.override.reference.data", module); /*$NON-NLS-1$*/
    add(overrideReferenceData, BorderLayout.SOUTH);
  }
  
  /**
   * Root without a wrapped container, so the type and label come from here instead of from the
   * null original that the base class would read.
   */
  private class SelectedTestcases extends NameConflicRoot {
    
    private SelectedTestcases(Collection<TraceTestcase> testcases) {
      super(null);
      for (TraceTestcase testcase : testcases) {
        addChild(testcase);
      }
    }
    
    public int getType() { 
      return 600;
    }
    
    public String toString() {
      return module.getTranslation("override.testcase.tree.title", 
          "override.testcase.tree.title");  /*$NON-NLS-1$*/
    }
    
  }
  
  /**
   * Holds whichever root the dialog set last; nodes are only ticked, never edited, so value
   * changes are ignored.
   */
  private class TreeModel extends AbstractTreeModel {
    private NameConflicRoot root;
    
    private TreeModel() {
      super(new Properties("ch.e2e.builder.regtest.properties.importSelectionTree"));  /*$NON-NLS-1$*/
    }
    
    public Object getRoot() {
      return root;
    }
    
    public void setRoot(NameConflicRoot root) {
      this.root = root;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
      // do nothing
    }

    // Maps node type codes to their property keys
    public String getTypeString(int type) {
      String result;
      switch (type) {
        case 5150: result = "treenode.testcase.root.name.conflict"; break; /*$NON-NLS-1$*/
        case 5001: result = "treenode.testcase.root.not.selectable"; break; /*$NON-NLS-1$*/
        case TestcaseContainer.ROOT: result = "treenode.testcase.root.selectable"; break; /*$NON-NLS-1$*/
        case 3153: result = "treenode.service.name.conflict"; break; /*$NON-NLS-1$*/
        case 3503: result = "treenode.service.not.selectable"; break; /*$NON-NLS-1$*/
        case TestcaseContainer.SERVICE: result = "treenode.service.selectable"; break; /*$NON-NLS-1$*/
        case 3154: result = "treenode.port.name.conflict"; break; /*$NON-NLS-1$*/
        case 3504: result = "treenode.port.not.selectable"; break; /*$NON-NLS-1$*/
        case TestcaseContainer.PORT: result = "treenode.port.selectable"; break; /*$NON-NLS-1$*/
        case 4150: result = "treenode.operation.name.conflict"; break; /*$NON-NLS-1$*/
        case 4001: result = "treenode.operation.not.selectable"; break; /*$NON-NLS-1$*/
        case TestcaseContainer.OPERATION: result = "treenode.operation.selectable"; break; /*$NON-NLS-1$*/
        case 2150: result = "treenode.wsdl.name.conflict"; break; /*$NON-NLS-1$*/
        case 2001: result = "treenode.wsdl.not.selectable"; break; /*$NON-NLS-1$*/
        case TestcaseContainer.WSDL: result = "treenode.wsdl.selectable"; break; /*$NON-NLS-1$*/
        case 1150: result = "treenode.testcase.name.conflict"; break; /*$NON-NLS-1$*/
        case 1001: result = "treenode.testcase.not.selectable"; break; /*$NON-NLS-1$*/
        case 1006: result = "treenode.testcase.selectable.ok"; break; /*$NON-NLS-1$*/
        case 1007: result = "treenode.testcase.selectable.unknown"; break; /*$NON-NLS-1$*/
        case 1008: result = "treenode.testcase.selectable.error"; break; /*$NON-NLS-1$*/
        default: result = "treenode.unknown"; break; /*$NON-NLS-1$*/
      }
      return result;
    }
    
    /**
     * Option containers get the same type code as the list root and are labelled with their
     * owner's text.
     */
    public int getType(Object value) {
      int result;
      if (value instanceof OptionContainer) {
        result = 600;
      } else {
        result = super.getType(value);
      }
      return result;
    }
    
    public String toString(Object value) {
      String result;
      if (value instanceof OptionContainer) {
        result = ((OptionContainer) value).getOwner().toString();
      } else {
        result = super.toString(value);
      }
      return result;
    }
    
  } /* End of class TreeModel */
  
  /**
   * Tree node wrapping one testcase container. Children are kept in a map, so adding the same
   * container twice returns the existing node, and also in a list that fixes their order for
   * index-based tree access.
   */
  public static class OverrideTreeObject implements TreeObject {
    private TestcaseContainer original;
    private Map<TestcaseContainer, OverrideTreeObject> children;
    private List<OverrideTreeObject> childList;
    
    public OverrideTreeObject(TestcaseContainer original) {
      children = new HashMap<TestcaseContainer, OverrideTreeObject>();
      childList = new ArrayList<OverrideTreeObject>();
      this.original = original;
    }
    
    public OverrideTreeObject addChild(TestcaseContainer child) {
      OverrideTreeObject result = children.get(child);
      if (result == null) {
        result = new OverrideTreeObject(child);
        children.put(child, result);
        childList.add(result);
      }
      return result;
    }
    
    public Object getChild(int index) {
      return childList.get(index);
    }

    public int getChildCount() {
      return childList.size();
    }

    public int getIndexOfChild(Object child) {
      return childList.indexOf(child);
    }

    public boolean isLeaf() {
      return childList.size() == 0;
    }
    
    public int getType() {
      return original.getType();
    }
    
    public TreeObject getOriginal() {
      return (TreeObject) original;
    }
    
    public String toString() {
      return original.toString();
    }

    /**
     * If this node wraps a testcase, returns just that one; otherwise walks the children, taking a
     * direct testcase child as it is without visiting its own children and recursing into each
     * other child. The order follows the map's iteration, not the tree order.
     */
    public List<TraceTestcase> getAllTestcases() {
      List<TraceTestcase> result = new ArrayList<TraceTestcase>();
      if (original instanceof TraceTestcase) {
        result.add((TraceTestcase) original);
      } else {
        for (TestcaseContainer container : children.keySet()) {
          if (container instanceof TraceTestcase) {
            result.add((TraceTestcase) container);
          } else {
            result.addAll(children.get(container).getAllTestcases());
          }
        }
      }
      return result;
    }
    
  } /* End of class OverrideTreeObject */
  
  /**
   * Root that builds the tree from name conflicts, merging their shared ancestors.
   */
  public static class NameConflicRoot extends OverrideTreeObject {

    public NameConflicRoot(TestcaseContainer original) {
      super(original);
    }
    
    /**
     * Collects the conflicting container and its ancestors up to, but not including, the container
     * this root wraps, then adds them top-down, reusing existing nodes. E.g. conflict C under B
     * under A under the root's container gives the path A, B, C; a later conflict D under B reuses
     * A and B. The conflict has to descend from the root's container for the upward walk to stop.
     */
    public void addNameConflict(TestcaseContainer nameConflict) {
      List<TestcaseContainer> pathElements = new ArrayList<TestcaseContainer>();
      pathElements.add(nameConflict);
      TestcaseContainer parent = nameConflict.getParent();
      while (!parent.equals(getOriginal())) {
        pathElements.add(0, parent);
        parent = parent.getParent();
      }
      
      OverrideTreeObject treeObject = this;
      for (TestcaseContainer container : pathElements) {
        treeObject = treeObject.addChild(container);
      }      
    }
      
  } /* end of class NameConflicRoot */
  
}
