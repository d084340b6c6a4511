/*
 * Checks a test suite's log file node through the suite's popup menu: adding it, running so that
 * outcomes are written, showing it in the log view, clearing it and removing it, for a suite and
 * for a library. The helpers build the menu the tree model offers for one tree path and press
 * items on the event dispatch thread, flushing afterwards so that each assertion sees the updated
 * tree and views. Opening, running and building paths come from RunTest.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.gui.LogView;
import ch.e2e.builder.regtest.gui.TestView;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.TestLogfile;
import ch.e2e.test.TestProperties;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Log files of test suites: add, view, clear, remove. */
public class LogfileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Asks the model for the menu it offers for a single path built from the given nodes.
     */
    private static JPopupMenu popup(Object... nodes) throws Exception {
        return ((TestSuiteRootTreeModel) Fixture.tree().getModel()).getPopupMenu(new TreePath[] {RunTest.path(nodes)});
    }

    /**
     * Presses the item on the event dispatch thread and then flushes pending work before the
     * caller checks anything.
     */
    private static void click(JPopupMenu popup, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> Fixture.press(popup, item));
        Fixture.flush();
    }

    private static void select(Object... nodes) throws Exception {
        Fixture.tree().setSelectionPath(RunTest.path(nodes));
        Fixture.flush();
    }

    @Test
    public void aRunWritesEachOutcomeIntoANewLogShownByTheLogView() throws Exception {
        TreeTestSuite suite = RunTest.openSuite(temp, new String[] {"ok", "<a>1</a>", "<a>1</a>"}, new String[] {"changed", "<a>2</a>", "<a>3</a>"});
        click(popup(suite), "popup.menu.item.add.logfile");

        TestLogfile logfile = suite.getLogfile();
        // The log lives under regressiontest/log in the home set by the system property, named
        // after the suite: Orders.log.
        File log = new File(System.getProperty("ch.e2e.builder.base.home"), "regressiontest/log/Orders.log");
        assertEquals(log, logfile.getLogfile());
        // The suite file gets a logfile element holding the absolute path right after the opening
        // testcases element.
        assertTrue(Fixture.read(suite.getTestSuiteFile()).matches("(?s)<\\?xml[^>]*>\\s*<testcases name=\"Orders\">\\s*<logfile name=\""
            + log.getAbsolutePath() + "\"/>.*"));
        // The log node becomes the suite's first child in the tree.
        assertEquals(logfile, Fixture.tree().getModel().getChild(suite, 0));
        assertFalse(Fixture.find(popup(suite), JMenuItem.class, "popup.menu.item.add.logfile").isEnabled());
        assertTrue(Fixture.find(popup(suite), JMenuItem.class, "popup.menu.item.remove.logfile").isEnabled());

        // Content written beforehand shows that a run replaces the log: afterwards it holds
        // exactly the two outcome lines, with changed listed before ok.
        Fixture.write(log, "an old run\n");
        RunTest.run(suite);
        String text = Fixture.read(log);
        assertEquals(String.format("Orders/changed: failed - %s%nOrders/ok: passed%n", suite.findTestcase("changed").getErrors().get(0)), text);
        // Running the parent suite leaves the log text unchanged.
        RunTest.run((TreeTestSuite) suite.getParent());
        assertEquals(text, Fixture.read(log));

        // Selecting the log shows a LogView with its text; selecting a test case replaces it with
        // a single TestView.
        select(suite, logfile);
        assertEquals(text, Fixture.find(Fixture.find(RunTest.main(), LogView.class, null), JTextArea.class, null).getText());
        select(suite, suite.findTestcase("ok"));
        assertTrue(Fixture.findAll(RunTest.main(), LogView.class, null).isEmpty());
        assertEquals(1, Fixture.findAll(RunTest.main(), TestView.class, null).size());
    }

    @Test
    public void clearEmptiesTheLogAndRemoveTakesTheNodeAndTheElementAway() throws Exception {
        TreeTestSuite suite = RunTest.openSuite(temp, new String[] {"ok", "<a>1</a>", "<a>1</a>"});
        click(popup(suite), "popup.menu.item.add.logfile");
        TestLogfile logfile = suite.getLogfile();
        RunTest.run(suite);
        select(suite, logfile);
        JTextArea view = Fixture.find(Fixture.find(RunTest.main(), LogView.class, null), JTextArea.class, null);
        // %n gives the platform line separator that the run writes.
        assertEquals(String.format("Orders/ok: passed%n"), view.getText());

        click(popup(suite, logfile), "popup.menu.item.clear.logfile");
        // Clearing deletes the file and empties the open view.
        assertFalse(logfile.exists());
        assertEquals("", view.getText());

        select(suite);
        click(popup(suite), "popup.menu.item.remove.logfile");
        assertFalse(Fixture.read(suite.getTestSuiteFile()).contains("<logfile"));
        // Once the log is removed, the suite's first child is its properties node again.
        assertTrue(Fixture.tree().getModel().getChild(suite, 0) instanceof TestProperties);
        assertTrue(Fixture.find(popup(suite), JMenuItem.class, "popup.menu.item.add.logfile").isEnabled());

        TestSuiteRootTreeModel model = (TestSuiteRootTreeModel) Fixture.tree().getModel();
        // The library is built directly and added to the model, and its path runs root, libraries
        // node, library.
        Library library = new Library("Shared", model.getLibraries());
        model.getLibraries().add(library);
        TreePath shared = new TreePath(new Object[] {model.getRoot(), model.getLibraries(), library});
        click(model.getPopupMenu(new TreePath[] {shared}), "popup.menu.item.add.logfile");
        click(model.getPopupMenu(new TreePath[] {shared}), "popup.menu.item.remove.logfile");
        assertFalse(Fixture.read(library.getTestSuiteFile()).contains("<logfile"));
        assertTrue(model.getChild(library, 0) instanceof TestProperties);
        assertTrue(Fixture.find(model.getPopupMenu(new TreePath[] {shared}), JMenuItem.class, "popup.menu.item.add.logfile").isEnabled());
    }
}
