/* Stand-in for the maker's test library (ch.e2e.test): a test case, one test action and the compares of its result. */
package ch.e2e.test;

import ch.e2e.swing.TreeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.TestResult;

/**
 * A test case: its {@link E2ETest} (the action) whose {@link E2ETestResult} holds the compares.
 * Its name is the test's name. A leaf of the suite tree.
 */
public abstract class E2ETestcase implements Testable, TreeObject {
    private E2ETest test;
    private E2ETestSuite parent;
    private boolean run;

    protected E2ETestcase() {
    }

    /** Does not add itself to the parent (the suite does that when it inserts the test case). */
    protected E2ETestcase(String name, E2ETest test, E2ETestSuite parent) {
        setTest(test);
        if (name != null && test != null)
            test.getNameOption().setValueWithoutNotification(name);
        setParent(parent);
    }

    public String getName() {
        return test == null ? null : test.getName();
    }

    public E2ETest getTest() {
        return test;
    }

    /** Sets the test; its owner becomes this test case. */
    public void setTest(E2ETest test) {
        this.test = test;
        if (test != null)
            test.setOwner(this);
    }

    public E2ETestResult getResult() {
        return test == null ? null : test.getResult();
    }

    public List<ErrorElement> getErrors() {
        return test == null ? Collections.<ErrorElement>emptyList() : test.getErrors();
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public E2ETestSuite getParent() {
        return parent;
    }

    public void setParent(E2ETestSuite parent) {
        this.parent = parent;
    }

    public boolean canWrite() {
        return parent == null || parent.canWrite();
    }

    public boolean isInLibrary() {
        return parent != null && (parent.isLibrary() || parent.isInLibrary());
    }

    public int countTestCases() {
        return 1;
    }

    /**
     * Runs the test case: the options set on the suites above are merged into the test and its
     * compares, ${...} resolved, the action run, then every compare. Differences are failures,
     * exceptions errors; both are kept as ErrorElements of the test.
     */
    public void run(TestResult result) {
        result.startTest(test);
        test.clear();
        try {
            mergeInheritedOptions();
            Utilities.replaceProperties(this);
            test.runTest();
            List<ErrorElement> differences = new ArrayList<>();
            for (ResultCompare compare : test.getResult().getResultCompares())
                differences.addAll(compare.compare());
            for (ErrorElement difference : differences)
                test.addError(difference);
            if (!differences.isEmpty())
                result.addFailure(test, new AssertionFailedError(failureMessage(differences)));
        } catch (Throwable t) {
            test.addError(new ErrorElement(test, t, null));
            result.addError(test, t);
        }
        test.getResult().clearReferenceAndTestData();
        setRun(true);
        result.endTest(test);
    }

    private void mergeInheritedOptions() {
        if (parent == null)
            return;
        if (test.getType() != null)
            Utilities.mergeOptions(parent.getInheritedOptions(test.getType(), true), test);
        for (ResultCompare compare : test.getResult().getResultCompares())
            if (compare.getType() != null)
                Utilities.mergeOptions(parent.getInheritedOptions(compare.getType(), true), compare);
    }

    private String failureMessage(List<ErrorElement> differences) {
        return differences.size() == 1 ? differences.get(0).getMessage()
                : getName() + ": " + differences.size() + " compares found differences";
    }

    public int getType() {
        return 10;
    }

    @Override
    public String toString() {
        return getName();
    }
}
