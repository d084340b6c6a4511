package ch.e2e.builder.regtest.event;

import ch.e2e.test.TestLogfile;

import java.util.EventObject;

/**
 * This event is produced if a simulation log should be visualized.
 */
public class UpdateLogViewEvent extends EventObject {

	/** Logfile. */
	private TestLogfile logfile;

    public UpdateLogViewEvent(Object source, TestLogfile logfile) {
        super(source);
        this.logfile = logfile;
    }

    public TestLogfile getLogfile() {
        return logfile;
    }
}
