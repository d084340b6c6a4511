/*
 * Drives the options and properties of a test suite through the same events, dialogs and popup
 * items a user would trigger, then checks the tree model, the saved suite file and the values a
 * test case actually runs with. Each test first calls open, which builds a project with two
 * recorded getOrder test cases and imports them into a new suite "Orders". Dialogs are answered by
 * the lambdas passed to Fixture.answer, one lambda per dialog in the order they open, and
 * Fixture.awaitDialogs waits for them. Options are added, replaced, removed or shown read-only,
 * and properties are edited and reloaded.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.event.AddOptionsEvent;
import ch.e2e.builder.regtest.event.RemoveOptionsEvent;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.traceviewer.execute.RunTestcaseTest;
import ch.e2e.event.EventController;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.TestType;
import ch.e2e.test.TypeFactory;
import ch.e2e.test.Utilities;
import ch.e2e.test.options.Option;

import com.jidesoft.swing.CheckBoxTree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import junit.framework.TestResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Options and properties of test suites. */
public class OptionsTest {
    /**
     * Reuses the option keys of the test case type so that these tests and RunTestcaseTest name
     * the same operation and host options.
     */
    private static final String OPERATION = RunTestcaseTest.OPERATION, HOST = RunTestcaseTest.HOST;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by open; every test must call open before using these fields.
     */
    private File project;
    private TestSuiteRootTreeModel model;
    private TreeTestSuite suite;
    private TestType type;

    /** Recorded getOrder/ok and getOrder/other imported into a suite "Orders". */
    private void open() throws Exception {
        project = Fixture.project(temp, new String[] {"getOrder", "ok", "<a>1</a>", "<a>1</a>"},
            new String[] {"getOrder", "other", "<a>2</a>", "<a>2</a>"});
        model = Fixture.open(project);
        type = TypeFactory.getInstance().getType("TestcaseTest");
        TreeTestSuite root = model.getTestSuiteRoot();
        // Passing the current test case count as the index places "Orders" after the root's
        // existing test cases.
        suite = root.createNewTestsuite("Orders", root.getTestcases().size());
        // The third argument is passed as true for every import, and each test case is appended at
        // the current end so the suite keeps the recorded order.
        for (TraceTestcase testcase : Fixture.recorded(project))
            suite.importTestcase(testcase, suite.getTestcases().size(), true);
    }

    /**
     * Creates a container of the test case type, fills it from alternating key and value
     * arguments, registers it on the owner and writes it to the owner's file; the argument count
     * must be even, e.g. (HOST, "h") sets one option.
     */
    private OptionContainer setOptions(TreeTestSuite owner, String... keysAndValues) throws Exception {
        OptionContainer options = type.newInstance();
        for (int i = 0; i < keysAndValues.length; i += 2)
            options.setOption(keysAndValues[i], keysAndValues[i + 1]);
        owner.getTestSuiteOptions().put(type, options);
        owner.persistOptions(options);
        return options;
    }

    private TreePath path(Object... nodes) {
        // Tree paths in the model always start with the invisible root and the test suite root, so
        // callers pass only the nodes below them.
        TreePath path = new TreePath(new Object[] {model.getRoot(), model.getTestSuiteRoot()});
        for (Object node : nodes)
            path = path.pathByAddingChild(node);
        return path;
    }

    /**
     * Builds the popup for a single selected path and picks the item whose key matches, so tests
     * can check or click exactly what a right-click would offer.
     */
    private JMenuItem popupItem(TreePath path, String key) {
        return Fixture.find(model.getPopupMenu(new TreePath[] {path}), JMenuItem.class, key);
    }

    /** The value the test case's action runs with. */
    private static Object ranWith(Testcase testcase, String key) {
        // Running first makes the test hold the options it was actually executed with, including
        // values inherited from enclosing suites.
        testcase.run(new TestResult());
        Option option = testcase.getTest().getOptions().get(key);
        // The key must be present in either the normal or the advanced options, which are searched
        // in that order.
        return (option != null ? option : testcase.getTest().getAdvancedOptions().get(key)).getEffectiveValue();
    }

