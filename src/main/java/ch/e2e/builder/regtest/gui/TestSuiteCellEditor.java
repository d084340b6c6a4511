/*
 * Decides whether a test-suite tree node may be edited: the node comes from the remembered path or
 * a left click on the tree, and only writable, model-editable nodes qualify.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.swing.Tree;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.swing.renderer.CellEditor;
import ch.e2e.swing.renderer.RendererPreferences;
import ch.e2e.test.Testable;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This cell editor decides if a cell may be editted.
 */
public class TestSuiteCellEditor
    extends CellEditor {
// CONSTRUCTORS ================================================================================

  /**
   * Constructor. Initializes the cell editor for the specified tree view.
   *
   * @param tree  the tree view
   */
  public TestSuiteCellEditor(final Tree tree, RendererPreferences preferences) {
    super(tree, preferences);
  } // Constructor


// PUBLIC METHODS ==============================================================================

  /**
   * {@inheritDoc}
   */
  public boolean isCellEditable(EventObject event) {
    boolean result = false;
    TreePath path = null;

    // A null event reuses lastPath rather than locating a node from a mouse position.
    if (event == null) {
      path = this.lastPath;
    } else if ((event instanceof MouseEvent)
               && SwingUtilities.isLeftMouseButton((MouseEvent) event)
               && (event.getSource() instanceof JTree)
               && this.defaultEditor.isCellEditable(event)) {
      // A click beside every row yields a null path, so editing is refused.
      path = this.tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
    }

    if (path != null) {
      Object node = path.getLastPathComponent();
      // Nodes that are not Testable count as writable, leaving the decision to the model.
      boolean canWrite = true;
      if (node instanceof Testable) {
        canWrite = ((Testable) node).canWrite();
      }

      // The tree's model must be an AbstractTreeModel or the cast throws; editing also needs a
      // repeat click on lastPath or canEditImmediately accepting the event.
      if (canWrite && (node != null) && ((AbstractTreeModel) this.tree.getModel()).isEditable(node)
          && (((this.lastPath != null) && this.lastPath.equals(path)) || canEditImmediately(event))) {
        prepareForEditing();
        result = true;
      }
    } // if

    return result;
  } // isCellEditable

} // class TestSuiteCellEditor
