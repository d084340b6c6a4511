/*
 * Drives the regression-test module's test case dialogs end to end: each test builds a project
 * with one recorded call, opens it and adds the suite "Orders", then fires create, edit, rename or
 * delete events and checks the suite file, the errors file, reference data and the tree model.
 * Dialog handlers are registered with Fixture.answer before the event is fired, in the order the
 * dialogs will appear, and Fixture.awaitDialogs waits until they are handled. The fields project,
 * model and suite are shared by the helpers and must be set by open() before anything else.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.event.CreateTestcaseEvent;
import ch.e2e.builder.regtest.event.DeleteTestcaseEvent;
import ch.e2e.builder.regtest.event.EditTestPreferencesEvent;
import ch.e2e.builder.regtest.event.RenameTestcaseEvent;
import ch.e2e.builder.regtest.model.RunPreferencesPopupMenu;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.Tree;
import ch.e2e.test.TestType;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Create a test case, edit its preferences, rename and delete it. */
public class TestcaseTest {
    /**
     * JUnit gives each test its own fresh folder and deletes it afterwards, so the tests share no
     * project files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Project folder built by open(); the recorded testcases and reference paths are resolved from
     * it.
     */
    private File project;
    /**
     * Tree model of the opened project; a stale suite reference must be fetched again from it
     * after reload().
     */
    private TestSuiteRootTreeModel model;
    private TreeTestSuite suite;

    /**
     * Must run first in every test: it fills project, model and suite.
     */
    private void open() throws Exception {
        project = Fixture.project(temp, new String[] {"getOrder", "ok", "<a>1</a>", "<a>1</a>"});
        model = Fixture.open(project);
        TreeTestSuite root = model.getTestSuiteRoot();
        // Passing the current number of testcases as the index appends "Orders" after any existing
        // entries.
        suite = root.createNewTestsuite("Orders", root.getTestcases().size());
    }

    private Testcase importRecorded(TreeTestSuite target) throws Exception {
        // Appends the first recorded testcase at the end of target; it is then looked up by the
        // name "ok", the testcase named in the project array of open().
        target.importTestcase(Fixture.recorded(project).get(0), target.getTestcases().size(), true);
        return (Testcase) target.getTest("ok");
    }

    private static boolean okEnabled(JDialog dialog) {
        // The dialog names its OK button "ok", so this finds it without relying on the translated
        // caption.
        return Fixture.find(dialog, JButton.class, "ok").isEnabled();
    }

    /** "create test case" on the suite: test action TestcaseTest, then the preferences. */
    private void create(Consumer<JDialog> preferences) throws Throwable {
        // Two handlers: the first answers the list of test types by picking index 0, the second is
        // the given preferences handler.
        Fixture.answer(d -> {
            JList<?> actions = Fixture.find(d, JList.class, null);
            actions.setSelectedIndex(0);
            assertEquals("TestcaseTest", ((TestType) actions.getSelectedValue()).getName());
            Fixture.press(d, "ok");
        }, preferences);
        EventController.fire(new CreateTestcaseEvent(this, suite, 0));
        Fixture.awaitDialogs();
    }

    private void fillAction(JDialog d, String name) {
        Fixture.input(d, "key.option.test.name").setValue(name);
        Fixture.input(d, "run.testcase.test.operation").setValue("getOrder");
        Fixture.input(d, "run.testcase.test.testcase").setValue("ok");
        Fixture.input(d, "run.testcase.test.testcase.home").setValue("${source.folder}");
        // The name is appended to the output folder so each testcase writes to its own folder.
        Fixture.input(d, "run.testcase.test.output.folder").setValue("${output.folder}/" + name);
    }

