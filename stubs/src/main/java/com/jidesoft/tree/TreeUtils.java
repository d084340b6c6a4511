/* Stand-in for the commercial JIDE class com.jidesoft.tree.TreeUtils (not in jide-oss): tree helpers. */
package com.jidesoft.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree helpers.
 */
public final class TreeUtils {

    private TreeUtils() {
    }

    /**
     * Expands all nodes of the tree.
     *
     * @param tree the tree
     */
    public static void expandAll(JTree tree) {
        TreeModel model = tree.getModel();
        Object root = model == null ? null : model.getRoot();
        if (root != null) {
            expandAll(tree, new TreePath(root));
        }
    }

    /**
     * Expands the node of the path and all nodes below it.
     *
     * @param tree the tree
     * @param path the path of the node
     */
    public static void expandAll(JTree tree, TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        if (model.isLeaf(node)) {
            return;
        }
        tree.expandPath(path);
        for (int i = 0, count = model.getChildCount(node); i < count; i++) {
            expandAll(tree, path.pathByAddingChild(model.getChild(node, i)));
        }
    }
}
