package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.regtest.gui.DiffPane;
import ch.e2e.builder.regtest.gui.ErrorTreeView;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.Tree;

import java.io.File;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Show the differences of a test case, accept them, edit the ignored ones. */
public class DiffTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Selects the test case in the test suite tree, then the row of the hierarchy view (1: the test case); the two panes. */
    private static List<JTextArea> show(TreeTestSuite suite, Testcase testcase, int row) throws Exception {
        return show(RunTest.path(suite, testcase), row);
    }

    private static List<JTextArea> show(TreePath path, int row) throws Exception {
        Fixture.tree().setSelectionPath(path);
        // Flushing after each selection lets the views update before the next step reads them.
        Fixture.flush();
        RunTest.hierarchy().setSelectionRow(row);
        Fixture.flush();
        // The text areas are returned in component order. After accepting, the reference holds the
        // text of the second one.
        return Fixture.findAll(Fixture.find(RunTest.main(), DiffPane.class, null), JTextArea.class, null);
    }

    /** Presses the button of the diff pane on the Swing thread. */
    private static void press(String name) throws Exception {
        // The press runs on the Swing thread and is finished before the flush.
        SwingUtilities.invokeAndWait(() -> Fixture.press(Fixture.find(RunTest.main(), DiffPane.class, null), name));
        Fixture.flush();
    }

    @Test
    public void theDifferencesShowColouredAndAcceptedTheNextRunPasses() throws Exception {
        TreeTestSuite suite = RunTest.openSuite(temp, new String[] {"changed", "<a>\n<id>2</id>\n</a>", "<a>\n<id>3</id>\n</a>"},
            new String[] {"late", "<a>4</a>", "<a>5</a>"});
        Testcase changed = suite.findTestcase("changed");
        RunTest.run(suite);

        List<JTextArea> panes = show(suite, changed, 1);
        assertEquals("<a>\n<id>3</id>\n</a>", panes.get(0).getText());
        assertEquals("<a>\n<id>2</id>\n</a>", panes.get(1).getText());
        for (JTextArea pane : panes) {
            assertEquals(1, pane.getHighlighter().getHighlights().length);
            assertEquals(pane.getLineStartOffset(1), pane.getHighlighter().getHighlights()[0].getStartOffset());
        }
        // an error detail (row 3, below the error) shows just its part
        panes = show(suite, changed, 3);
        assertEquals("3", panes.get(0).getText());
        assertEquals("2", panes.get(1).getText());

        // accepted with the suite selected (row 2: the test case): it leaves the errors view, late stays
        show(RunTest.path(suite), 2);
        Tree errors = Fixture.find(Fixture.find(RunTest.main(), ErrorTreeView.class, null), Tree.class, null);
        // Before accepting, both test cases are listed in the errors view.
        assertEquals(2, errors.getModel().getChildCount(errors.getModel().getRoot()));
        press("diff.pane.accept.differences");
        // Row 3 of the hierarchy is now late, because the rows of changed are gone.
        assertSame(suite.findTestcase("late"), RunTest.hierarchy().getPathForRow(3).getLastPathComponent());
        assertEquals(1, errors.getModel().getChildCount(errors.getModel().getRoot()));
        assertSame(suite.findTestcase("late"), errors.getModel().getChild(errors.getModel().getRoot(), 0));
        File reference = new File(E2EBuilderProject.getProjectFolderName(), "regressiontest/reference/" + suite.getPath()
            + "/Orders.wsdl/OrderService/OrderPort/getOrder/changed/response.xml");
        assertEquals("<a>\n<id>2</id>\n</a>", Fixture.read(reference));
        // After accepting, both panes show the same text.
        assertEquals(panes.get(1).getText(), panes.get(0).getText());
        // a row chosen in the errors view is let go when the hierarchy view's selection is emptied
        show(suite, suite.findTestcase("late"), 1);
        errors.setSelectionRow(0);
        RunTest.hierarchy().clearSelection();
        assertTrue(errors.isSelectionEmpty());
        RunTest.run(suite);
        assertTrue(changed.getErrors().isEmpty());
        // After the rerun changed passes; the single failure left is late.
        assertEquals("1", RunTest.counter("failures"));
    }

    @Test
    public void anIgnoredDifferenceDoesNotFailAndIsHiddenWhileTheBoxIsTicked() throws Throwable {
        TreeTestSuite suite = RunTest.openSuite(temp,
            new String[] {"timed", "<a><id>1</id><time>10:00</time></a>", "<a><id>1</id><time>09:00</time></a>"});
        Testcase timed = suite.findTestcase("timed");
        // /a/time is ignored on the first compare. It is persisted before the run so the run uses
        // it.
        timed.getResult().getResultCompares().get(0).getIgnoredDifferences().get("xml.compare.ignored.xpaths").setValue("/a/time");
        timed.persist("timed");
        RunTest.run(suite);
        assertTrue(timed.getErrors().isEmpty());

        List<JTextArea> panes = show(suite, timed, 1);
        // Ignored differences are hidden at first. The button toggles them into view.
        assertFalse(panes.get(0).getText().contains("time"));
        assertFalse(panes.get(1).getText().contains("time"));
        press("diff.pane.hide.ignored.differences");
        assertTrue(panes.get(0).getText().contains("<time>09:00</time>"));
        assertTrue(panes.get(1).getText().contains("<time>10:00</time>"));

        // edit the ignored differences: saved in the test case's element, so the next run fails on the time
        Fixture.answer(dialog -> {
            Fixture.find(dialog, OptionComponent.class, "xml.compare.ignored.xpaths").setValue("/a/id");
            Fixture.press(dialog, "ok");
        });
        press("diff.pane.edit.ignored.differences");
        Fixture.awaitDialogs();
        assertTrue(Fixture.read(suite.getTestSuiteFile()).contains("name=\"xml.compare.ignored.xpaths\" value=\"/a/id\""));
        RunTest.run(suite);
        // Now /a/id is ignored instead of /a/time, so the time difference fails.
        assertEquals(1, timed.getErrors().size());
        // The second press puts the box back as it was, because the module is shared by all tests.
        press("diff.pane.hide.ignored.differences");
    }
}
