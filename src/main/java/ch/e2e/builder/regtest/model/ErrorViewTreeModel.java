/*
 * Presents a flat list of test cases as a Swing tree for browsing failed runs: the root is the
 * list itself, its children are the test cases, and each test case's children are its recorded
 * errors. Calls for any other node go to AbstractTreeModel. getType gives each node an integer
 * code, and getDefaultTypes pairs those codes with resource keys. clear and addTestcase change the
 * list and then report a structure change from the root, so views reload everything.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.resource.Properties;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.TestLogfile;
import ch.e2e.test.XMLDiffErrorDetail;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

import junit.framework.AssertionFailedError;

public class ErrorViewTreeModel
    extends AbstractTreeModel {
    /**
     * The list itself is the root node. It is recognised with equals, which for ArrayList compares
     * elements, so any List with the same elements counts as the root.
     */
    private ArrayList<Testcase> root = new ArrayList<Testcase> ();

    public ErrorViewTreeModel() {
        super(new Properties("ch.e2e.builder.regtest.properties.tree"));
    }

    public Object getRoot() {
        return root;
    }

    public void clear() {
        root.clear();
        fireTreeStructureChanged(new TreePath(root));
    }

    public void addTestcase(Testcase testcase) {
        root.add(testcase);
        // The case is appended at the end without a duplicate check, so adding the same case twice
        // lists it twice.
        fireTreeStructureChanged(new TreePath(root));
    }
    /**
     * @todo Diese Methode ist als abstrakte Methode im Interface TreeModel deklar
     *   iert
     * @param path TreePath
     * @param newValue Object
     *
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public String getTypeString(int type) {
        return null;
    }

    public boolean isLeaf(Object node) {
        // By default every node except the root list is a leaf. A test case is then judged again
        // and is a leaf only when it has no errors, while even an empty root list is not a leaf.
        boolean result = !node.equals(root);
        if (node instanceof Testcase) {
            result = ( (Testcase)node).getErrors().size() == 0;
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
        // A test case supplies its errors as children, and index must lie within getErrors(). This
        // must stay consistent with getChildCount.
        if (parent instanceof Testcase) {
            result = ( (Testcase)parent).getErrors().get(index);
        }
        else if (parent.equals(root)) {
            result = root.get(index);
        }
        else {
            result = super.getChild(parent, index);
        }
        return result;
    }

    /**
     * Liefert die Anzahl Errors eines TestCases oder die Anzahl Testfälle.
     *
     * @param parent Object
     * @return int
     */

    public int getChildCount(Object parent) {
        int result = 0;
        if (parent instanceof Testcase) {
            result = ( (Testcase) parent).getErrors().size();
        }
        else if (parent.equals(root)) {
            result = root.size();
        }
        else {
            result = super.getChildCount(parent);
        }
        return result;
    }

    /**
     * For test cases with base type T from Testcase.getType(), a case with at least one error gets
     * T+2, one that ran without errors gets T+1, and one not yet run keeps T.
     */
    public int getType(Object value) {
        int result = 0;
        if (value instanceof TestLogfile) {
            result = 20;
        }
        else if (value instanceof ErrorElement) {
            // An error whose class name is AssertionFailedError gets -10, which getDefaultTypes
            // maps to regtest.failure. Any other class gets -11, which maps to regtest.error.
            result = ( ( (ErrorElement) value).getClassname().
                      equals(AssertionFailedError.class.getName()) ?
                      -10 : -11);
        }
        else if (value instanceof OptionContainer) {
            result = 600;
        }
        else if (value instanceof Testcase) {
            // +2 bei Fehlern, +1 wenn ohne Fehler gelaufen
            result = ( (Testcase) value).getType() + (
                ( ( (Testcase) value).getErrors().size() > 0) ?
                2 : ( ( (Testcase) value).isRun() ?
                1 : 0)
                );
        } else {
			result = super.getType(value);
		}
        return result;
    }

    /**
     * Each row pairs a type code with a resource key. The literals here (20, -10, -11, 600) must
     * stay in step with those returned by getType, or a node has no matching key.
     */
    public Object[][] getDefaultTypes() {
        return new Object[][] {
            {new Integer(TestSuiteRoot.ROOT),
            "regtest.root"},
            {new Integer(TreeTestSuite.TESTSUITE),
            "regtest.testsuite"},
            {new Integer(TreeTestSuite.TESTSUITE_IN_LIBRARY),
            "regtest.testsuite.in.library"},
            {new Integer(TreeTestSuite.LIBRARY),
            "regtest.library"},
            {new Integer(Testcase.TESTCASE),
            "regtest.testcase"},
            {new Integer(11),
            "regtest.testcase.no.errors"},
            {new Integer(12),
            "regtest.testcase.errors"},
            {new Integer(Testcase.TESTCASE_IN_LIBRARY),
            "regtest.testcase.in.library"},
            {new Integer(14),
            "regtest.testcase.in.library.no.errors"},
            {new Integer(15),
            "regtest.testcase.in.library.errors"},
            {new Integer(20),
            "regtest.logfile"},
            {new Integer(-10),
            "regtest.failure"},
            {new Integer(-11),
            "regtest.error"},
            {new Integer(TestSuiteOptions.OPTIONS),
            "regtest.testsuite.options"},
            {new Integer(600),
            "regtest.option.container"},
            {new Integer(ErrorDetail.TYPE_ERROR_DETAIL),
            "error.detail"},
            {new Integer(XMLDiffErrorDetail.TYPE_XML_DIFF_ERROR_DETAIL),
            "error.xml.diff.detail"}
        };
    }

}
