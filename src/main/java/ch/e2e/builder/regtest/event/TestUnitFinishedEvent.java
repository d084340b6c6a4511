package ch.e2e.builder.regtest.event;

import ch.e2e.test.junit.TestUnit;

import java.util.EventObject;

import junit.framework.TestResult;

/** Event after a test unit has finished. */
public class TestUnitFinishedEvent extends EventObject {

    /** The test unit that has finished. */
    private TestUnit testUnit;

    /** The overall {@link TestResult}s for all testcases. */
    private TestResult testResult;

    public TestUnitFinishedEvent(Object source, TestUnit testUnit,
            TestResult testResult) {
        super(source);

        this.testUnit = testUnit;
        this.testResult = testResult;
    }

    public TestUnit getTestUnit() {
        return testUnit;
    }

    public TestResult getTestResult() {
        return testResult;
    }
}
