package ch.e2e.builder.regtest.event;

import ch.e2e.test.Testable;

import java.util.EventObject;

public class TestSuiteTreeChangedEvent extends EventObject {

    /** Elements in testable, which have changed. */
    private Testable testable;

    /**
     * @param source the source of this event
     * @param testable the changed testable
     */
    public TestSuiteTreeChangedEvent(Object source, Testable testable) {
        super(source);
        this.testable = testable;
    }

    public Testable getTestable() {
        return testable;
    }
}
