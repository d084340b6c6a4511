/*
 * Moves test cases, suites and options the way a drop in the tree does, by handing
 * TestTransferEvents to the tree view on the event dispatch thread. It then checks the effect on
 * the model, on the suite XML files and on the reference and source data folders. setUp builds
 * Orders with two imported test cases and Billing holding Export. The first test runs a chain of
 * moves, each depending on the state the one before it left, and any dialog a move opens is
 * answered beforehand.
 */
package ch.e2e.builder.regtest;

import static ch.e2e.builder.regtest.TestSuiteTreeTest.attributes;
import static ch.e2e.builder.regtest.TestSuiteTreeTest.create;
import static ch.e2e.builder.regtest.TestSuiteTreeTest.importAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.gui.TestSuiteTreeView;
import ch.e2e.builder.regtest.gui.TestTransferEvent;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Testable;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test cases, test suites and options moved by drag and drop. The drop itself (TestTransferHandler.importData)
 * hands a TestTransferEvent to the tree view; the tests hand it the same event.
 */
public class MoveTest {
    /**
     * Port and operation prefix that assertData places between the suite path and the test case
     * name.
     */
    private static final String OPERATION = "Orders.wsdl/OrderService/OrderPort/getOrder/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by setUp.
     */
    private File project;
    private TestSuiteRoot root;
    private TreeTestSuite orders;
    private TreeTestSuite billing;
    private TreeTestSuite export;

    @Test
    public void movesShowInTreeSuiteFilesAndDataFolders() throws Throwable {
        setUp();
        Testable first = orders.getTestcases().get(0);
        Testable second = orders.getTestcases().get(1);

        drop(first, second); // on a test case of the same suite: after it
        assertEquals(Arrays.asList(second, first), orders.getTestcases());
        // The suite file lists its test cases in the new model order.
        assertEquals(Fixture.names(orders), attributes(suiteFile("Orders"), "testcase", "name"));

        drop(first, billing); // on a top-level suite: into it
        // The moved case is placed before Export in Billing.
        assertEquals(Arrays.asList(first, export), billing.getTestcases());
        assertEquals(Arrays.asList(first.getName()), attributes(suiteFile("Billing"), "testcase", "name"));
        assertEquals(Arrays.asList(second.getName()), attributes(suiteFile("Orders"), "testcase", "name"));
        // The test case's reference and source data follow it into Billing's folders.
        assertData("Billing", first.getName(), true);
        assertData("Orders", first.getName(), false);

        Fixture.answer(d -> {
            List<JRadioButton> choices = Fixture.findAll(d, JRadioButton.class, null);
            choices.get(0).doClick(); // into "Export" itself, not its parent
            Fixture.press(d, "ok");
        });
        drop(second, export); // on a deeper suite: asks
        Fixture.awaitDialogs();
        assertSame(export, second.getParent());
        assertEquals(Arrays.asList(second.getName()), attributes(suiteFile("Billing/Export"), "testcase", "name"));
        assertData("Billing/Export", second.getName(), true);
        assertData("Orders", second.getName(), false);

        export.getProperties().put("order.note", "/order/time"); // a property of its own goes along
        export.persistProperties();
        drop(export, orders); // a suite on another suite: folder, include and data
        assertTrue(Fixture.read(suiteFile("Orders/Export")).contains("<property name=\"order.note\" value=\"/order/time\"/>"));
        assertEquals(Arrays.asList("Export"), Fixture.names(orders)); // Orders is read again from its file
        assertEquals(Arrays.asList(first), billing.getTestcases());
        assertEquals(Arrays.asList("Export/testsuite.xml"), attributes(suiteFile("Orders"), "include", "file"));
        assertEquals(Arrays.asList(), attributes(suiteFile("Billing"), "include", "file"));
        assertFalse(new File(project, "regressiontest/testsuite/Billing/Export").exists());
        assertEquals(Arrays.asList(second.getName()), attributes(suiteFile("Orders/Export"), "testcase", "name"));
        assertData("Orders/Export", second.getName(), true);
        assertData("Billing/Export", second.getName(), false);

        // Takes the root's first options set.
        OptionContainer options = root.getTestSuiteOptions().get(root.getTestSuiteOptions().getKeys().iterator().next());
        TestSuiteTreeView view = Fixture.view();
        Object handler = Fixture.tree().getTransferHandler();
        // Moves the same options object to Billing: the root then has none, and its file loses the
        // options element that Billing's file gains, typed by name.
        SwingUtilities.invokeAndWait(() -> view.moveOptions(new TestTransferEvent(handler, options, billing.getTestSuiteOptions())));
        assertSame(options, billing.getTestSuiteOptions().get(options.getType()));
        assertEquals(0, root.getTestSuiteOptions().size());
        assertEquals(Arrays.asList(), attributes(suiteFile(""), "options", "type"));
        assertEquals(Arrays.asList(options.getType().getName()), attributes(suiteFile("Billing"), "options", "type"));
    }

