/* Stand-in for the maker's test library (ch.e2e.test.junit): stands for test cases that could not be loaded. */
package ch.e2e.test.junit;

import junit.framework.Test;
import junit.framework.TestResult;

/** Reported with the load error; run, it reports that error again. */
public class TestcaseLoadErrorTest implements Test {
    private final String name;

    public TestcaseLoadErrorTest(String name) {
        this.name = name;
    }

    public int countTestCases() {
        return 1;
    }

    public void run(TestResult result) {
        result.startTest(this);
        result.addError(this, new IllegalStateException(name));
        result.endTest(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
