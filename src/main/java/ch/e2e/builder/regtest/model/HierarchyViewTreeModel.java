/*
 * Presents a flat selection of tests as a Swing tree model, with a TestSelection as the root. It
 * descends into TreeTestSuite nodes through their test case lists and leaves every other node to
 * the superclass. setTests refills that root from a list, drops elements that lie in the library
 * tree, and then signals a structure change from the root. The popup for the root node reuses the
 * inherited run menu, pointed at the whole selection.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.Testable;

import java.io.File;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class HierarchyViewTreeModel
    extends TestSuiteTreeModel {

    /**
     * Created once in the constructor and refilled in place by setTests, so the root object keeps
     * its identity across updates.
     */
    private TestSelection root;

    /**
     * Konstruktor.
     * 
     * @param module E2EBuilderModule
     */
    public HierarchyViewTreeModel(E2EBuilderModule module) {
        super(module);
        try {
			root = new TestSelection();
		} catch (Exception ignore) {}
    }

    public void setRoot(File root) {
    }

    public void setRoot(Testable test) {
    }

    public Object getRoot() {
        return root;
    }

    public void setTests(List<Testable> tests) {
    	root.clear();
    	for (Testable test : tests) {
    		// Elements that are not TreePathElements are always kept, while TreePathElements are
    		// kept only when they lie outside the library tree.
    		if (!(test instanceof TreePathElement) || !LibrariesRoot.isInLibraryTree((TreePathElement) test)) {
    			root.add(test);
    		}
		}
        // The event starts at the root, so listeners rebuild the whole tree rather than one
        // branch.
        fireTreeStructureChanged(new TreePath(root));
    }

    public boolean isLeaf(Object node) {
        boolean result = true;
        if (node instanceof TreeTestSuite) {
            // A suite with an empty test case list is a leaf; getChild and getChildCount read the
            // same list, so the three answers agree.
            result = ( (TreeTestSuite) node).getTestcases().size() == 0;
        } else {
            result = super.isLeaf(node);
        }
        return result;
    }

    /**
     * Liefert die weitere Node für die referenzierte Node.
     *
     * @param parent Object
     * @param index int index
     * @return Object
     */
    public Object getChild(Object parent, int index) {
        Object result = null;
        if (parent instanceof TreeTestSuite) {
            result = ( (TreeTestSuite) parent).getTestcases().get(index);
        } else {
            result = super.getChild(parent, index);
        }
        return result;
    }

    /**
     * Liefert die Anzahl Testfälle einer Testsuite.
     *
     * @param parent Object
     * @return int
     */

    public int getChildCount(Object parent) {
        int result = 0;
        if (parent instanceof TreeTestSuite) {
            result = ( (TreeTestSuite) parent).getTestcases().size();
        } else {
            result = super.getChildCount(parent);
        }
        return result;
    }
    
    public JPopupMenu getPopupMenu(TreePath[] paths) {
        JPopupMenu result = null;
        // A menu is returned only when exactly one path is selected and it ends at the root; in
        // every other case the result is null.
        if (paths != null && paths.length == 1 &&
            paths[0].getLastPathComponent().equals(root)) {
            // Through setTests the run menu now holds this same selection object and shows the
            // suite icon.
            getRunMenu().setTests(root);
            result = getRunMenu();
        }
    return result;
    }
}
