/*
 * Tests importing a recorded service as a test suite by firing ImportTestSuiteEvent on the root
 * suite. open() records five test cases over three operations with Fixture.project, then opens the
 * project through the host. Each test first queues its dialog answers with Fixture.answer, then
 * fires the event, then calls Fixture.awaitDialogs, which rethrows any failure from the answering
 * steps. The checks cover the suite per container, the skipping of test cases that were never run,
 * the reference data that is copied, and how a repeated import handles name conflicts.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.event.ImportTestSuiteEvent;
import ch.e2e.builder.regtest.model.TestImportTreeNode;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.Tree;

import com.jidesoft.swing.CheckBoxTree;

import java.io.File;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Import a recorded service, port or operation as a test suite. */
public class ImportTestSuiteTest {
    /**
     * Same folder prefix that Fixture.record writes under trace/testcases; reference() reuses it
     * so reference paths mirror the recorded layout.
     */
    private static final String PORT = "Orders.wsdl/OrderService/OrderPort/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both fields are set only by open(), so reference() and importTestSuite() need open() to have
     * run first.
     */
    private File project;
    private TreeTestSuite root;

    /** getOrder: "ok", "changed" run, "notRun" not; cancelOrder: "cancelOk" run; listOrders: nothing run. */
    private TestSuiteRootTreeModel open() throws Exception {
        project = Fixture.project(temp, new String[] {"getOrder", "ok", "<a>1</a>", "<a>1</a>"},
            new String[] {"getOrder", "changed", "<a>2</a>", "<a>3</a>"}, new String[] {"getOrder", "notRun", "<a>4</a>", null},
            new String[] {"cancelOrder", "cancelOk", "<c>1</c>", "<c>1</c>"}, new String[] {"listOrders", "listNotRun", "<l/>", null});
        Fixture.write(new File(project, "p.e2ebuilder"), "");
        TestSuiteRootTreeModel model = Fixture.open(project);
        root = model.getTestSuiteRoot();
        return model;
    }

    /** Selects the service in the dialog on this test's project (the dialog keeps the project it showed last). */
    private Tree selectService(JDialog dialog) {
        // Without this the tree would list the temporary project of an earlier test, because the
        // dialog keeps the project it showed last.
        Fixture.find(dialog, JComboBox.class, null).setSelectedItem(project);
        Tree tree = Fixture.find(dialog, Tree.class, null);
        // Only containers can be picked here: choosing the test case row "ok" leaves the selection
        // empty, as the next assertion checks.
        tree.setSelectionPath(ImportTestcaseTest.row(tree, "ok"));
        assertEquals(0, tree.getSelectionCount());
        tree.setSelectionPath(ImportTestcaseTest.row(tree, "OrderService"));
        return tree;
    }

    private void importService(JDialog dialog) {
        selectService(dialog);
        Fixture.press(dialog, "ok");
    }

    private void importTestSuite() {
        // The imported suite goes under the root at index 0.
        EventController.fire(new ImportTestSuiteEvent(this, root, 0));
    }

    private File reference(String suitePath, String operation, String test) {
        // The path goes through the imported suite's getPath(), so it follows wherever the import
        // placed that suite's folder.
        return new File(project, "regressiontest/reference/" + root.findTestSuite(suitePath).getPath() + "/" + PORT + operation + "/" + test + "/response.xml");
    }

