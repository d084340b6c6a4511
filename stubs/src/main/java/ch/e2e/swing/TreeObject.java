/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): a node that knows its children, shown by AbstractTreeModel. */
package ch.e2e.swing;

/**
 * Tree node that knows its children; {@code AbstractTreeModel} shows it without further code.
 */
public interface TreeObject {

    Object getChild(int index);

    int getChildCount();

    int getIndexOfChild(Object child);

    boolean isLeaf();

    /**
     * @return the node type; the tree model maps it to the type string of its icon
     */
    int getType();
}