    @Test
    public void createdTestcaseKeepsItsOptionsAndIsRenamed() throws Throwable {
        open();
        create(d -> {
            // OK starts disabled because the required fields are still empty.
            assertFalse(okEnabled(d));
            Fixture.press(d, "testcase.preferences.dialog.general.button.add");
            JideTabbedPane tabs = Fixture.find(d, JideTabbedPane.class, null);
            // Adding a compare adds a third tab, and its title follows the compare name typed at
            // 93.
            assertEquals(3, tabs.getTabCount());
            Fixture.input(d, "key.option.result.compare.name").setValue("Check");
            assertEquals("Check", tabs.getTitleAt(2));
            Fixture.input(d, "xml.compare.reference.file").setValue("${reference.folder}/getOrder/ok");
            Fixture.input(d, "xml.compare.test.file").setValue("${output.folder}/created");
            fillAction(d, "created");
            // The general tab's name label mirrors the test name typed into the action tab.
            assertEquals("created", Fixture.find(d, JLabel.class, "testcase.preferences.dialog.general.name").getText());
            assertTrue(okEnabled(d));
            Fixture.press(d, "ok");
        });
        Testcase created = (Testcase) suite.getTest("created");
        // A suite with no testcases has two model children (see the delete test, which counts 2),
        // so the first testcase is child 2.
        assertSame(created, model.getChild(suite, 2));
        assertTrue(Fixture.read(suite.getTestSuiteFile()).contains("<option name=\"run.testcase.test.operation\" value=\"getOrder\"/>"));

        // reopened from the file
        SwingUtilities.invokeAndWait(model::reload);
        suite = (TreeTestSuite) model.getTestSuiteRoot().getTest("Orders");
        Fixture.answer(d -> {
            assertEquals("getOrder", Fixture.input(d, "run.testcase.test.operation").getValue());
            // ${output.folder} is stored resolved, ending in ".$output/Orders/created".
            assertTrue(Fixture.input(d, "xml.compare.test.file").getValue().toString().endsWith(".$output/Orders/created"));
            assertEquals("Check", Fixture.find(d, JideTabbedPane.class, null).getTitleAt(2));
            Fixture.input(d, "run.testcase.test.operation").setValue("getOrder2");
            Fixture.press(d, "ok");
        });
        EventController.fire(new EditTestPreferencesEvent(this, (Testcase) suite.getTest("created")));
        Fixture.awaitDialogs();
        assertTrue(Fixture.read(suite.getTestSuiteFile()).contains("value=\"getOrder2\""));

        // rename: opens on the test action tab
        created = (Testcase) suite.getTest("created");
        // Putting the testcase on the error list makes the rename also rewrite testsuite.errors,
        // checked at 138.
        suite.addToErrorList(created);
        Tree tree = Fixture.tree();
        TreePath path = new TreePath(new Object[] {model.getRoot(), model.getTestSuiteRoot(), suite, created});
        // Expanding the parent makes the testcase row visible, so getPathBounds at 141 returns its
        // bounds.
        SwingUtilities.invokeAndWait(() -> tree.expandPath(path.getParentPath()));
        String newName = "renamedWithAMuchLongerName";
        Fixture.answer(d -> {
            // The rename dialog opens with tab 1, the test action tab, selected.
            assertEquals(1, Fixture.find(d, JideTabbedPane.class, null).getSelectedIndex());
            Fixture.input(d, "key.option.test.name").setValue(newName);
            Fixture.press(d, "ok");
        });
        EventController.fire(new RenameTestcaseEvent(this, created));
        Fixture.awaitDialogs();
        String file = Fixture.read(suite.getTestSuiteFile());
        assertTrue(file.contains("<testcase name=\"" + newName + "\">"));
        assertFalse(file.contains("\"created\""));
        String errors = Fixture.read(new File(suite.getTestSuiteFile().getParentFile(), "testsuite.errors"));
        assertTrue(errors.contains("name=\"" + newName + "\""));
        assertEquals(newName, model.toString(model.getChild(suite, 2)));
        // Renders the node as a leaf to measure the preferred width of the new, longer name.
        Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, created, false, false, true, 0, false);
        // The row must be at least that wide, so the renamed label is not cut off.
        assertTrue(tree.getPathBounds(path).width >= label.getPreferredSize().width); // the whole new name shows
    }

    @Test
    public void okNeedsEveryRequiredOptionAndCancelAddsNothing() throws Throwable {
        open();
        create(d -> {
            fillAction(d, "draft");
            assertTrue(okEnabled(d));
            // The added compare has empty required folders, so OK turns off until it is removed at
            // 152.
            Fixture.press(d, "testcase.preferences.dialog.general.button.add"); // a compare with empty required folders
            assertFalse(okEnabled(d));
            Fixture.press(d, "testcase.preferences.dialog.general.button.remove");
            assertTrue(okEnabled(d));
            // The testcase field depends on the operation: clearing the operation disables it and
            // OK.
            Fixture.input(d, "run.testcase.test.operation").setValue(null); // the test case depends on the operation
            assertFalse(Fixture.input(d, "run.testcase.test.testcase").isEnabled());
            assertFalse(okEnabled(d));
            Fixture.input(d, "run.testcase.test.operation").setValue("getOrder");
            assertTrue(Fixture.input(d, "run.testcase.test.testcase").isEnabled());
            Fixture.press(d, "cancel");
        });
        // Cancel leaves the suite without testcases, both in memory and in the suite file.
        assertTrue(suite.getTestcases().isEmpty());
        assertFalse(Fixture.read(suite.getTestSuiteFile()).contains("<testcase "));
    }

    @Test
    public void deleteAsksThenRemovesElementDataAndErrorEntry() throws Throwable {
        open();
        Testcase testcase = importRecorded(suite);
        suite.addToErrorList(testcase);
        // Importing the recorded testcase created its reference data under this folder.
        File reference = new File(project, "regressiontest/reference/Orders/Orders.wsdl/OrderService/OrderPort/getOrder/ok");
        assertTrue(reference.isDirectory());

        // Cancel answers the confirmation with No, so the testcase must stay (176).
        Fixture.answer(d -> Fixture.press(d, "cancel")); // No
        EventController.fire(new DeleteTestcaseEvent(this, testcase));
        Fixture.awaitDialogs();
        assertSame(testcase, suite.getTest("ok"));

        Fixture.answer(d -> Fixture.press(d, "ok")); // Yes
        EventController.fire(new DeleteTestcaseEvent(this, testcase));
        Fixture.awaitDialogs();
        assertNull(suite.getTest("ok"));
        // Only the two non-testcase children remain after the delete.
        assertEquals(2, model.getChildCount(suite));
        assertFalse(Fixture.read(suite.getTestSuiteFile()).contains("<testcase "));
        // Deleting also removes the reference data and the entry in testsuite.errors.
        assertFalse(reference.exists());
        assertFalse(Fixture.read(new File(suite.getTestSuiteFile().getParentFile(), "testsuite.errors")).contains("\"ok\""));
    }

    @Test
    public void testcasesOfAnIncludedLibraryAreReadOnly() throws Throwable {
        open();
        // The library is built with the model's library list and then added to it.
        Library library = new Library("Shared", model.getLibraries());
        model.getLibraries().add(library);
        importRecorded(library);
        // Including the library at index 0 makes it appear in the suite as a child test named
        // "Shared".
        suite.importLibrary(library, 0);
        TreeTestSuite included = (TreeTestSuite) suite.getTest("Shared");
        Testcase testcase = (Testcase) included.getTest("ok");
        Object[] path = {model.getRoot(), model.getTestSuiteRoot(), suite, included, testcase};
        // For a testcase inside an included library the model offers the run-preferences popup
        // menu.
        assertTrue(model.getPopupMenu(new TreePath[] {new TreePath(path)}) instanceof RunPreferencesPopupMenu);

        Fixture.answer(d -> {
            // The preferences dialog opens with its fields and OK disabled, so it can only be
            // cancelled.
            assertFalse(Fixture.input(d, "run.testcase.test.operation").isEnabled());
            assertFalse(okEnabled(d));
            Fixture.press(d, "cancel");
        });
        EventController.fire(new EditTestPreferencesEvent(this, testcase));
        Fixture.awaitDialogs();
    }
}
