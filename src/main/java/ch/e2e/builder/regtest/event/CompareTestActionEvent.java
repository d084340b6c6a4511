package ch.e2e.builder.regtest.event;

import ch.e2e.test.ResultCompare;

import java.util.EventObject;

/**
 * This event is produced if a test should be added for a comparison.
 */
public class CompareTestActionEvent extends EventObject {

	private ResultCompare compare;

    public CompareTestActionEvent(Object source, ResultCompare compare) {
        super(source);
        this.compare = compare;
    }

    public ResultCompare getCompare() {
        return compare;
    }
}
