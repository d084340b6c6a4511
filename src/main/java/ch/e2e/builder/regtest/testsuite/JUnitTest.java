package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.event.TestUnitFinishedEvent;
import ch.e2e.builder.regtest.event.TestUnitStartEvent;
import ch.e2e.event.EventController;
import ch.e2e.test.TestEndEvent;
import ch.e2e.test.TestErrorEvent;
import ch.e2e.test.TestFailureEvent;
import ch.e2e.test.TestStartEvent;
import ch.e2e.test.junit.TestUnit;

import javax.swing.SwingUtilities;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

/**
 * Runs a test unit and reports its progress: the start and end of the unit and of every test,
 * and every error and failure, are fired through the EventController.
 */
public class JUnitTest {

	public void doTest(final TestUnit testUnit) {
		TestResult result = new TestResult();
		// The listener is added before the run so that every test's start, end, error and failure
		// is reported.
		result.addListener(new EventFiringListener());
		EventController.fire(new TestUnitStartEvent(this, testUnit, result));
		try {
			testUnit.run(result);
		} finally {
			// Fired in finally, so listeners that saw the start event also get the finished event
			// when run throws.
			EventController.fire(new TestUnitFinishedEvent(this, testUnit, result));
		}
	}

	private static class EventFiringListener implements TestListener {

		public void startTest(Test test) {
			// Start and end are fired synchronously on the thread running the tests. The test is
			// both the source and the subject of the event.
			EventController.fire(new TestStartEvent(test, test));
		}

		public void endTest(Test test) {
			EventController.fire(new TestEndEvent(test, test));
		}

		// junit calls these holding the TestResult's lock, which the handlers need to read the counts:
		// fired later on the event thread, still before the TestEndEvent of the test
		public void addError(Test test, Throwable t) {
			SwingUtilities.invokeLater(() -> EventController.fire(new TestErrorEvent(test, test, t)));
		}

		public void addFailure(Test test, AssertionFailedError t) {
			SwingUtilities.invokeLater(() -> EventController.fire(new TestFailureEvent(test, test, t)));
		}
	}
}
