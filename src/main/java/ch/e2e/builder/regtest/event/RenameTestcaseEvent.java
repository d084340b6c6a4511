package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.Testcase;

import java.util.EventObject;

/** Event that is produced if a testcase should be renamed. */
public class RenameTestcaseEvent extends EventObject {

    /** The testcase. */
    private Testcase testcase;

    public RenameTestcaseEvent(Object source, Testcase testcase) {
        super(source);
        this.testcase = testcase;
    }

    public Testcase getTestcase() {
        return testcase;
    }
}
