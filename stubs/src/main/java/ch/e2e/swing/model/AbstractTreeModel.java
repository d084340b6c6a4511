/* Stand-in for the maker's library ch.e2e (ch.e2e.swing.model): base of the tree models shown by ch.e2e.swing.Tree. */
package ch.e2e.swing.model;

import ch.e2e.resource.ImageLoader;
import ch.e2e.resource.Properties;
import ch.e2e.swing.TreeObject;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Base of the tree models shown by {@code ch.e2e.swing.Tree}. Nodes implementing {@link TreeObject} give
 * their children and type; other nodes are leaves of type -1. The icon of a node is read from the type
 * properties: {@code <type string>.icon=<class path of the image>}, where the type string of a type is
 * {@link #getTypeString(int)} or, when that is null, the entry of {@link #getDefaultTypes()}.
 * The tree calls the popup, execute and selection hooks.
 */
public abstract class AbstractTreeModel implements TreeModel {

    private final EventListenerList listeners = new EventListenerList();

    private final java.util.Properties typeProperties;

    /**
     * @param typeProperties the icons per type string, may be null (no icons)
     */
    protected AbstractTreeModel(Properties typeProperties) {
        this.typeProperties = typeProperties == null ? new java.util.Properties() : typeProperties;
    }

    @Override
    public abstract Object getRoot();

    @Override
    public Object getChild(Object parent, int index) {
        return parent instanceof TreeObject ? ((TreeObject) parent).getChild(index) : null;
    }

    @Override
    public int getChildCount(Object parent) {
        return parent instanceof TreeObject ? ((TreeObject) parent).getChildCount() : 0;
    }

    /**
     * Index of the child among {@link #getChild(Object, int)} of the parent (so overridden getChild
     * methods are respected), -1 when it is none of them.
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }
        int count = getChildCount(parent);
        for (int i = 0; i < count; i++) {
            Object candidate = getChild(parent, i);
            if (candidate == child || child.equals(candidate)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isLeaf(Object node) {
        return !(node instanceof TreeObject) || ((TreeObject) node).isLeaf();
    }

    /**
     * @return the type of a {@link TreeObject}, else -1
     */
    public int getType(Object value) {
        return value instanceof TreeObject ? ((TreeObject) value).getType() : -1;
    }

    /**
     * @return the type string of the type in {@link #getDefaultTypes()}, else null
     */
    public String getTypeString(int type) {
        return lookupDefaultType(type);
    }

    /**
     * @return rows {Integer type, String typeString}; none here
     */
    public Object[][] getDefaultTypes() {
        return new Object[0][];
    }

    /**
     * @return the icon named by {@code <type string>.icon} in the type properties, else null
     */
    public Icon getIcon(Object value) {
        int type = getType(value);
        String typeString = getTypeString(type);
        if (typeString == null) {
            typeString = lookupDefaultType(type);
        }
        String path = typeString == null ? null : typeProperties.getProperty(typeString + ".icon");
        return path == null ? null : ImageLoader.loadIcon(path.trim(), true);
    }

    /**
     * @return the text of the node in the tree: its toString()
     */
    public String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * @return the tooltip of the node; none here
     */
    public String getTooltip(Object value) {
        return null;
    }

    /**
     * @return whether the node's name may be edited in the tree; false here
     */
    public boolean isEditable(Object node) {
        return false;
    }

    /**
     * @return the popup menu the tree shows on a right click on the paths; none here
     */
    public JPopupMenu getPopupMenu(TreePath[] paths) {
        return null;
    }

    /**
     * @return the action the tree runs on a double click or Enter on the paths; none here
     */
    public ActionListener getExecuteAction(TreePath[] paths) {
        return null;
    }

    /**
     * @return the action the tree runs when its selection changed; none here
     */
    public ActionListener getSelectionAction(TreeSelectionEvent event) {
        return null;
    }

    /**
     * A node was renamed in the tree (in-place editing); nothing happens here.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }

    /**
     * Tells the trees that the structure below the path changed (null: the whole tree).
     */
    public void fireTreeStructureChanged(TreePath path) {
        TreeModelEvent event = new TreeModelEvent(this, path);
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TreeModelListener.class) {
                ((TreeModelListener) list[i + 1]).treeStructureChanged(event);
            }
        }
    }

    /**
     * Tells the trees that the root (possibly a new object) and everything below it changed.
     */
    public void fireRootChanged() {
        Object root = getRoot();
        fireTreeStructureChanged(root == null ? null : new TreePath(root));
    }

    /**
     * Shows the current content of the model: the trees rebuild from the root
     * ({@code ch.e2e.swing.Tree} keeps the expanded nodes that still exist).
     */
    public void refresh() {
        fireRootChanged();
    }

    /**
     * Reads the model's content again and shows it; here the content is not cached, so it is shown again.
     */
    public void reload() {
        refresh();
    }

    private String lookupDefaultType(int type) {
        for (Object[] entry : getDefaultTypes()) {
            if (entry.length > 1 && entry[0] instanceof Number && ((Number) entry[0]).intValue() == type) {
                return (String) entry[1];
            }
        }
        return null;
    }
}