    @Test
    public void dropOnADeeperSuiteHoldingTheNameIsRefusedAndChangesNothing() throws Throwable {
        setUp();
        importAll(export, project);
        Testable testcase = orders.getTestcases().get(0);
        Map<String, String> files = Fixture.files(project);
        // Holds values read inside the dialog answer so that they can be asserted after the dialog
        // closes.
        String[] state = new String[3];
        Fixture.answer(d -> {
            List<JRadioButton> choices = Fixture.findAll(d, JRadioButton.class, null);
            choices.get(0).doClick();
            // With Export chosen, ok is off and the label names the conflict; choosing Billing
            // turns ok on again.
            state[0] = String.valueOf(Fixture.find(d, JButton.class, "ok").isEnabled());
            state[1] = Fixture.find(d, FixedHeightLabel.class, null).getText();
            choices.get(1).doClick(); // its parent "Billing" does not hold it
            state[2] = String.valueOf(Fixture.find(d, JButton.class, "ok").isEnabled());
            choices.get(0).doClick();
            Fixture.press(d, "cancel");
        });
        // After the cancel, nothing has moved and the file snapshot taken before is unchanged.
        drop(testcase, export);
        Fixture.awaitDialogs();

        assertEquals("false", state[0]);
        assertEquals("The test suite \"Export\" already holds \"" + testcase.getName() + "\".", state[1]);
        assertEquals("true", state[2]);
        assertSame(orders, testcase.getParent());
        assertEquals(2, export.getTestcases().size());
        assertEquals(files, Fixture.files(project));

        importAll(billing, project); // Billing holds test cases of the names Export holds: moving Export keeps them
        drop(export, orders);
        // After Export moves, Billing's file still lists its own test cases, with the same names
        // as Export's.
        assertEquals(Fixture.names(export), attributes(suiteFile("Billing"), "testcase", "name"));
    }

    /** Orders (top-level) holding two imported test cases, Billing (top-level) holding Export. */
    private void setUp() throws Throwable {
        project = Fixture.project(temp, new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"},
            new String[] {"getOrder", "getOrderChanged", "<a/>", "<b/>"});
        root = Fixture.open(project).getTestSuiteRoot();
        orders = create(root, "Orders");
        billing = create(root, "Billing");
        export = create(billing, "Export");
        importAll(orders, project);
        assertEquals(2, orders.getTestcases().size());
    }

    /** What the transfer handler hands on when the test is dropped on the target. */
    private static void drop(Testable test, Testable target) throws Exception {
        TestSuiteTreeView view = Fixture.view();
        Object handler = Fixture.tree().getTransferHandler();
        // Runs the move on the event dispatch thread and waits for it to finish.
        SwingUtilities.invokeAndWait(() -> view.moveTest(new TestTransferEvent(handler, test, target)));
    }

    /**
     * An empty path gives the root suite's file.
     */
    private File suiteFile(String path) {
        return new File(project, "regressiontest/testsuite/" + path + "/testsuite.xml");
    }

    /**
     * Checks that the reference response and the source request of a test case both exist, or both
     * are absent, under the suite path, e.g.
     * reference/Billing/Orders.wsdl/OrderService/OrderPort/getOrder/<name>/response.xml.
     */
    private void assertData(String suitePath, String name, boolean there) {
        assertEquals(suitePath + " " + name, there, new File(project, "regressiontest/reference/" + suitePath + "/" + OPERATION + name + "/response.xml").isFile());
        assertEquals(suitePath + " " + name, there, new File(project, "regressiontest/source/" + suitePath + "/" + OPERATION + name + ".request").isFile());
    }
}
