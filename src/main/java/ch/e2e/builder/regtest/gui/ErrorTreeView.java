package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.SelectTestcaseEvent;
import ch.e2e.builder.regtest.event.TestUnitFinishedEvent;
import ch.e2e.builder.regtest.event.TestUnitStartEvent;
import ch.e2e.builder.regtest.model.ErrorViewTreeModel;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.swing.Tree;
import ch.e2e.test.E2ETest;
import ch.e2e.test.E2ETestcase;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.TestErrorEvent;
import ch.e2e.test.TestFailureEvent;
import ch.e2e.test.TestSelectedEvent;
import ch.e2e.test.Testable;
import ch.e2e.test.Utilities;

import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * View shows all errors as tree.
 * 
 */
public class ErrorTreeView extends JScrollPane implements TreeSelectionListener {
	private Tree tree;
	private ErrorViewTreeModel model;
	private TreeSelectionListener runListener;
	private List<Testable> selectedTests;

	/**
	 * The constructor.
	 * Create the error tree view.
	 * 
	 * @param module
	 *            the module
	 * @param diffPane
	 *            the diff pane
	 */
	public ErrorTreeView( final E2EBuilderModule module, final DiffPane diffPane ) {
		super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
		createGui(module);
		addEventHandler();
		// This listener shows a selected test case directly in the diff pane. It is attached only
		// by refresh, testUnitStarting and testError.
		this.runListener = new TreeSelectionListener() {

			@Override
			public void valueChanged( final TreeSelectionEvent e ) {
				showError(e, diffPane);
			}
		};
	}

	/**
	 * Shows all the errors of the tests in the error view.
	 * 
	 * @param testEvent the test. Can be a test suite.
	 */
	public void testSelected( final TestSelectedEvent testEvent ) {
		List<Testable> tests = testEvent.getTests();
		// The tree is rebuilt only when the selected list differs by equals.
		if (this.selectedTests == null || !this.selectedTests.equals(tests)) {
			this.selectedTests = tests;
			refresh(null);
		}
	}

	/*
	 * Collect the errors of the tests.
	 */
	private void collectErrors( final Testable test ) {
		// Suites are walked recursively. Only test cases with at least one error are added, and
		// other kinds of test are skipped.
		if (test instanceof TreeTestSuite) {
			for ( Testable theTest : ((TreeTestSuite) test).getTestcases() ) {
				collectErrors(theTest);
			}
		} else {
			if (test instanceof Testcase) {
				if (!((Testcase) test).getErrors().isEmpty()) {
					this.model.addTestcase((Testcase) test);
				}
			}
		}
	}

	@Override
	public void valueChanged( final TreeSelectionEvent e ) {
		fireTestcaseSelected();

	}

	public void clear() {
		this.tree.clearSelection();
	}

	/**
	 * Shows the errors of the selected tests as they are now (e.g. after the data changes of a test case were accepted).
	 */
	public void refresh( final E2ETestcase testcase ) {
		// The run listener is detached while the model and selection are cleared, so clearing does
		// not reach the diff pane.
		this.tree.removeTreeSelectionListener(this.runListener);
		this.model.clear();
		this.tree.clearSelection();
		for ( Testable test : this.selectedTests ) {
			collectErrors(test);
		}
		this.tree.addTreeSelectionListener(this.runListener);
	}

	/*
	 * Creates the gui.
	 */
	private void createGui( final E2EBuilderModule module ) {
		this.model = new ErrorViewTreeModel();
		TestSuiteTreeCellRenderer renderer = new TestSuiteTreeCellRenderer(this.model);
		this.tree = new Tree(this.model, renderer);
		this.tree.setRootVisible(false);
		this.tree.setShowsRootHandles(false);
		this.tree.setToolTipsEnabled(false);
		// With single selection, getSelectionPath gives the one selected node.
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setViewportView(this.tree);
	}

	/*
	 * Add the event handler.
	 */
	private void addEventHandler() {
		EventController.register(new EventExecuter() {

			@Override
			public void execute( final EventObject event ) {
				testError(event.getSource());
			}
		}, TestErrorEvent.class);
		EventController.register(new EventExecuter() {

			@Override
			public void execute( final EventObject event ) {
				testError(event.getSource());
			}
		}, TestFailureEvent.class);
		EventController.register(new EventExecuter() {

			@Override
			public void execute( final EventObject event ) {
				testUnitStarting();
			}
		}, TestUnitStartEvent.class);
		EventController.register(new EventExecuter() {

			@Override
			public void execute( final EventObject event ) {
				testUnitFinished();
			}
		}, TestUnitFinishedEvent.class);

	}

	private void testUnitFinished() {
		// Once the run has finished, selection fires SelectTestcaseEvent instead of filling the
		// diff pane. This listener is removed before it is added, so it is never registered twice.
		this.tree.removeTreeSelectionListener(this.runListener);
		this.tree.removeTreeSelectionListener(this);
		this.tree.addTreeSelectionListener(this);
	}

	/**
	 * Fires a test case selected event for the selected test case.
	 * A test case can be selected from the tree.
	 * And the used test case can be the owner of the result of the selected error.
	 * 
	 */
	public void fireTestcaseSelected() {
		TreePath selection = this.tree.getSelectionPath();
		Testcase testcase = null;
		if (selection != null) {
			// An error node leads to the test case that owns the failed test. A test case node is
			// used as is. Any other node fires nothing.
			if (selection.getLastPathComponent() instanceof ErrorElement) {
				E2ETest owner = ((ErrorElement) selection.getLastPathComponent()).getOwner();
				if (owner.getOwner() instanceof Testcase) {
					testcase = (Testcase) owner.getOwner();
				}
			} else {
				if (selection.getLastPathComponent() instanceof Testcase) {
					testcase = (Testcase) selection.getLastPathComponent();
				}
			}
		}
		if (testcase != null) {
			EventController.fire(new SelectTestcaseEvent(this, testcase));
		}
	}

	/*
	 * Reacts on test unit starting.
	 */
	private void testUnitStarting() {
		this.tree.removeTreeSelectionListener(this.runListener);
		this.model.clear();
		this.tree.clearSelection();
		this.tree.addTreeSelectionListener(this.runListener);
	}

	/*
	 * Add the error of the test case.
	 */
	private void testError( final Object source ) {
		// Only errors of tests owned by a Testcase are listed.
		if (source instanceof E2ETest && ((E2ETest) source).getOwner() instanceof Testcase) {
			this.tree.removeTreeSelectionListener(this.runListener);
			// The selection is saved and restored around the insert, and the run listener stays
			// detached meanwhile, so adding an error does not re-show the selection.
			TreePath selectPath = this.tree.getSelectionPath();
			this.model.addTestcase((Testcase) ((E2ETest) source).getOwner());
			this.tree.setSelectionPath(selectPath);
			this.tree.addTreeSelectionListener(this.runListener);
		}
	}

	/*
	 * Shows the error of the selected test case.
	 */
	private void showError( final TreeSelectionEvent e, final DiffPane diffPane ) {
		Object lastPathComponent;
		// This is null when the selection is cleared, and then nothing is shown.
		TreePath newSelection = e.getNewLeadSelectionPath();
		if (newSelection != null) {
			lastPathComponent = newSelection.getLastPathComponent();
			// Only test case nodes are shown. Error nodes are ignored here.
			if (lastPathComponent instanceof Testcase) {
				Testcase testcase = (Testcase) lastPathComponent;
				Utilities.replaceProperties(testcase);
				// A null error detail compares the whole result.
				diffPane.setTestcase(testcase, null);
			}
		}
	}
}
