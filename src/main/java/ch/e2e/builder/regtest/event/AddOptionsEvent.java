/*
 * Carries the test-suite options that were added, together with the source that raised the event,
 * so listeners can read both from the event.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;

import java.util.EventObject;

/** Event that informs on added options. */
public class AddOptionsEvent extends EventObject {

    /** The added options. */
    private TestSuiteOptions testsuiteOptions;

    public AddOptionsEvent(Object source, TestSuiteOptions testsuiteOptions) {
        super(source);
        this.testsuiteOptions = testsuiteOptions;
    }

    public TestSuiteOptions getTestsuiteOptions() {
        return testsuiteOptions;
    }
}
