/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): JTree over an AbstractTreeModel that runs the model's hooks. */
package ch.e2e.swing;

import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.swing.renderer.CellRenderer;
import ch.e2e.swing.renderer.RendererPreferences;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.jidesoft.tree.TreeUtils;

/**
 * Tree over an {@link AbstractTreeModel}:
 * <ul>
 * <li>a right click selects the row under the mouse (unless it is selected already) and shows
 * {@code model.getPopupMenu(selectionPaths)};</li>
 * <li>a double click on a node or Enter runs {@code model.getExecuteAction(selectionPaths)};</li>
 * <li>a selection change runs {@code model.getSelectionAction(event)};</li>
 * <li>tooltips are {@code model.getTooltip(node)} (enabled unless {@link #setToolTipsEnabled} turns them off);</li>
 * <li>node texts are {@code model.toString(node)};</li>
 * <li>when the model's structure changes, the nodes that were expanded and still exist stay expanded.</li>
 * </ul>
 * Drag and drop is JTree's own ({@code setDragEnabled}, {@code setDropMode}, {@code setTransferHandler}).
 */
public class Tree extends JTree {

    private static final long serialVersionUID = 1L;

    private static final String EXECUTE_ACTION = "ch.e2e.swing.Tree.execute";

    private boolean toolTipsEnabled;

    /** A tree showing the model with a {@link CellRenderer}. */
    public Tree(AbstractTreeModel model) {
        this(model, new CellRenderer(new RendererPreferences(model)));
    }

    public Tree(AbstractTreeModel model, TreeCellRenderer renderer) {
        super(model);
        setCellRenderer(renderer);
        setToolTipsEnabled(true);
        addMouseListener(new MouseHandler());
        addTreeSelectionListener(event -> {
            AbstractTreeModel treeModel = getTreeModel();
            ActionListener action = treeModel == null ? null : treeModel.getSelectionAction(event);
            if (action != null) {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
            }
        });
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EXECUTE_ACTION);
        getActionMap().put(EXECUTE_ACTION, new AbstractAction(EXECUTE_ACTION) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                execute();
            }
        });
    }

    /** A tree showing the model of the preferences with the renderer. */
    public Tree(RendererPreferences preferences, TreeCellRenderer renderer) {
        this(preferences.getTreeModel(), renderer);
    }

    /**
     * Turns the tooltips of the model ({@code getTooltip}) on or off.
     */
    public void setToolTipsEnabled(boolean enabled) {
        this.toolTipsEnabled = enabled;
        if (enabled) {
            ToolTipManager.sharedInstance().registerComponent(this);
        } else {
            ToolTipManager.sharedInstance().unregisterComponent(this);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        AbstractTreeModel treeModel = getTreeModel();
        if (!toolTipsEnabled || treeModel == null || event == null) {
            return null;
        }
        TreePath path = getPathForLocation(event.getX(), event.getY());
        return path == null ? null : treeModel.getTooltip(path.getLastPathComponent());
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        AbstractTreeModel treeModel = getTreeModel();
        if (treeModel == null || value == null) {
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }
        return treeModel.toString(value);
    }

    /** Expands all nodes. */
    public void expandAll() {
        TreeUtils.expandAll(this);
    }

    /** Expands the node of the path and all nodes below it. */
    public void expandAll(TreePath path) {
        if (path != null) {
            TreeUtils.expandAll(this, path);
        }
    }

    /** Shows the model's current content again ({@code model.refresh()}), keeping the expanded nodes. */
    public void refresh() {
        AbstractTreeModel treeModel = getTreeModel();
        if (treeModel != null) {
            treeModel.refresh();
        }
        repaint();
    }

    /** Keeps the expanded nodes below a changed node expanded where they still exist. */
    @Override
    protected TreeModelListener createTreeModelListener() {
        return new TreeModelHandler() {
            @Override
            public void treeStructureChanged(TreeModelEvent event) {
                TreePath changed = event.getTreePath();
                if (changed == null && getModel() != null && getModel().getRoot() != null) {
                    changed = new TreePath(getModel().getRoot());
                }
                List<TreePath> expanded = new ArrayList<>();
                if (changed != null) {
                    Enumeration<TreePath> descendants = getExpandedDescendants(changed);
                    if (descendants != null) {
                        expanded.addAll(Collections.list(descendants));
                    }
                }
                super.treeStructureChanged(event);
                for (TreePath path : expanded) {
                    if (exists(path)) {
                        expandPath(path);
                    }
                }
            }
        };
    }

    private boolean exists(TreePath path) {
        TreeModel treeModel = getModel();
        Object root = treeModel == null ? null : treeModel.getRoot();
        if (root == null || !root.equals(path.getPathComponent(0))) {
            return false;
        }
        for (int i = 1; i < path.getPathCount(); i++) {
            if (treeModel.getIndexOfChild(path.getPathComponent(i - 1), path.getPathComponent(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    private AbstractTreeModel getTreeModel() {
        return getModel() instanceof AbstractTreeModel ? (AbstractTreeModel) getModel() : null;
    }

    /** Runs the model's execute action for the selected paths. */
    private void execute() {
        TreePath[] paths = getSelectionPaths();
        AbstractTreeModel treeModel = getTreeModel();
        if (paths != null && treeModel != null) {
            ActionListener action = treeModel.getExecuteAction(paths);
            if (action != null) {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "execute"));
            }
        }
    }

    private void showPopup(MouseEvent event) {
        AbstractTreeModel treeModel = getTreeModel();
        int row = getClosestRowForLocation(event.getX(), event.getY());
        Rectangle bounds = row < 0 ? null : getRowBounds(row);
        if (treeModel == null || bounds == null || event.getY() < bounds.y || event.getY() >= bounds.y + bounds.height) {
            return;
        }
        TreePath path = getPathForRow(row);
        if (!isPathSelected(path)) {
            setSelectionPath(path);
        }
        JPopupMenu popup = treeModel.getPopupMenu(getSelectionPaths());
        if (popup != null) {
            popup.show(this, event.getX(), event.getY());
        }
    }

    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger() && isEnabled()) {
                showPopup(event);
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger() && isEnabled()) {
                showPopup(event);
            }
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2 && isEnabled()
                    && getPathForLocation(event.getX(), event.getY()) != null) {
                execute();
            }
        }
    }
}
