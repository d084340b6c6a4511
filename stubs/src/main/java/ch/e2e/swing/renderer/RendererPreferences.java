/* Stand-in for the maker's library ch.e2e (ch.e2e.swing.renderer): what renderers and editors of a Tree show. */
package ch.e2e.swing.renderer;

import ch.e2e.swing.model.AbstractTreeModel;

/**
 * Settings of the renderer and editor of a {@code ch.e2e.swing.Tree}: the tree model that gives text and icon of each node.
 */
public class RendererPreferences {

    private final AbstractTreeModel treeModel;

    public RendererPreferences(AbstractTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public AbstractTreeModel getTreeModel() {
        return treeModel;
    }
}
