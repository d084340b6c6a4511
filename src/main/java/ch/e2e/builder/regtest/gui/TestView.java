/*
 * Vertical split pane that shows test run progress and results. The upper half holds an executing
 * label, a cancel button, the progress bar, the counters and the selected-test view; the lower
 * half is a DiffPane for the testcase chosen in the tree. Events arrive through EventController:
 * TestSelectedEvent records the expected total, TestUnitStartEvent captures the TestResult and
 * TestUnit of a run, and the later start, error, failure and end events update counters and
 * progress from that shared state. A run-start event must arrive before any error, failure or end
 * event, since those handlers dereference testResult and testUnit.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.DataChangesAcceptedEvent;
import ch.e2e.builder.regtest.event.TestUnitFinishedEvent;
import ch.e2e.builder.regtest.event.TestUnitStartEvent;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.test.E2ETask;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.TestEndEvent;
import ch.e2e.test.TestErrorEvent;
import ch.e2e.test.TestFailureEvent;
import ch.e2e.test.TestSelectedEvent;
import ch.e2e.test.TestStartEvent;
import ch.e2e.test.Utilities;
import ch.e2e.test.junit.TestUnit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import junit.framework.Test;
import junit.framework.TestResult;

public class TestView extends JSplitPane implements EventExecuter, TreeSelectionListener {
  private TestProgressBar progressIndicator;
  private CounterPanel counterPanel;
  /**
   * Result of the current run, set in testUnitStarting. Error, failure and run counts are read
   * from it.
   */
  private TestResult testResult;
  /**
   * Unit of the current run; cancel requests and error, failure and run-test bookkeeping go to it.
   * It stays set after the run finishes.
   */
  private TestUnit testUnit;
  private DiffPane diffPane;
  private SelectedTestView selectedTestView;
  /**
   * Number of E2ETask items ended in the current run, subtracted from runCount so that tasks are
   * not counted as tests.
   */
  private int taskCount;
  private JLabel executingLabel;
  private JButton cancelButton;
  /**
   * Test count of the latest selection, as returned by counterPanel.testSelected. The next run
   * start uses it as the target.
   */
  private int total = 0;
  
	public TestView(E2EBuilderModule module) {

    // The true flag enables continuous layout while the divider is dragged.
    super(JSplitPane.VERTICAL_SPLIT, true);

    // Components are built before the handlers are registered, because every handler uses them.
    createGui(module);
    addEventHandler();
  }

  public void execute(EventObject event) {
    // Registered only for TestSelectedEvent, so the casts match. The total recorded here sizes the
    // next run's progress bar and counter.
    progressIndicator.testSelected(((TestSelectedEvent) event).getTests());
    total = counterPanel.testSelected(((TestSelectedEvent) event).getTests());
    selectedTestView.testSelected((TestSelectedEvent) event);
  }

  /**
   * Resets counters, progress and the task count, but keeps total, testResult and testUnit.
   */
  public void clear() {
    progressIndicator.reset();
    counterPanel.reset();
    taskCount = 0;
  }


  public void valueChanged(TreeSelectionEvent e) {
    // A null lead path means the selection was cleared, so both panes are emptied.
    if (e.getNewLeadSelectionPath() == null) {
      diffPane.clear();
      selectedTestView.clear();
    }
    else {
      Object element = e.getNewLeadSelectionPath().getLastPathComponent();

      Testcase selectedTestcase = null;
      ErrorDetail errorDetail = null;

      // Testcases under the libraries tree are not shown in the diff pane.
      if (element instanceof Testcase && LibrariesRoot.isInLibraryTree((Testcase) element) == false) {
        selectedTestcase = (Testcase) element;
      }
      else if (element instanceof ErrorElement){
        // The owner of an ErrorElement's owner is taken as its testcase.
        selectedTestcase = (Testcase) ((ErrorElement) element).getOwner().getOwner();
      }
      else if (element instanceof ErrorDetail) {
        // For an ErrorDetail, the nearest detail with diff info is kept, starting from the
        // selected one, and the path is walked up to the first Testcase. Example: for Testcase >
        // ErrorElement > ErrorDetail(with diff) > ErrorDetail(no diff), selecting the innermost
        // node yields the outer detail and the testcase.
        errorDetail = ((ErrorDetail) element).hasDiffInfo() ? ((ErrorDetail) element) : null;

        TreePath pathCandidate = e.getNewLeadSelectionPath().getParentPath();

        while (pathCandidate != null && selectedTestcase == null) {
          element = pathCandidate.getLastPathComponent();

          // Any non-testcase ancestor leaves selectedTestcase null, which keeps the loop climbing.
          selectedTestcase = element instanceof Testcase ? (Testcase) element : null;

          if (errorDetail == null && element instanceof ErrorDetail) {
            errorDetail = ((ErrorDetail) element).hasDiffInfo() ? (ErrorDetail) element : null;
          }
          pathCandidate = pathCandidate.getParentPath();
        }
      }

      // When no testcase is found, for example for a plain suite, the diff pane is cleared.
      if (selectedTestcase == null) {
        diffPane.clear();
      }
      else {
        Utilities.replaceProperties(selectedTestcase);
        diffPane.setTestcase(selectedTestcase, errorDetail);
      }
    }
  }

  public void setEnabled(boolean enabled) {
    // Child views follow the pane's enabled state. The cancel button is left alone, since its
    // state follows run start and finish.
    selectedTestView.setEnabled(enabled);
    progressIndicator.setEnabled(enabled);
    counterPanel.setEnabled(enabled);

    super.setEnabled(enabled);
  }

  private void createGui(E2EBuilderModule module) {
    JPanel upper = new JPanel(new GridBagLayout());
    executingLabel = new JLabel("");
    JLabel progressLabel = ComponentFactory.createLabel("Test progress ...", module);
    progressIndicator = new TestProgressBar();
    counterPanel = new CounterPanel(module);

    GridBagConstraints  c = new GridBagConstraints();
    // Of these defaults, the anchor, weighty, fill and insets carry into the first add; gridwidth
    // and weightx are overridden just below.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    c.weighty = 0;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5,3,5,3);

    // The executing label takes one cell with no extra width, so the cancel button, with weightx 1
    // and REMAINDER, fills the rest of the row and sits at the east edge.
    c.gridwidth = 1;
    c.weightx = 0.0;
    upper.add(executingLabel, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    cancelButton = ComponentFactory.createButton("cancel.test", module);
    cancelButton.setEnabled(false);
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.NONE;
    upper.add(cancelButton, c);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelTestExecution();
      }
    });
    // Reset to WEST for the rows that follow; each of them still uses REMAINDER, so each component
    // gets a full-width row of its own.
    c.anchor = GridBagConstraints.WEST;
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,3,5,3);
    upper.add(progressLabel, c);
    upper.add(progressIndicator, c);
    upper.add(counterPanel, c);
    upper.add(new JSeparator(), c);

    // Only the selected-test view gets vertical weight, so it absorbs any extra height in the
    // upper half.
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1.0;
    diffPane = new DiffPane(module);
    // diffPane is created first because the selected-test view is given a reference to it.
    selectedTestView = new SelectedTestView(module, this, diffPane);
    upper.add(selectedTestView, c);

    setLeftComponent(upper);
    setRightComponent(diffPane);
  }
  
  private void cancelTestExecution() {
    // Cancelling does nothing before the first run start; after a run, testUnit still refers to
    // the last unit.
    if (testUnit != null) {
      testUnit.cancel();
    }
  }

  private void addEventHandler() {
    // This view handles TestSelectedEvent through its own execute. Every other event type gets an
    // anonymous executer that casts the event and forwards it to a private handler.
    EventController.register(this, TestSelectedEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testUnitStarting((TestUnitStartEvent) event);
      }
    }, TestUnitStartEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testUnitFinished((TestUnitFinishedEvent) event);
      }
    }, TestUnitFinishedEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testError((TestErrorEvent) event);
      }
    }, TestErrorEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testStart((TestStartEvent) event);
      }
    }, TestStartEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testFailure((TestFailureEvent) event);
      }
    }, TestFailureEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        testEnd(((TestEndEvent) event).getTest());
      }
    }, TestEndEvent.class);
    EventController.register(new EventExecuter() {
      public void execute(EventObject event) {
        dataChangesAccepted(((DataChangesAcceptedEvent) event).getTestcase());
      }
    }, DataChangesAcceptedEvent.class);
  }
  
  private void dataChangesAccepted(E2ETestcase testcase) {
    // Counters and progress are reset before the selected-test view is refreshed for the changed
    // testcase.
    clear();
    selectedTestView.refresh(testcase);
  }
  
  private void testStart(TestStartEvent testStartEvent) {
    executingLabel.setText("Executing " + testStartEvent.getTest().toString());
  }
  
  private void testError(TestErrorEvent testErrorEvent) {
    // The counter shows testResult's own total rather than a local increment.
    counterPanel.setErrorValue(testResult.errorCount());
    testUnit.addError(testErrorEvent.getTest());
  }
  
  private void testFailure(TestFailureEvent testFailureEvent) {
    counterPanel.setFailureValue(testResult.failureCount());
    testUnit.addFailure(testFailureEvent.getTest());
  }
  
  private void testUnitStarting(TestUnitStartEvent testUnitStartEvent) {
    testResult = testUnitStartEvent.getTestResult();
    testUnit = testUnitStartEvent.getTestUnit();
    // Counters and progress are reset per run and sized from the last selection's total, which is
    // 0 if no selection event has arrived.
    taskCount = 0;
    counterPanel.reset();
    counterPanel.setTotal(total);
    counterPanel.testUnitStarting();
    progressIndicator.reset();
    progressIndicator.start(total);
    cancelButton.setEnabled(true);
    // Only clearing the diff pane is posted to the event dispatch thread; the other updates here
    // run on the thread that delivers the event.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        diffPane.clear();
      }
    });
  }
  
  private void testUnitFinished(TestUnitFinishedEvent testUnitFinishedEvent) {
    executingLabel.setText("");
    cancelButton.setEnabled(false);
    counterPanel.testUnitFinished();
  }
  
  private void testEnd(Test test) {
    if (test instanceof E2ETask) {
      // taskCount is incremented before the subtraction, so an ending task is already excluded
      // from this update.
      taskCount++;
    }

    // For example, a runCount of 7 with 2 ended tasks shows 5 run tests.
    final int runCount = testResult.runCount() - taskCount;
    // Tests that are not E2ETest count as successful; an E2ETest succeeds only with an empty error
    // list.
    final boolean successful = test instanceof E2ETest == false || ((E2ETest) test).getErrors().size() == 0;
    testUnit.addRunTest(test);
    // Final locals fix this event's numbers, so the deferred UI update shows them even if more
    // tests end before it runs.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        counterPanel.setRunValue(runCount);
        progressIndicator.step(runCount, successful);
        SwingUtilities.updateComponentTreeUI(progressIndicator);
      }
    });
  }
}