    @Test
    public void addedOptionsArePersistedShownAndRemoved() throws Throwable {
        open();
        TestSuiteOptions node = suite.getTestSuiteOptions();
        // The three answers handle, in turn, the type chooser (two types offered at first), the
        // option editor for the chosen type, and the question whether test case values should be
        // replaced.
        Fixture.answer(d -> {
            JList<?> types = Fixture.find(d, JList.class, null);
            assertEquals(2, types.getModel().getSize());
            types.setSelectedValue(type, false);
            Fixture.press(d, "ok");
        }, d -> {
            // A freshly added container shows no test name option component.
            assertTrue(Fixture.findAll(d, OptionComponent.class, "key.option.test.name").isEmpty());
            Fixture.input(d, OPERATION).setValue("opA");
            Fixture.press(d, "ok");
        }, d -> Fixture.press(d, "cancel")); // the replace dialog: keep the test cases' own values
        EventController.fire(new AddOptionsEvent(this, node));
        Fixture.awaitDialogs();
        OptionContainer added = node.get(type);
        // The new container becomes the first child of the suite's options node in the tree.
        assertSame(added, model.getChild(node, 0));
        String file = Fixture.read(suite.getTestSuiteFile());
        assertTrue(file.contains("<options type=\"TestcaseTest\">\n    <option name=\"" + OPERATION + "\" value=\"opA\"/>"));
        // Counts occurrences by splitting: three matches give four pieces, hence length - 1; the
        // three are the suite's new value plus the own value each of the two test cases kept after
        // Cancel.
        assertEquals(3, file.split("name=\"" + OPERATION + "\"").length - 1);

        // only types the suite lacks; Cancel adds nothing
        Fixture.answer(d -> {
            JList<?> types = Fixture.find(d, JList.class, null);
            // With TestcaseTest already added, only one type is still offered.
            assertEquals(1, types.getModel().getSize());
            types.setSelectedIndex(0);
            Fixture.press(d, "ok");
        }, d -> Fixture.press(d, "cancel"));
        EventController.fire(new AddOptionsEvent(this, node));
        Fixture.awaitDialogs();
        assertEquals(1, node.size());

        Fixture.answer(d -> Fixture.press(d, "ok")); // Yes
        // Removing is confirmed by the answer registered just before the click.
        JMenuItem remove = popupItem(path(suite, node, added), "popup.menu.item.remove.options");
        SwingUtilities.invokeAndWait(remove::doClick);
        Fixture.awaitDialogs();
        assertEquals(0, node.size());
        assertFalse(Fixture.read(suite.getTestSuiteFile()).contains("opA"));

        // options that cannot be saved are not added, and the user is told
        Fixture.write(suite.getTestSuiteFile(), "broken");
        List<String> texts = new ArrayList<>();
        Fixture.answer(d -> {
            Fixture.find(d, JList.class, null).setSelectedValue(type, false);
            Fixture.press(d, "ok");
        }, d -> Fixture.press(d, "ok"), error -> {
            Fixture.findAll(error, JLabel.class, null).forEach(label -> texts.add(label.getText()));
            Fixture.find(error, JButton.class, null).doClick();
        });
        EventController.fire(new AddOptionsEvent(this, node));
        Fixture.awaitDialogs();
        // The failed save leaves the options node empty, as before this attempt.
        assertEquals(0, node.size());
        assertTrue(texts.toString(), texts.contains("The options of the test suite \"Orders\" could not be saved."));
    }

    @Test
    public void replacedValuesGiveWayToTheNearestSuiteValues() throws Throwable {
        open();
        // The root gets only a host; Orders overrides the host and adds an operation, which sets
        // up a two-level inheritance.
        setOptions(model.getTestSuiteRoot(), HOST, "rootHost");
        OptionContainer options = setOptions(suite, OPERATION, "opA", HOST, "ordersHost");
        Testcase ok = (Testcase) suite.getTest("ok");
        Testcase other = (Testcase) suite.getTest("other");

        // The editor starts with the saved "opA" and changes it to "opB"; the second dialog is a
        // check box tree in which only the ok test case is ticked, so only that test case gives up
        // its own values.
        Fixture.answer(d -> {
            assertEquals("opA", Fixture.input(d, OPERATION).getValue());
            Fixture.input(d, OPERATION).setValue("opB");
            Fixture.press(d, "ok");
        }, d -> {
            CheckBoxTree tree = Fixture.find(d, CheckBoxTree.class, null);
            for (int i = 0; i < tree.getRowCount(); i++)
                if (tree.getPathForRow(i).getLastPathComponent() == ok.getTest())
                    tree.getCheckBoxTreeSelectionModel().setSelectionPath(tree.getPathForRow(i));
            Fixture.press(d, "ok");
        });
        JMenuItem edit = popupItem(path(suite, suite.getTestSuiteOptions(), options), "popup.menu.item.edit.options");
        SwingUtilities.invokeAndWait(edit::doClick);
        Fixture.awaitDialogs();

        String file = Fixture.read(suite.getTestSuiteFile());
        assertTrue(file.contains("value=\"opB\""));
        // Takes the text from the ok element up to the other element, which relies on ok being
        // written first and both elements existing.
        String okElement = file.substring(file.indexOf("<testcase name=\"ok\">"), file.indexOf("<testcase name=\"other\">"));
        // The ticked test case no longer stores its own operation or host, so it inherits from the
        // suite.
        assertFalse(okElement.contains(OPERATION) || okElement.contains(HOST));
        assertEquals("opB", ranWith(ok, OPERATION));
        assertEquals("ordersHost", ranWith(ok, HOST));
        // The unticked test case still runs with its own recorded operation rather than the
        // suite's "opB".
        assertEquals("Orders.wsdl/OrderService/OrderPort/getOrder", ranWith(other, OPERATION));

        Fixture.answer(d -> Fixture.press(d, "ok"));
        EventController.fire(new RemoveOptionsEvent(this, options));
        Fixture.awaitDialogs();
        // With the Orders options gone, no suite supplies an operation, while the host falls back
        // to the root's "rootHost".
        assertNull(ranWith(ok, OPERATION));
        assertEquals("rootHost", ranWith(ok, HOST));
    }

