/*
 * Names the testcase to delete, together with the source that raised the event; the testcase is
 * kept exactly as passed in.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.Testcase;

import java.util.EventObject;

public class DeleteTestcaseEvent extends EventObject {

    /** the testcase. */
    private Testcase testcase;

    public DeleteTestcaseEvent(Object source, Testcase testcase) {
        super(source);
        this.testcase = testcase;
    }

    public Testcase getTestcase() {
        return testcase;
    }
}
