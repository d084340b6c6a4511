/* Stand-in for the maker's test library (ch.e2e.test): fired by the run's listener, source = the test. */
package ch.e2e.test;

import java.util.EventObject;

import junit.framework.Test;

public class TestFailureEvent extends EventObject {
    private final Test test;

    public TestFailureEvent(Object source, Test test, Throwable throwable) {
        super(source);
        this.test = test;
    }

    public Test getTest() {
        return test;
    }
}
