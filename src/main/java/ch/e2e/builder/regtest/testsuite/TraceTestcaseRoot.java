package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.builder.trace.testcase.TestcaseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Root of the tree of the test cases recorded by the trace module in a project
 * (<code>&lt;project&gt;/trace/testcases/&lt;wsdl&gt;/&lt;service&gt;/&lt;port&gt;/&lt;operation&gt;/&lt;testcase&gt;</code>).
 * <p>
 * The selection state is shared by the whole tree and kept here: the selection mode (test cases or
 * test suites), the test names the target suite holds (test case mode), and the test paths the
 * target suite holds together with the node whose names were checked last (test suite mode).
 * The nodes below delegate their selection setters to this root.
 */
public class TraceTestcaseRoot implements TestImportTreeNode, TestcaseContainer {
    private File projectHome;
    private List<ImportTestcaseContainer> children = new ArrayList<ImportTestcaseContainer>();
    private boolean testSuiteSelectionMode;
    private Collection<String> existingNames = Collections.emptySet();
    private Collection<String> existingPaths = Collections.emptySet();
    private String srcPath = "";
    private TestImportTreeNode checkedNode;
    private String checkedPath;

    public TraceTestcaseRoot(File projectHome) {
        setProjectHome(projectHome);
    }

    public File getProjectHome() {
        return projectHome;
    }

    /**
     * Reads the recorded test cases of a project anew.
     *
     * @param projectHome the project folder
     */
    public void setProjectHome(File projectHome) {
        this.projectHome = projectHome;
        this.checkedNode = null;
        List<ImportTestcaseContainer> newChildren = new ArrayList<ImportTestcaseContainer>();
        if (projectHome != null) {
            for (File folder : TestcaseObject.listFolders(new File(projectHome, TestcaseObject.TESTCASES_FOLDER))) {
                newChildren.add(new ImportTestcaseContainer(this, folder, WSDL));
            }
        }
        this.children = newChildren;
    }

    public boolean isTestSuiteSelectionMode() {
        return testSuiteSelectionMode;
    }

    public void setTestSuitSelectionMode(boolean selectionMode) {
        this.testSuiteSelectionMode = selectionMode;
    }

    public void setExistingNames(Collection<String> existingNames) {
        this.existingNames = existingNames;
    }

    /**
     * Sets the test paths ("suite/.../test") the target suite holds; the names checked last are
     * checked against them.
     */
    public void setExistingPaths(Collection<String> existingPaths, String srcPath) {
        this.existingPaths = existingPaths;
        this.srcPath = srcPath == null ? "" : srcPath;
    }

    /**
     * The names below this root are checked as if all containers were imported into the target suite.
     */
    public void checkNames(String str) {
        check(this, str);
    }

    /**
     * Remembers the node whose names are checked: the test cases below it conflict when the path
     * they get on import, <code>str + node name + '/' + ... + test name</code>, is an existing path.
     */
    void check(TestImportTreeNode node, String str) {
        this.checkedNode = node;
        this.checkedPath = str == null ? "" : str;
    }

    /**
     * Whether a test case named <code>testName</code> at the place of <code>testcase</code> conflicts
     * with a test of the target suite.
     */
    boolean isNameConflict(TraceTestcase testcase, String testName) {
        boolean result = false;
        if (!testSuiteSelectionMode) {
            result = existingNames.contains(testName);
        } else if (checkedNode != null) {
            StringBuilder path = new StringBuilder(testName);
            TestcaseContainer node = testcase;
            while (node != checkedNode && node.getParent() != null) {
                node = node.getParent();
                if (node != this) {
                    path.insert(0, node.getName() + '/');
                }
            }
            result = node == checkedNode && existingPaths.contains(srcPath + checkedPath + path);
        }
        return result;
    }

    /**
     * @return true in test suite selection mode for the node whose names were checked last and the nodes below it
     */
    boolean isChecked(TestcaseContainer node) {
        while (testSuiteSelectionMode && node != null && node != checkedNode) {
            node = node.getParent();
        }
        return testSuiteSelectionMode && node != null;
    }

    /**
     * @param node a node of a tree of recorded test cases
     * @return the root of its tree, null if it has none
     */
    static TraceTestcaseRoot getRoot(TestcaseContainer node) {
        while (node != null && !(node instanceof TraceTestcaseRoot)) {
            node = node.getParent();
        }
        return (TraceTestcaseRoot) node;
    }

    /**
     * Collects the paths from this root to the selectable nodes at or below <code>node</code>.
     */
    static void collectSelectablePaths(TestImportTreeNode node, Collection<TreePath> paths) {
        if (node.isSelectable()) {
            paths.add(createTreePath((TestcaseContainer) node));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectSelectablePaths((TestImportTreeNode) node.getChild(i), paths);
        }
    }

    private static TreePath createTreePath(TestcaseContainer node) {
        List<Object> path = new ArrayList<Object>();
        for (TestcaseContainer element = node; element != null; element = element.getParent()) {
            path.add(0, element);
        }
        return new TreePath(path.toArray());
    }

    public Collection<TreePath> getSelectablePaths() {
        Collection<TreePath> result = new ArrayList<TreePath>();
        collectSelectablePaths(this, result);
        return result;
    }

    public Collection<TraceTestcase> findNameConflicts() {
        Collection<TraceTestcase> result = new ArrayList<TraceTestcase>();
        for (ImportTestcaseContainer child : children) {
            result.addAll(child.findNameConflicts());
        }
        return result;
    }

    public boolean hasNameConflict() {
        return isChecked(this) && !findNameConflicts().isEmpty();
    }

    /**
     * The root itself is never imported.
     */
    public boolean isSelectable() {
        return false;
    }

    public int getType() {
        return hasNameConflict() ? ROOT + NAME_CONFLICT : ROOT + 1;
    }

    public TestcaseContainer getParent() {
        return null;
    }

    public String getName() {
        return projectHome == null ? "" : projectHome.getName();
    }

    @Override
    public List<ImportTestcaseContainer> getChildList() {
        return children;
    }

    public String toString() {
        return getName();
    }
}
