/*
 * Tests importing recorded getOrder test cases into a suite "Orders" by firing
 * ImportTestcaseEvent. open() records three test cases, opens the project through the host and
 * creates the suite. Each test queues its dialog answers with Fixture.answer before firing the
 * event, and Fixture.awaitDialogs afterwards rethrows any failure from a step. The tests check the
 * selection rules of the import dialog, the source and reference files written for each test case,
 * the trace question, the cancelling of the project browser, and conflict handling through the
 * replace and rename dialogs.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.event.ImportTestcaseEvent;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.traceviewer.execute.RunTestcaseTest;
import ch.e2e.builder.traceviewer.execute.test.TestcaseCompare;
import ch.e2e.event.EventController;
import ch.e2e.swing.Tree;

import com.jidesoft.swing.CheckBoxTree;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Import recorded test cases into a test suite. */
public class ImportTestcaseTest {
    /**
     * This is the recorded folder of getOrder; source() and reference() repeat it below the
     * suite's path.
     */
    private static final String OPERATION = "Orders.wsdl/OrderService/OrderPort/getOrder";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both fields are set only by open(); the helpers below read them.
     */
    private File project;
    private TreeTestSuite suite;

    /** A project with getOrder: "ok" and "changed" run, "notRun" not; a suite "Orders" under the root. */
    private TestSuiteRootTreeModel open() throws Exception {
        project = Fixture.project(temp, new String[] {"getOrder", "ok", "<a>1</a>", "<a>1</a>"},
            new String[] {"getOrder", "changed", "<a>2</a>", "<a>3</a>"}, new String[] {"getOrder", "notRun", "<a>4</a>", null});
        Fixture.write(new File(project, "p.e2ebuilder"), "");
        TestSuiteRootTreeModel model = Fixture.open(project);
        TreeTestSuite root = model.getTestSuiteRoot();
        // Passing the current child count creates "Orders" as the last child of the root.
        suite = root.createNewTestsuite("Orders", root.getTestcases().size());
        return model;
    }

    /** The import dialog on this test's project (the dialog keeps the project it showed last). */
    private Tree selectionTree(JDialog dialog) {
        // Picks this test's project, because the dialog keeps the project it showed last.
        Fixture.find(dialog, JComboBox.class, null).setSelectedItem(project);
        return Fixture.find(dialog, Tree.class, null);
    }

