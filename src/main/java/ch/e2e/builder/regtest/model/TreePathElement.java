package ch.e2e.builder.regtest.model;

import ch.e2e.swing.TreeObject;

/**
 * A node of the test suite tree that knows its parent node, so that tree paths can be built
 * from the node upwards.
 */
public interface TreePathElement extends TreeObject {

	/**
	 * @return the parent node in the tree, null for a top node
	 */
	Object getTreeParent();

	/**
	 * @param element a tree node
	 * @return true if this node lies on the parent chain of the element
	 */
	default boolean isDescendant(TreePathElement element) {
		Object parent = element == null ? null : element.getTreeParent();
		while (parent instanceof TreePathElement) {
			if (equals(parent))
				return true;
			parent = ((TreePathElement) parent).getTreeParent();
		}
		return false;
	}
}
