/* Stand-in for the maker's library ch.e2e (ch.e2e.swing.renderer): in-place editor of node names in a Tree. */
package ch.e2e.swing.renderer;

import ch.e2e.swing.Tree;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * Edits the name of a node in place in a text field, with the node's icon in front. When editing stops the
 * tree hands the new name to {@code model.valueForPathChanged(path, newName)}. The text field editor
 * ({@link #defaultEditor}) accepts single clicks only: a slow second click on the selected node may start
 * editing (subclasses decide in {@code isCellEditable}), a double click is left to the tree (expand, execute).
 */
public class CellEditor extends DefaultTreeCellEditor {

    /** The text field editor that edits the name. */
    protected DefaultCellEditor defaultEditor;

    private final RendererPreferences preferences;

    public CellEditor(Tree tree, RendererPreferences preferences) {
        this(tree, preferences, new DefaultCellEditor(new JTextField()) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(EventObject event) {
                return !(event instanceof MouseEvent) || ((MouseEvent) event).getClickCount() == 1;
            }
        });
    }

    private CellEditor(Tree tree, RendererPreferences preferences, DefaultCellEditor editor) {
        super(tree, new CellRenderer(preferences), editor);
        this.preferences = preferences;
        this.defaultEditor = editor;
    }

    @Override
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
            int row) {
        super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        Icon icon = preferences == null ? null : preferences.getTreeModel().getIcon(value);
        if (icon != null) {
            editingIcon = icon;
            offset = renderer.getIconTextGap() + icon.getIconWidth();
        }
    }
}
