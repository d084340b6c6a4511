/*
 * Tree model for choosing which traced test cases to import, shown under a fixed
 * TraceTestcaseRoot. getTypeString turns node type codes into resource keys. isEditable treats
 * only selectable import nodes as editable, and getTooltip explains name conflicts with texts
 * translated once in the constructor. Value edits are ignored, and the public
 * fireTreeStructureChanged lets code that changes nodes refresh attached views from a chosen path.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcaseRoot;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.resource.Properties;
import ch.e2e.swing.model.AbstractTreeModel;

import javax.swing.tree.TreePath;

public class SelectionTreeModel extends AbstractTreeModel {
    /**
     * Final, so the model always shows the root it was built with.
     */
    private final TraceTestcaseRoot root;

    /**
     * Both conflict texts are resolved once at construction, so later lookups by getTooltip cost
     * nothing.
     */
    private String testSuiteNameConflict;
    private String testCaseNameConflict;
    public SelectionTreeModel(TraceTestcaseRoot root, E2EBuilderModule module) {
        super(new Properties("ch.e2e.builder.regtest.properties.importSelectionTree"));
        this.root = root;
        testSuiteNameConflict = module.getTranslation("test.import.selection.test.suite.name.conflict",
                                                      "test.import.selection.test.suite.name.conflict");
        testCaseNameConflict = module.getTranslation("test.import.selection.test.case.name.conflict",
                                                     "test.import.selection.test.case.name.conflict");
    }

    /**
     * Works like the first constructor, except that the caller supplies the properties passed to
     * AbstractTreeModel instead of the importSelectionTree bundle.
     */
    public SelectionTreeModel(TraceTestcaseRoot root, Properties properties,
                                 E2EBuilderModule module) {
        super(properties);
        this.root = root;
        testSuiteNameConflict = module.getTranslation("test.import.selection.test.suite.name.conflict",
                                                      "test.import.selection.test.suite.name.conflict");
        testCaseNameConflict = module.getTranslation("test.import.selection.test.case.name.conflict",
                                                     "test.import.selection.test.case.name.conflict");
    }

    /**
     * Liefert die Wurzel des Baumes.
     * @return Object : Wurzel des Baumes.
     */
    public Object getRoot() {
        return root;
    }

    /**
     * Aenderungen an Werten werden nicht uebernommen.
     * @param path TreePath
     * @param newValue Object : neuer Wert.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public String getTypeString(int type) {
        String result;
        // Each code maps to one key. For example, type 1006 yields
        // treenode.testcase.selectable.ok, and any code not listed here falls to treenode.unknown.
        switch (type) {
            case 1001:
                result = "treenode.testcase.not.selectable";
                break;
            case TestcaseContainer.ROOT:
                result = "treenode.testcase.root.selectable";
                break;
            case 5001:
                result = "treenode.testcase.root.not.selectable";
                break;
            case 5150:
                result = "treenode.testcase.root.name.conflict";
                break;
            case 1007:
                result = "treenode.testcase.selectable.unknown";
                break;
            case 1006:
                result = "treenode.testcase.selectable.ok";
                break;
            case 1008:
                result = "treenode.testcase.selectable.error";
                break;
            case 3503:
                result = "treenode.service.not.selectable";
                break;
            case TestcaseContainer.SERVICE:
                result = "treenode.service.selectable";
                break;
            case 3153:
                result = "treenode.service.name.conflict";
                break;
            case 3504:
                result = "treenode.port.not.selectable";
                break;
            case TestcaseContainer.PORT:
                result = "treenode.port.selectable";
                break;
            case 3154:
                result = "treenode.port.name.conflict";
                break;
            case 4001:
                result = "treenode.operation.not.selectable";
                break;
            case TestcaseContainer.OPERATION:
                result = "treenode.operation.selectable";
                break;
            case 4150:
                result = "treenode.operation.name.conflict";
                break;
            case 2001:
                result = "treenode.wsdl.not.selectable";
                break;
            case TestcaseContainer.WSDL:
                result = "treenode.wsdl.selectable";
                break;
            case 2150:
                result = "treenode.wsdl.name.conflict";
                break;
            default:
                result = "treenode.unknown";
                break;
        }
        return result;
    }

    public boolean isEditable(Object node) {
        // An import node is editable only while it is selectable. Any other object follows the
        // superclass rule.
        return node instanceof TestImportTreeNode  ?
               ( (TestImportTreeNode) node).isSelectable() : super.isEditable(node);
    }

    public String getTooltip(Object value) {
        String result = null;
        // The test-case check runs first, so a conflicting TraceTestcase gets the test-case text.
        // Any other conflicting TestImportTreeNode gets the test-suite text, and a node without a
        // conflict gets null, which means no tooltip text.
        if (value instanceof TraceTestcase &&
		    ((TraceTestcase) value).hasNameConflict()) {
            result = testCaseNameConflict;
        } else if (value instanceof TestImportTreeNode &&
                   ( (TestImportTreeNode) value).hasNameConflict()) {
            result = testSuiteNameConflict;
        }
        return result;
    }

    /**
     * Declared public here so code holding this model can report structure changes below a given
     * path after it changes selection or conflict state.
     */
    public void fireTreeStructureChanged(TreePath treePath) {
        super.fireTreeStructureChanged(treePath);
    }
}