    @Test
    public void importsAServiceAsASuiteWithASubSuitePerContainerHoldingRunTestcases() throws Throwable {
        TestSuiteRootTreeModel model = open();
        Fixture.answer(this::importService);
        importTestSuite();
        Fixture.awaitDialogs();

        TreeTestSuite service = root.findTestSuite("OrderService");
        // A negative index would mean the suite exists but the tree model does not show it under
        // the root.
        assertTrue(model.getIndexOfChild(root, service) >= 0);
        TreeTestSuite port = root.findTestSuite("OrderService/OrderPort");
        // The port holds two sub-suites, getOrder and cancelOrder; listOrders gets none because
        // its only test case has no recorded response.
        assertEquals(2, port.getTestcases().size());
        assertNull(port.getTest("listOrders"));
        TreeTestSuite getOrder = root.findTestSuite("OrderService/OrderPort/getOrder");
        assertEquals(2, getOrder.getTestcases().size());
        // notRun was recorded with a null response, so the import leaves it out.
        assertNull(getOrder.getTest("notRun"));
        assertEquals(1, root.findTestSuite("OrderService/OrderPort/cancelOrder").getTestcases().size());
        // The root suite file links the service suite through an include of that suite's folder
        // name plus testsuite.xml.
        assertTrue(Fixture.read(root.getTestSuiteFile()).contains("<include file=\"" + service.getTestSuiteFile().getParentFile().getName() + "/testsuite.xml\"/>"));
        assertTrue(Fixture.read(getOrder.getTestSuiteFile()).contains("<testcase name=\"changed\">"));
        // The reference holds the recorded response (<a>3</a>), not the request (<a>2</a>).
        assertEquals("<a>3</a>", Fixture.read(reference("OrderService/OrderPort/getOrder", "getOrder", "changed")));
        assertEquals("<c>1</c>", Fixture.read(reference("OrderService/OrderPort/cancelOrder", "cancelOrder", "cancelOk")));
    }

    @Test
    public void importingAgainMarksConflictsAndOverridesOnlyTheTickedOnesCancelChangesNothing() throws Throwable {
        open();
        Fixture.answer(this::importService);
        importTestSuite();
        Fixture.awaitDialogs();
        // Both references are set to "old" so that the later assertions show which ones a
        // re-import overwrote.
        Fixture.write(reference("OrderService/OrderPort/getOrder", "getOrder", "ok"), "old");
        Fixture.write(reference("OrderService/OrderPort/getOrder", "getOrder", "changed"), "old");

        // This snapshot of every file under regressiontest is compared after the cancelled import
        // to prove nothing was written.
        Map<String, String> before = Fixture.files(project);
        Fixture.answer(dialog -> {
            Tree tree = selectService(dialog);
            assertTrue(((TestImportTreeNode) tree.getSelectionPath().getLastPathComponent()).hasNameConflict());
            assertTrue(((TraceTestcase) ImportTestcaseTest.row(tree, "changed").getLastPathComponent()).hasNameConflict());
            Fixture.press(dialog, "ok");
        }, replace -> Fixture.press(replace, "cancel"));
        importTestSuite();
        Fixture.awaitDialogs();
        assertEquals(before, Fixture.files(project));

        // The import runs twice with "changed" unticked each time: first with the
        // override-reference box cleared, then ticked.
        for (boolean override : new boolean[] {false, true}) {
            Fixture.answer(this::importService, replace -> {
                CheckBoxTree tree = Fixture.find(replace, CheckBoxTree.class, null);
                tree.getCheckBoxTreeSelectionModel().removeSelectionPath(ImportTestcaseTest.row(tree, "changed"));
                Fixture.find(replace, JCheckBox.class, "override.testcase.checkbox.override.reference.data").setSelected(override);
                Fixture.press(replace, "ok");
            });
            importTestSuite();
            Fixture.awaitDialogs();
            // The reference of "ok" keeps "old" until the box is ticked; then the recorded
            // <a>1</a> replaces it.
            assertEquals(override ? "<a>1</a>" : "old", Fixture.read(reference("OrderService/OrderPort/getOrder", "getOrder", "ok")));
        }
        // After three imports the root still has one child and getOrder still two test cases, so
        // replacing conflicts never duplicates them.
        assertEquals(1, root.getTestcases().size());
        assertEquals(2, root.findTestSuite("OrderService/OrderPort/getOrder").getTestcases().size());
        assertEquals("<a>1</a>", Fixture.read(reference("OrderService/OrderPort/getOrder", "getOrder", "ok")));
        // "changed" was unticked in every run, so its reference is never touched.
        assertEquals("old", Fixture.read(reference("OrderService/OrderPort/getOrder", "getOrder", "changed")));
    }
}
