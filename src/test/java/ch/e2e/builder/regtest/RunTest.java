/*
 * Runs suites, single test cases and mixed selections the way the GUI starts them and checks what
 * the main window reports afterwards: the run counter, failures, progress bar, error tree and
 * files written by the run. Runs execute as a transaction on a separate thread; run and awaitRun
 * fire the transaction event, join that thread and flush the Swing queue before any assertion. A
 * listener on test start events, controlled by a volatile flag, presses Cancel during the first
 * test to check cancellation. The static helpers build a project with a suite "Orders" and locate
 * components of the main window.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.application.abstracts.DoTransactionEvent;
import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.gui.ErrorTreeView;
import ch.e2e.builder.regtest.gui.HierarchyView;
import ch.e2e.builder.regtest.gui.TestProgressBar;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TestSuiteRunTransaction;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.Tree;
import ch.e2e.test.TestStartEvent;

import java.awt.Color;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Run test suites, test cases and selections, follow the run, cancel it. */
public class RunTest {
    /**
     * Written by the test thread and read by the listener on the Swing thread, so it is volatile
     * to make the change visible across threads.
     */
    private static volatile boolean cancelOnStart;

    static {
        // runs on the Swing thread while the run waits for it, like a user pressing Cancel during the first test
        EventController.register(event -> {
            if (cancelOnStart) {
                // Cleared before pressing Cancel, so only the first test start of a run cancels,
                // and a later run is not affected.
                cancelOnStart = false;
                Fixture.press(main(), "cancel.test");
            }
        }, TestStartEvent.class);
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private TreeTestSuite suite;

    /** A new project whose suite "Orders" holds the recorded test cases {name, request, recorded response}, imported. */
    static TreeTestSuite openSuite(TemporaryFolder temp, String[]... testcases) throws Exception {
        // Each entry is {name, request, recorded response}; a response that differs from its
        // request later makes that test case fail, e.g. {"changed", "<a>2</a>", "<a>3</a>"}.
        File project = temp.newFolder();
        for (String[] testcase : testcases) {
            Fixture.record(project, "getOrder", testcase[0], testcase[1], testcase[2]);
        }
        TreeTestSuite root = Fixture.open(project).getTestSuiteRoot();
        TreeTestSuite suite = root.createNewTestsuite("Orders", root.getTestcases().size());
        for (TraceTestcase testcase : Fixture.recorded(project)) {
            suite.importTestcase(testcase, suite.getTestcases().size(), true);
        }
        // The tree view learns about the new suite only through this event.
        EventController.fire(new TestSuiteTreeChangedEvent(root, suite));
        return suite;
    }

    static JComponent main() {
        try {
            // Wraps the checked exception so the window can be fetched inside expressions and
            // lambdas.
            return Fixture.module().getMainWindow();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Tree hierarchy() {
        return Fixture.find(Fixture.find(main(), HierarchyView.class, null), Tree.class, null);
    }

    static String counter(String name) {
        // Counter labels are found by the key "counter.panel." + name + ".value", e.g. runs gives
        // "counter.panel.runs.value".
        return Fixture.find(main(), JLabel.class, "counter.panel." + name + ".value").getText();
    }

    /** The Run item of a suite: the host runs the transaction on a new thread. */
    static void run(TreeTestSuite suite) throws Exception {
        EventController.fire(new DoTransactionEvent(suite, new TestSuiteRunTransaction(), suite));
        // The event returns before the run ends, so the caller must wait for the run thread.
        awaitRun();
    }

    static void awaitRun() throws Exception {
        Thread run = E2EBuilder.getInstance().getLastTransactionThread();
        // Waits at most 20 seconds; a thread still alive after that fails the test instead of
        // blocking it.
        run.join(20000);
        assertFalse("the run hangs", run.isAlive());
        // Results reach the GUI through the Swing thread, so queued updates are processed before
        // checks read labels or trees.
        Fixture.flush();
    }

    /** The path in the test suite tree of the nodes below the root suite. */
    static TreePath path(Object... nodes) throws Exception {
        TestSuiteRootTreeModel model = (TestSuiteRootTreeModel) Fixture.tree().getModel();
        Object[] path = new Object[nodes.length + 2];
        path[0] = model.getRoot();
        path[1] = model.getTestSuiteRoot();
        // Places the given nodes after the model root and the test suite root, e.g. path(suite,
        // testcase) gives four elements.
        System.arraycopy(nodes, 0, path, 2, nodes.length);
        return new TreePath(path);
    }

    /** Click on the first path, ctrl-click on the others, right-click, then Run. */
    private void runFromPopup(TreePath... paths) throws Exception {
        // Selecting the first path alone, then all paths, reproduces a click followed by
        // ctrl-clicks, which decides the selection order the run sees.
        Fixture.tree().setSelectionPath(paths[0]);
        Fixture.tree().setSelectionPaths(paths);
        Fixture.press(((TestSuiteRootTreeModel) Fixture.tree().getModel()).getPopupMenu(paths), "popup.menu.item.test.run");
        awaitRun();
    }

    @Test
    public void aSuiteRunShowsRunsAndTheFailingTestcaseWhichKeepsItsMarkWhenReopened() throws Exception {
        suite = openSuite(temp, new String[] {"ok", "<a>1</a>", "<a>1</a>"}, new String[] {"changed", "<a>2</a>", "<a>3</a>"});
        TestSuiteRootTreeModel model = (TestSuiteRootTreeModel) Fixture.tree().getModel();
        Fixture.tree().setSelectionPath(path(suite));
        Fixture.flush();
        // Selecting the suite shows 0 of its 2 test cases run.
        assertEquals("0/2", counter("runs"));

        run(suite);

        // Six rows in the hierarchy view after the run.
        assertEquals(6, hierarchy().getRowCount()); // the suite's two test cases, the failure's error and detail
        assertEquals("2/2", counter("runs"));
        assertEquals("0", counter("errors"));
        assertEquals("1", counter("failures"));
        TestProgressBar progress = Fixture.find(main(), TestProgressBar.class, null);
        assertEquals(2, progress.getValue());
        // A single failure turns the progress bar red while it still counts both runs.
        assertEquals(Color.red, progress.getForeground());
        TreeModel errors = Fixture.find(Fixture.find(main(), ErrorTreeView.class, null), Tree.class, null).getModel();
        assertEquals(1, errors.getChildCount(errors.getRoot()));
        assertSame(suite.findTestcase("changed"), errors.getChild(errors.getRoot(), 0));
        assertTrue(suite.findTestcase("changed").getErrors().get(0).getMessage().contains("differs"));
        // Each test case's tree type after the run; the same values are expected again after
        // reopening at the end.
        assertEquals(11, model.getType(suite.findTestcase("ok")));
        assertEquals(12, model.getType(suite.findTestcase("changed")));
        File project = new File(E2EBuilderProject.getProjectFolderName());
        // The actual response of each test case goes below the project's output folder, following
        // the suite path and the service path of the operation.
        String output = "regressiontest/.$output/" + suite.getPath() + "/Orders.wsdl/OrderService/OrderPort/getOrder/";
        assertEquals("<a>2</a>", Fixture.read(new File(project, output + "changed/response.xml")));
        // The failure is also persisted in testsuite.errors next to the suite file, which lets the
        // mark survive the reopen below.
        assertTrue(Fixture.read(new File(suite.getTestSuiteFile().getParentFile(), "testsuite.errors"))
            .matches("(?s).*<Testcase name=\"changed\">\\s*<Error .*"));

        model = Fixture.open(project);
        suite = (TreeTestSuite) model.getTestSuiteRoot().getTest("Orders");
        assertEquals(12, model.getType(suite.findTestcase("changed")));
        assertEquals(11, model.getType(suite.findTestcase("ok")));
    }

    @Test
    public void aSelectionRunsJustTheSelectedTestsEachOnce() throws Exception {
        suite = openSuite(temp, new String[] {"ok", "<a>1</a>", "<a>1</a>"}, new String[] {"changed", "<a>2</a>", "<a>3</a>"},
            new String[] {"other", "<a>4</a>", "<a>4</a>"});

        // Running a single test case leaves the others in the suite untouched.
        runFromPopup(path(suite, suite.findTestcase("ok")));
        assertEquals("1/1", counter("runs"));
        assertEquals("0", counter("failures"));
        assertFalse(suite.findTestcase("changed").isRun());

        // a test case of a selected suite cannot be added to the selection; selected before the suite, it runs once
        Fixture.tree().setSelectionPath(path(suite));
        Fixture.tree().addSelectionPath(path(suite, suite.findTestcase("changed")));
        // The tree refuses to add a test case of an already selected suite, so one path stays
        // selected.
        assertEquals(1, Fixture.tree().getSelectionCount());
        // The test case is selected before its suite; the run still counts three, so it is not run
        // twice.
        runFromPopup(path(suite, suite.findTestcase("changed")), path(suite));
        assertEquals("3/3", counter("runs"));
        assertEquals("1", counter("failures"));

        runFromPopup(path(suite, suite.findTestcase("ok")), path(suite, suite.findTestcase("changed")));
        assertEquals("2/2", counter("runs"));
        assertEquals("1", counter("failures"));

        // a selected node below a suite stands for that suite, whatever path was selected last
        TreeTestSuite other = ((TreeTestSuite) suite.getParent()).createNewTestsuite("Other", 0);
        TreeTestSuite export = other.createNewTestsuite("Export", 0);
        EventController.fire(new TestSuiteTreeChangedEvent(suite.getParent(), other));
        // A properties node stands for its suite and an empty nested suite adds nothing, so the
        // counter offers the three test cases of Orders.
        Fixture.tree().setSelectionPath(path(suite, suite.getProperties()));
        Fixture.tree().addSelectionPath(path(other, export));
        Fixture.flush();
        assertEquals("0/3", counter("runs"));
    }

    @Test
    public void cancelStopsTheRunAfterTheCurrentTestAndTheNextRunRunsAll() throws Exception {
        suite = openSuite(temp, new String[] {"first", "<a>1</a>", "<a>1</a>"}, new String[] {"second", "<a>2</a>", "<a>2</a>"},
            new String[] {"third", "<a>3</a>", "<a>3</a>"});
        Fixture.tree().setSelectionPath(path(suite));
        Fixture.flush();

        // Arms the listener so the first test start presses Cancel while the run is in progress.
        cancelOnStart = true;
        run(suite);
        // The flag was reset, which shows the listener did run.
        assertFalse(cancelOnStart);
        // Only the first test ran, because Cancel takes effect after the current test.
        assertEquals("1/3", counter("runs"));
        assertTrue(suite.findTestcase("first").isRun());
        assertFalse(suite.findTestcase("second").isRun());
        // After the run ends, the cancel button is disabled again.
        assertFalse(Fixture.find(main(), JComponent.class, "cancel.test").isEnabled());

        run(suite);
        // The earlier cancel leaves no trace: the next run executes all three test cases.
        assertEquals("3/3", counter("runs"));
    }
}