    @Test
    public void libraryOptionsAreShownReadOnlyAndSuitePropertiesAreEdited() throws Throwable {
        open();
        // A library with its own options is registered in the model, then imported at index 0 of
        // Orders, where it appears as an included suite named after the library.
        Library library = new Library("Shared", model.getLibraries());
        model.getLibraries().add(library);
        setOptions(library, OPERATION, "libOp");
        suite.importLibrary(library, 0);
        TreeTestSuite included = (TreeTestSuite) suite.getTest("Shared");
        OptionContainer options = included.getTestSuiteOptions().get(type);
        TreePath path = path(suite, included, included.getTestSuiteOptions(), options);
        // Options coming from a library cannot be removed from the including suite, and the edit
        // item only shows them.
        assertFalse(popupItem(path, "popup.menu.item.remove.options").isVisible());
        JMenuItem show = popupItem(path, "popup.menu.item.edit.options");
        assertEquals("Show options ...", show.getText());
        Fixture.answer(d -> {
            assertEquals("libOp", Fixture.input(d, OPERATION).getValue());
            // The library's value is displayed but its input is disabled.
            assertFalse(Fixture.input(d, OPERATION).isEnabled());
            Fixture.press(d, "cancel");
        });
        SwingUtilities.invokeAndWait(show::doClick);
        Fixture.awaitDialogs();

        // The properties dialog gets a new row in its resources table, filled in as name my.prop
        // with value x.
        Fixture.answer(d -> {
            JTable table = Fixture.find(d, JTable.class, "resources");
            Fixture.press(d, "add");
            table.setValueAt("my.prop", table.getRowCount() - 1, 0);
            table.setValueAt("x", table.getRowCount() - 1, 1);
            Fixture.press(d, "ok");
        });
        TreePath properties = path(suite, suite.getProperties());
        // Opening the properties node through the model's execute action shows the dialog answered
        // above.
        SwingUtilities.invokeAndWait(() -> model.getExecuteAction(new TreePath[] {properties}));
        Fixture.awaitDialogs();
        assertEquals("x", suite.getProperties().get("my.prop"));
        // The property is visible both on the suite and in the properties collected for one of its
        // test cases.
        assertEquals("x", Utilities.collectProperties((Testcase) suite.getTest("ok")).get("my.prop"));
        String file = Fixture.read(suite.getTestSuiteFile()); // written, the rest of the file as it was
        // (?s) lets .* span lines; the new property must follow the existing reference.folder
        // property and precede the include and the test cases.
        assertTrue(file, file.matches("(?s).*<property name=\"reference.folder\" value=\"\\$\\{project.folder}/regressiontest/reference/Orders\"/>.*"
            + "<property name=\"my.prop\" value=\"x\"/>\\s*<include file=.*<testcase name=\"ok\">.*"));
        // Opening the project again from disk proves the property was saved, not only held in
        // memory.
        TreeTestSuite reopened = (TreeTestSuite) Fixture.open(project).getTestSuiteRoot().getTest("Orders");
        assertEquals("x", reopened.getProperties().get("my.prop"));
    }
}
