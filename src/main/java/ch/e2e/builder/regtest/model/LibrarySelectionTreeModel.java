/*
 * Tree model rooted at a LibrariesRoot in which only the root node can expand, and every other
 * node is reported as a leaf whatever it contains.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;

public class LibrarySelectionTreeModel
    extends TestSuiteTreeModel {

    private LibrariesRoot root;

    /**
     * Konstruktor.
     * 
     * @param root LibrariesRoot
     * @param module E2EBuilderModule
     */
    public LibrarySelectionTreeModel(LibrariesRoot root, E2EBuilderModule module) {
        super(module);
        this.root = root;
    }

    /**
     * Liefert die Root-Node des Models.
     *
     * @return Object
     */
    public Object getRoot() {
        return root;
    }

    public void setRoot(LibrariesRoot root) {
        this.root = root;
        // Reloading makes views drop nodes cached from the previous root.
        reload();
    }

    public boolean isLeaf(Object node) {
        // The comparison uses equals, so a node equal to the root is also treated as expandable.
        return !node.equals(root);
    }

}
