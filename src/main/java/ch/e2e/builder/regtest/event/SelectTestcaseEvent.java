/*
 * Names the testcase that was selected, together with the source that raised the event; the
 * testcase is kept exactly as passed in.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.Testcase;

import java.util.EventObject;

public class SelectTestcaseEvent extends EventObject {

    /** the testcase. */
    private Testcase testcase;

    public SelectTestcaseEvent(Object source, Testcase testcase) {
        super(source);
        this.testcase = testcase;
    }

    public Testcase getTestcase() {
        return testcase;
    }
}
