package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.builder.trace.testcase.TestcaseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A wsdl, service, port or operation of the recorded test cases, shown in the import dialogs.
 * In test suite selection mode it is selectable when it holds run test cases; it is then imported
 * as a test suite named like it, with a sub-suite for each sub-container holding run test cases.
 */
public class ImportTestcaseContainer extends TraceTestcaseNode {
    private final int baseType;
    private final List<TestcaseObject> children = new ArrayList<TestcaseObject>();

    /**
     * Reads the folder and the folders below it.
     *
     * @param parent the node above
     * @param home the folder
     * @param baseType WSDL, SERVICE, PORT or OPERATION of TestcaseContainer
     */
    public ImportTestcaseContainer(TestcaseContainer parent, File home, int baseType) {
        super(parent, home);
        this.baseType = baseType;
        for (File folder : listFolders(home)) {
            if (baseType == OPERATION) {
                children.add(new TraceTestcase(this, folder));
            } else {
                children.add(new ImportTestcaseContainer(this, folder, baseType == WSDL ? SERVICE : baseType == SERVICE ? PORT : OPERATION));
            }
        }
    }

    /**
     * @return the sub-containers and test cases (modifiable: removing one leaves it out of an import)
     */
    public List<TestcaseObject> getChildCollection() {
        return children;
    }

    /**
     * @return true if a test case at or below this container has been run
     */
    public boolean hasExecutedTestcases() {
        for (TestcaseObject child : children) {
            if (child instanceof TraceTestcase ? ((TraceTestcase) child).isRun()
                                               : ((ImportTestcaseContainer) child).hasExecutedTestcases()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path of this container below the recorded test cases, e.g. "wsdl/service/port/operation"
     * for an operation: the folder of its test cases under regressiontest/source and reference.
     */
    public String getFullQualifiedName() {
        return getParent() instanceof ImportTestcaseContainer
               ? ((ImportTestcaseContainer) getParent()).getFullQualifiedName() + '/' + getName()
               : getName();
    }

    /**
     * @return the request template of an operation
     */
    public File getTemplateFile() {
        return getFile(TEMPLATE);
    }

    public Collection<TraceTestcase> findNameConflicts() {
        Collection<TraceTestcase> result = new ArrayList<TraceTestcase>();
        for (TestcaseObject child : children) {
            result.addAll(((TestImportTreeNode) child).findNameConflicts());
        }
        return result;
    }

    /**
     * In test suite selection mode, for the container checked last and those below it:
     * whether test cases below conflict with the target suite.
     */
    public boolean hasNameConflict() {
        TraceTestcaseRoot root = TraceTestcaseRoot.getRoot(this);
        return root != null && root.isChecked(this) && !findNameConflicts().isEmpty();
    }

    public boolean isSelectable() {
        TraceTestcaseRoot root = TraceTestcaseRoot.getRoot(this);
        return root != null && root.isTestSuiteSelectionMode() && hasExecutedTestcases();
    }

    /**
     * The base type when selectable, +150 with name conflicts, else the not selectable type
     * (+500 for services and ports, +1 for the others).
     */
    public int getType() {
        int result;
        if (hasNameConflict()) {
            result = baseType + NAME_CONFLICT;
        } else if (isSelectable()) {
            result = baseType;
        } else {
            result = baseType + (baseType == SERVICE || baseType == PORT ? 500 : 1);
        }
        return result;
    }

    @Override
    public List<TestcaseObject> getChildList() {
        return children;
    }
}