    /**
     * Only visible rows are searched, from top to bottom, and the first row whose node text equals
     * the name wins. If no row matches, the AssertionError is raised inside a dialog step and
     * reaches the test through awaitDialogs.
     */
    static TreePath row(JTree tree, String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(name)) {
                return tree.getPathForRow(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private File source(String file) {
        // Source files sit in the operation folder below the suite's path and are named after the
        // test case plus a suffix, e.g. ok.request or ok.testcase; template.xml sits beside them.
        return new File(project, "regressiontest/source/" + suite.getPath() + "/" + OPERATION + "/" + file);
    }

    private File reference(String test) {
        return new File(project, "regressiontest/reference/" + suite.getPath() + "/" + OPERATION + "/" + test + "/response.xml");
    }

    private void importTestcases() {
        // Imports into this test's suite, at index 0.
        EventController.fire(new ImportTestcaseEvent(this, suite, 0));
    }

    @Test
    public void importsTheRunTestcasesWithTheirDataAndAsksAboutATrace() throws Throwable {
        TestSuiteRootTreeModel model = open();
        // This log line carries TRACE as a whole word, which is the form
        // ResponseLogReader.containsTrace looks for, so only "changed" has a trace and the second
        // answer step handles the question it raises.
        Fixture.write(new File(project, "trace/testcases/" + OPERATION + "/changed/response.log"), "10:15:01 TRACE adapter called\n");
        Fixture.answer(dialog -> {
            Tree tree = selectionTree(dialog);
            // notRun has no recorded response, so it cannot be selected and the selection stays
            // empty.
            tree.setSelectionPath(row(tree, "notRun"));
            assertEquals(0, tree.getSelectionCount());
            // a click that takes a not selectable row out of the selection keeps the clicked row
            tree.addSelectionPaths(new TreePath[] {row(tree, "ok"), row(tree, "notRun")});
            tree.setSelectionPath(row(tree, "ok"));
            assertEquals(1, tree.getSelectionCount());
            assertTrue(tree.isPathSelected(row(tree, "ok")));
            Fixture.press(dialog, "test.selection.dialog.button.select.all");
            // Select all takes only the two test cases that were run, never notRun.
            assertEquals(2, tree.getSelectionCount());
            assertFalse(tree.isPathSelected(row(tree, "notRun")));
            Fixture.press(dialog, "ok");
        }, question -> Fixture.press(question, "ok"));
        importTestcases();
        Fixture.awaitDialogs();

        assertEquals(2, suite.getTestcases().size());
        assertTrue(suite.findTestcase("ok").getTest() instanceof RunTestcaseTest);
        // The imported test is a RunTestcaseTest, and its first result compare is a
        // TestcaseCompare.
        assertTrue(suite.findTestcase("ok").getTest().getResult().getResultCompares().get(0) instanceof TestcaseCompare);
        assertTrue(model.getIndexOfChild(suite, suite.findTestcase("changed")) >= 0);
        assertEquals(null, suite.getTest("notRun"));
        String xml = Fixture.read(suite.getTestSuiteFile());
        assertTrue(xml.contains("<testcase name=\"ok\">") && xml.contains("<testcase name=\"changed\">"));
        // The source request holds the recorded request text unchanged.
        assertEquals("<a>1</a>", Fixture.read(source("ok.request")));
        assertTrue(source("template.xml").exists());
        // The reference holds the recorded response <a>3</a>, not the request <a>2</a>.
        assertEquals("<a>3</a>", Fixture.read(reference("changed")));
        // without a trace in its response log the trace is switched off, with one (answered yes) it is kept
        assertTrue(Fixture.read(source("ok.testcase")).contains("trace.enabled=false"));
        assertFalse(Fixture.read(source("changed.testcase")).contains("trace.enabled"));

        // a recorded response with a document type is read without loading the type's DTD
        Fixture.record(project, "getOrder", "typed", "<a>5</a>", "<!DOCTYPE a SYSTEM \"orders.dtd\"><a>5</a>");
        // Nothing writes orders.dtd into the project, so this type can only be read if the DTD is
        // never fetched.
        assertEquals(1006, Fixture.recorded(project).stream().filter(t -> t.getName().equals("typed")).findFirst().get().getType());
    }

    @Test
    public void cancellingTheProjectBrowserOpensItOnce() throws Throwable {
        open();
        // Counts every file chooser that opens, so the test can show that the browser opens only
        // once.
        AtomicInteger choosers = new AtomicInteger();
        AWTEventListener cancel = event -> {
            // A global listener sees each dialog as it opens, so it can also find the chooser of
            // the browse dialog, which no answer step waits for.
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
                for (JFileChooser chooser : Fixture.findAll((JDialog) event.getSource(), JFileChooser.class, null)) {
                    choosers.incrementAndGet();
                    // invokeLater lets the dialog finish opening before its chooser is cancelled.
                    SwingUtilities.invokeLater(chooser::cancelSelection);
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(cancel, AWTEvent.WINDOW_EVENT_MASK);
        try {
            Fixture.answer(dialog -> {
                // Opens the project browser, which the listener cancels; the step then cancels the
                // import dialog itself.
                Fixture.find(dialog, JComboBox.class, null).setSelectedIndex(0); // "Browse ..."
                Fixture.press(dialog, "cancel");
            });
            importTestcases();
            Fixture.awaitDialogs();
        } finally {
            // The listener is global to the toolkit, so it is removed here to keep it from
            // cancelling choosers in later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(cancel);
        }
        // A count above one would mean that cancelling the browser opened it again.
        assertEquals(1, choosers.get());
    }

    @Test
    public void existingNamesAreOverriddenOnlyWhenTickedOrImportedUnderANewName() throws Throwable {
        open();
        Fixture.answer(dialog -> {
            selectionTree(dialog);
            Fixture.press(dialog, "test.selection.dialog.button.select.all");
            Fixture.press(dialog, "ok");
        });
        importTestcases();
        Fixture.awaitDialogs();
        // Setting these files to "old" shows afterwards which of them the second import overwrote.
        Fixture.write(source("ok.request"), "old");
        Fixture.write(source("changed.request"), "old");
        Fixture.write(reference("ok"), "old");

        Fixture.answer(dialog -> {
            Tree tree = selectionTree(dialog);
            Fixture.press(dialog, "test.selection.dialog.button.select.all");
            for (TreePath path : tree.getSelectionPaths()) {
                // Every test case that was run is already in the suite, so each selected row is
                // flagged as a conflict.
                assertTrue(((TraceTestcase) path.getLastPathComponent()).hasNameConflict());
            }
            Fixture.press(dialog, "ok");
        }, replace -> {
            CheckBoxTree tree = Fixture.find(replace, CheckBoxTree.class, null);
            // "changed" is unticked, so its request keeps "old"; "ok" stays ticked, but with the
            // reference box cleared only its source files are replaced.
            tree.getCheckBoxTreeSelectionModel().removeSelectionPath(row(tree, "changed"));
            Fixture.find(replace, javax.swing.AbstractButton.class, "override.testcase.checkbox.override.reference.data").setSelected(false);
            Fixture.press(replace, "ok");
        });
        importTestcases();
        Fixture.awaitDialogs();
        // Overriding replaces the test cases in place, so the count stays at two.
        assertEquals(2, suite.getTestcases().size());
        assertEquals("<a>1</a>", Fixture.read(source("ok.request")));
        assertEquals("old", Fixture.read(source("changed.request")));
        assertEquals("old", Fixture.read(reference("ok")));

        Fixture.answer(dialog -> {
            Tree tree = selectionTree(dialog);
            tree.setSelectionPath(row(tree, "ok"));
            // Import-rename opens the rename dialog for the selected "ok" before anything is
            // written.
            Fixture.press(dialog, "test.selection.dialog.button.import.rename");
        }, rename -> {
            javax.swing.JTextField input = Fixture.find(rename, javax.swing.JTextField.class, "input");
            // While the text is "ok", a name already in the suite, the input shows in this colour;
            // the next lines check that a free name such as "ok2" turns it black.
            assertEquals(new Color(255, 136, 51), input.getForeground());
            input.setText("ok2");
            assertEquals(Color.BLACK, input.getForeground());
            Fixture.press(rename, "ok");
        });
        importTestcases();
        Fixture.awaitDialogs();
        // The renamed import adds a third test case and leaves "ok" as it was.
        assertEquals(3, suite.getTestcases().size());
        assertTrue(suite.findTestcase("ok2") != null);
        assertEquals("<a>1</a>", Fixture.read(source("ok2.request")));
        // The new name gets its own copies of the recorded request and response.
        assertEquals("<a>1</a>", Fixture.read(reference("ok2")));
    }
}
