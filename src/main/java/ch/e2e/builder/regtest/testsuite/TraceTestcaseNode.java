package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.builder.trace.testcase.TestcaseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * A node below the root of the recorded test cases, shown in the import dialogs: a wsdl, service,
 * port or operation ({@link ImportTestcaseContainer}) or a test case ({@link TraceTestcase}).
 * The selection state is kept by the root of its tree ({@link TraceTestcaseRoot}).
 */
public abstract class TraceTestcaseNode extends TestcaseObject implements TestImportTreeNode {

    protected TraceTestcaseNode(TestcaseContainer parent, File home) {
        super(parent, home);
    }

    public void setTestSuitSelectionMode(boolean selectionMode) {
        TraceTestcaseRoot.getRoot(this).setTestSuitSelectionMode(selectionMode);
    }

    public void setExistingNames(Collection<String> existingNames) {
        TraceTestcaseRoot.getRoot(this).setExistingNames(existingNames);
    }

    public void setExistingPaths(Collection<String> existingPaths, String srcPath) {
        TraceTestcaseRoot.getRoot(this).setExistingPaths(existingPaths, srcPath);
    }

    /**
     * Checks the names of the test cases at or below this node against the existing paths, this
     * node imported as <code>str + getName()</code>.
     */
    public void checkNames(String str) {
        TraceTestcaseRoot.getRoot(this).check(this, str);
    }

    public Collection<TreePath> getSelectablePaths() {
        Collection<TreePath> result = new ArrayList<TreePath>();
        TraceTestcaseRoot.collectSelectablePaths(this, result);
        return result;
    }
}
