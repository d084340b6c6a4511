/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): a node that knows its children, shown by AbstractTreeModel. */
package ch.e2e.swing;

import java.util.Collections;
import java.util.List;

/**
 * Tree node that knows its children; {@code AbstractTreeModel} shows it without further code.
 * By default the children are those of {@link #getChildList()}: none, a leaf.
 */
public interface TreeObject {

    /**
     * @return the children in tree order; none here
     */
    default List<?> getChildList() {
        return Collections.emptyList();
    }

    default Object getChild(int index) {
        return getChildList().get(index);
    }

    default int getChildCount() {
        return getChildList().size();
    }

    default int getIndexOfChild(Object child) {
        return getChildList().indexOf(child);
    }

    default boolean isLeaf() {
        return getChildList().isEmpty();
    }

    /**
     * @return the node type; the tree model maps it to the type string of its icon
     */
    int getType();
}
