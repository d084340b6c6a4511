/* Stand-in for the maker's library ch.e2e (ch.e2e.swing.renderer): tree cell renderer showing the model's text and icon. */
package ch.e2e.swing.renderer;

import ch.e2e.swing.model.AbstractTreeModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer: text {@code model.toString(value)}, icon {@code model.getIcon(value)} (the default
 * icon where the model has none).
 */
public class CellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    private final RendererPreferences preferences;

    public CellRenderer(RendererPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // back to the tree's font: subclasses change it for single nodes
        setFont(tree.getFont());
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        AbstractTreeModel model = preferences.getTreeModel();
        setText(model.toString(value));
        Icon icon = model.getIcon(value);
        if (icon != null) {
            if (tree.isEnabled()) {
                setIcon(icon);
            } else {
                setDisabledIcon(UIManager.getLookAndFeel().getDisabledIcon(tree, icon));
            }
        }
        return this;
    }
}
