package ch.e2e.builder.regtest.event;

import ch.e2e.test.E2ETestcase;

import java.util.EventObject;

/**
 * This event is produced if the data changes for a testcases has been accepted (as a testfile).
 */
public class DataChangesAcceptedEvent extends EventObject {

	/** the testcase. */
	private E2ETestcase testcase;

    public DataChangesAcceptedEvent(Object source, E2ETestcase testcase) {
        super(source);
        this.testcase = testcase;
    }

    public E2ETestcase getTestcase() {
		return testcase;
	}
}
