/* Stand-in for the maker's test library (ch.e2e.test.junit): the unit of one run, a list of suites and test cases. */
package ch.e2e.test.junit;

import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.Testable;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestResult;

/**
 * The tests of one run. {@link #cancel()} stops the run after the current test. The listeners of
 * the run report the tests run, with errors and with failures; nothing here reads them back, so
 * they are not kept.
 */
public class TestUnit implements Test {
    private final List<Testable> testables = new ArrayList<>();
    private TestResult result;
    private volatile boolean canceled;

    public void addTestSuite(E2ETestSuite testSuite) {
        testables.add(testSuite);
    }

    public void addTest(Testable test) {
        testables.add(test);
    }

    /** Stops the run after the test that is running. */
    public synchronized void cancel() {
        canceled = true;
        if (result != null)
            result.stop();
    }

    public void addRunTest(Test test) {
    }

    public void addError(Test test) {
    }

    public void addFailure(Test test) {
    }

    public int countTestCases() {
        int count = 0;
        for (Testable test : testables)
            count += test.countTestCases();
        return count;
    }

    public void run(TestResult result) {
        synchronized (this) {
            this.result = result;
            if (canceled)
                result.stop();
        }
        for (Testable test : testables) {
            if (result.shouldStop())
                break;
            test.run(result);
        }
    }
}
