package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.test.E2ETask;
import ch.e2e.test.E2ETestSuite;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.Testable;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the counters of a test run: runs (of the total), errors and failures.
 */
public class CounterPanel extends JPanel {
	private JLabel runsLabel;
	private JLabel errorsLabel;
	private JLabel failuresLabel;
	private JLabel runsValue;
	private JLabel errorsValue;
	private JLabel failuresValue;
	private int total;
	private int runs;
	private boolean running;

	public CounterPanel(E2EBuilderModule module) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		createGui(module);
		reset();
	}

	/**
	 * Shows the number of test cases of the selected tests as total (not while a run is going on).
	 *
	 * @param tests the selected tests, test suites are counted recursively
	 * @return the number of test cases of the tests
	 */
	public int testSelected(List<Testable> tests) {
		int count = 0;
		for (Testable test : tests) {
			if (!isInSelectedSuite(test, tests)) {
				count += countTestcases(test);
			}
		}
		if (!running) {
			reset();
			setTotal(count);
		}
		return count;
	}

	public void setTotal(int total) {
		this.total = total;
		showRuns();
	}

	public void setRunValue(int runs) {
		this.runs = runs;
		showRuns();
	}

	public void setErrorValue(int errors) {
		showValue(errorsValue, errors);
	}

	public void setFailureValue(int failures) {
		showValue(failuresValue, failures);
	}

	/**
	 * Sets the runs, errors and failures to 0.
	 */
	public void reset() {
		setRunValue(0);
		setErrorValue(0);
		setFailureValue(0);
	}

	public void testUnitStarting() {
		running = true;
	}

	public void testUnitFinished() {
		running = false;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		runsLabel.setEnabled(enabled);
		errorsLabel.setEnabled(enabled);
		failuresLabel.setEnabled(enabled);
		runsValue.setEnabled(enabled);
		errorsValue.setEnabled(enabled);
		failuresValue.setEnabled(enabled);
	}

	/** A test inside a selected suite runs (and counts) once, with the suite. */
	private boolean isInSelectedSuite(Testable test, List<Testable> tests) {
		for (E2ETestSuite parent = test.getParent(); parent != null; parent = parent.getParent()) {
			if (tests.contains(parent)) {
				return true;
			}
		}
		return false;
	}

	private int countTestcases(Testable test) {
		int result = 0;
		if (test instanceof E2ETestSuite) {
			for (Testable child : ((E2ETestSuite) test).getTestcases()) {
				result += countTestcases(child);
			}
		} else if (!(test instanceof E2ETestcase) || !(((E2ETestcase) test).getTest() instanceof E2ETask)) {
			// tasks do not count as runs (see TestView)
			result = 1;
		}
		return result;
	}

	private void showRuns() {
		runsValue.setText(runs + "/" + total);
	}

	private void showValue(JLabel label, int value) {
		label.setText(Integer.toString(value));
		label.setForeground(value > 0 ? Color.RED : runsValue.getForeground());
	}

	private void createGui(E2EBuilderModule module) {
		runsLabel = ComponentFactory.createLabel("counter.panel.runs", module);
		errorsLabel = ComponentFactory.createLabel("counter.panel.errors", module);
		failuresLabel = ComponentFactory.createLabel("counter.panel.failures", module);
		runsValue = new JLabel();
		errorsValue = new JLabel();
		failuresValue = new JLabel();
		addCounter(runsLabel, runsValue);
		addCounter(errorsLabel, errorsValue);
		addCounter(failuresLabel, failuresValue);
	}

	private void addCounter(JLabel label, JLabel value) {
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		value.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		value.setName(label.getName() + ".value");
		add(label);
		add(value);
	}
}
