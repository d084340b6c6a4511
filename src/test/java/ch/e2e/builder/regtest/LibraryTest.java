/*
 * Drives the regression-test builder through its event controller to check libraries end to end.
 * Each test opens a generated project in a temporary folder, fires the events the menus fire,
 * answers the dialogs those events open through Fixture, and then checks both the tree model and
 * the XML and data files on disk. The helpers library, suite, include and rename each wrap one
 * user action: they register the dialog answer first, fire the event, and wait for the dialogs
 * before returning, so callers see settled state. open must run first because it sets project and
 * model, which every other helper reads.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.application.abstracts.DoTransactionEvent;
import ch.e2e.builder.regtest.event.AddOptionsEvent;
import ch.e2e.builder.regtest.event.CreateLibraryEvent;
import ch.e2e.builder.regtest.event.CreateTestSuiteEvent;
import ch.e2e.builder.regtest.event.DeleteTestSuiteEvent;
import ch.e2e.builder.regtest.event.DeleteTestcaseEvent;
import ch.e2e.builder.regtest.event.ImportLibraryEvent;
import ch.e2e.builder.regtest.event.RenameTestSuiteEvent;
import ch.e2e.builder.regtest.event.UseAsLibraryEvent;
import ch.e2e.builder.regtest.model.RunRemovePopupMenu;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.TestSuiteRunTransaction;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.RegexTextField;
import ch.e2e.swing.Tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Libraries are created, filled, included in suites, made from a suite and removed; changes reach every include. */
public class LibraryTest {
    /**
     * Path of the WSDL port under which recorded data is stored; the reference, source and output
     * paths in the assertions append the operation and test case name after it.
     */
    private static final String OPERATION = "Orders.wsdl/OrderService/OrderPort/";

    /**
     * Gives each test a fresh folder that is removed afterwards, so the projects of different
     * tests never share files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by open; null until a test calls it.
     */
    private TestSuiteRootTreeModel model;
    private File project;

    @Test
    public void includedLibraryShowsReadOnlyInEachSuiteAndRunsThere() throws Throwable {
        open(new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"});
        Library common = library("Common");
        // A library's file has the root element "library", which is how it is told apart from a
        // suite file on disk.
        assertEquals("library", rootElement(common.getTestSuiteFile()));
        common.importTestcase(recorded("getOrderOk"), 0, true);
        TreeTestSuite orders = suite("Orders");
        TreeTestSuite billing = suite("Billing");
        include(orders, common);
        include(billing, common);

        for (TreeTestSuite suite : Arrays.asList(orders, billing)) {
            // An include shows up in the suite as a child test named after the library.
            TreeTestSuite included = (TreeTestSuite) suite.getTest("Common");
            assertTrue(included.isLibrary());
            assertEquals(Arrays.asList("getOrderOk"), Fixture.names(included));
            // The include path is relative to the including suite's file: from
            // testsuite/Orders/testsuite.xml, "../libraries/Common/testsuite.xml" resolves to
            // testsuite/libraries/Common/testsuite.xml.
            assertEquals(Arrays.asList("../libraries/Common/testsuite.xml"), includes(suite.getTestSuiteFile()));
            // An included library offers only the run/remove popup menu in the suite that includes
            // it, which is what makes it read-only there.
            assertTrue(model.getPopupMenu(new TreePath[] {Fixture.view().createTreePath(included)}) instanceof RunRemovePopupMenu);
        }

        // Runs every suite from the root, so the library runs once inside each include. The run
        // happens on a separate transaction thread, which the test joins for at most 30 seconds
        // and then flushes before it reads any results.
        EventController.fire(new DoTransactionEvent(this, new TestSuiteRunTransaction(), model.getTestSuiteRoot()));
        E2EBuilder.getInstance().getLastTransactionThread().join(30000);
        Fixture.flush();
        for (String suite : new String[] {"Orders", "Billing"}) {
            // Results are looked up through each including suite, because each include holds its
            // own run of the library's test case.
            Testcase run = ((TreeTestSuite) model.getTestSuiteRoot().findTestSuite(suite).getTest("Common")).findTestcase("getOrderOk");
            assertTrue(run.isRun() && run.getErrors().isEmpty());
            // Output is stored under the including suite and then the library, for example
            // .$output/Billing/Common/Orders.wsdl/OrderService/OrderPort/getOrder/getOrderOk/response.xml,
            // so the two runs write to separate files.
            assertTrue(new File(project, "regressiontest/.$output/" + suite + "/Common/" + OPERATION + "getOrder/getOrderOk/response.xml").isFile());
        }
    }

    @Test
    public void useAsLibraryMovesTheSuiteWithItsDataIntoTheLibrariesAndLeavesAnInclude() throws Throwable {
        open(new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"});
        TreeTestSuite export = suite("Export");
        export.importTestcase(recorded("getOrderOk"), 0, true);

        Fixture.answer(d -> Fixture.press(d, "ok")); // the name offered: the suite's own
        EventController.fire(new UseAsLibraryEvent(this, export));
        Fixture.awaitDialogs();

        // No library existed before, so the only library must be the one made from the suite.
        Library library = libraries().get(0);
        assertEquals("Export", library.getName());
        assertEquals(Arrays.asList("getOrderOk"), Fixture.names(library));
        File suites = new File(project, "regressiontest/testsuite");
        assertEquals("library", rootElement(new File(suites, "libraries/Export/testsuite.xml")));
        // The root suite file now includes the library in place of the suite, and the suite's own
        // folder is gone.
        assertEquals(Arrays.asList("libraries/Export/testsuite.xml"), includes(new File(suites, "testsuite.xml")));
        assertFalse(new File(suites, "Export").exists());
        TreeTestSuite included = (TreeTestSuite) model.getTestSuiteRoot().getTest("Export");
        assertTrue(included.isLibrary());
        // The reference and source data move from Export to libraries/Export along with the suite
        // file.
        assertTrue(new File(project, "regressiontest/reference/libraries/Export/" + OPERATION + "getOrder/getOrderOk/response.xml").isFile());
        assertTrue(new File(project, "regressiontest/source/libraries/Export/" + OPERATION + "getOrder/getOrderOk.request").isFile());
        assertFalse(new File(project, "regressiontest/source/Export").exists());
    }

    @Test
    public void changesOfALibraryReachEverySuiteIncludingIt() throws Throwable {
        // Two recorded test cases, so that a second one can be added to the library after both
        // includes already exist.
        open(new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"}, new String[] {"cancelOrder", "cancelOrderOk", "<c/>", "<c/>"});
        Library common = library("Common");
        common.importTestcase(recorded("getOrderOk"), 0, true);
        TreeTestSuite orders = suite("Orders");
        TreeTestSuite billing = suite("Billing");
        include(orders, common);
        include(billing, common);

        // Index 1 places the new case after getOrderOk; both suites see it in that order without
        // being included again.
        common.importTestcase(recorded("cancelOrderOk"), 1, true);
        assertIncluded("Common", orders, billing, "getOrderOk", "cancelOrderOk");

        // The rename renames the library's folder and rewrites the include paths in every suite
        // that includes it.
        rename(common, "Shared");
        assertIncluded("Shared", orders, billing, "getOrderOk", "cancelOrderOk");
        assertFalse(new File(project, "regressiontest/testsuite/libraries/Common").exists());
        for (TreeTestSuite suite : Arrays.asList(orders, billing)) {
            assertEquals(Arrays.asList("../libraries/Shared/testsuite.xml"), includes(suite.getTestSuiteFile()));
            assertTrue(((TreeTestSuite) suite.getTest("Shared")).getTestSuiteFile().isFile());
        }

        // Deleting a test case inside the library asks for confirmation; it then disappears from
        // both includes and its reference data folder is removed.
        Fixture.answer(d -> Fixture.press(d, "ok"));
        EventController.fire(new DeleteTestcaseEvent(this, common.findTestcase("getOrderOk")));
        Fixture.awaitDialogs();
        assertIncluded("Shared", orders, billing, "cancelOrderOk");
        assertFalse(new File(project, "regressiontest/reference/libraries/Shared/" + OPERATION + "getOrder").exists());
    }

    @Test
    public void namesAreCheckedRemoveDropsOneIncludeAndDeletingTheLibraryDropsAllAndKeepsSuiteData() throws Throwable {
        open(new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"});
        // The expected error texts come from the module's translations, so the check holds
        // whatever the language.
        String noName = Fixture.module().getTranslation("create.library.input.name.error.no.name");
        String exists = Fixture.module().getTranslation("create.library.input.name.error.name.exists");
        TreeTestSuite orders = suite("Orders"); // a library may share its name with a suite, not with a library
        Library library = library("Orders");
        // Checks that an empty name and the existing library name are refused with their messages
        // and that a new name is accepted, then cancels so that no second library is made.
        Fixture.answer(d -> {
            Fixture.checkName(d, "", false, noName);
            Fixture.checkName(d, "Orders", false, exists);
            Fixture.checkName(d, "Billing", true, "");
            Fixture.press(d, "cancel");
        });
        EventController.fire(new CreateLibraryEvent(this));
        Fixture.awaitDialogs();
        assertEquals(1, libraries().size());

        // The suite Orders and the library Orders both get getOrderOk, so that deleting the
        // library later can show that the suite's data is kept apart.
        orders.importTestcase(recorded("getOrderOk"), 0, true);
        library.importTestcase(recorded("getOrderOk"), 0, true);
        TreeTestSuite billing = suite("Billing");
        include(billing, library);
        // The root suite includes the library as well, so that removing one include can be told
        // apart from deleting the library.
        include(model.getTestSuiteRoot(), library);
        File suites = new File(project, "regressiontest/testsuite");
        // Two dialogs are answered in turn: in the first, the first list entry is chosen before
        // ok; the second is simply confirmed.
        Fixture.answer(d -> {
            Fixture.find(d, JList.class, null).setSelectedIndex(0);
            Fixture.press(d, "ok");
        }, d -> Fixture.press(d, "ok"));
        EventController.fire(new AddOptionsEvent(this, library.getTestSuiteOptions())); // the includes follow, the suite stays
        Fixture.awaitDialogs();
        assertEquals(1, library.getTestSuiteOptions().size());
        assertEquals(Arrays.asList("getOrderOk"), Fixture.names(orders));
        assertTrue(new File(suites, "Orders/testsuite.xml").isFile());

        Fixture.answer(d -> Fixture.press(d, "ok"));
        // include inserts at index 0, so the root's first child is the library's include. Removing
        // it drops only the root's include: the root file keeps Billing and Orders (Billing first,
        // as suites are also created at index 0), the library keeps its test case, and Billing
        // still includes it.
        EventController.fire(new DeleteTestSuiteEvent(this, (TreeTestSuite) model.getTestSuiteRoot().getTestcases().get(0)));
        Fixture.awaitDialogs();
        assertEquals(Arrays.asList("Billing/testsuite.xml", "Orders/testsuite.xml"), includes(new File(suites, "testsuite.xml")));
        assertTrue(Fixture.read(library.getTestSuiteFile()).contains("<testcase name=\"getOrderOk\">"));
        assertEquals(Arrays.asList("Orders"), Fixture.names(billing));

        Fixture.answer(d -> Fixture.press(d, "ok"));
        // Deleting the library itself removes its folder and every include of it, while the data
        // of the suite that shares its name stays.
        EventController.fire(new DeleteTestSuiteEvent(this, library));
        Fixture.awaitDialogs();
        assertTrue(libraries().isEmpty());
        assertFalse(new File(suites, "libraries/Orders").exists());
        assertNull(billing.getTest("Orders"));
        assertEquals(Arrays.asList(), includes(billing.getTestSuiteFile()));
        assertTrue(new File(project, "regressiontest/reference/Orders/" + OPERATION + "getOrder/getOrderOk/response.xml").isFile());
        assertTrue(new File(project, "regressiontest/source/Orders/" + OPERATION + "getOrder/getOrderOk.request").isFile());
    }

    private void open(String[]... testcases) throws Exception {
        project = Fixture.project(temp, testcases);
        model = Fixture.open(project);
    }

    /** "create library" on the Libraries node, named in the name dialog. */
    private Library library(String name) throws Throwable {
        Fixture.answer(named(name));
        EventController.fire(new CreateLibraryEvent(this));
        Fixture.awaitDialogs();
        for (Library library : model.getLibraries()) {
            if (library.getName().equals(name)) {
                return library;
            }
        }
        throw new AssertionError("no library " + name);
    }

    /** "create test suite" on the root suite. */
    private TreeTestSuite suite(String name) throws Throwable {
        // Returns null if no suite of that name was created, because getTest yields null for an
        // unknown name.
        Fixture.answer(named(name));
        EventController.fire(new CreateTestSuiteEvent(this, model.getTestSuiteRoot(), 0));
        Fixture.awaitDialogs();
        return (TreeTestSuite) model.getTestSuiteRoot().getTest(name);
    }

    /** "include library" on the suite, the library chosen in the selection dialog. */
    private void include(TreeTestSuite suite, Library library) throws Throwable {
        Fixture.answer(d -> {
            // The selection path starts at the libraries node, not at the model root.
            Fixture.find(d, Tree.class, null).setSelectionPath(new TreePath(new Object[] {model.getLibraries(), library}));
            Fixture.press(d, "ok");
        });
        // Index 0 makes the include the suite's first child.
        EventController.fire(new ImportLibraryEvent(this, suite, 0));
        Fixture.awaitDialogs();
    }

    /** The rename item, the name edited in place in the tree. */
    private void rename(TreeTestSuite suite, String name) throws Exception {
        Tree tree = Fixture.tree();
        TreePath path = Fixture.view().createTreePath(suite);
        // The selection is set on the event dispatch thread and completed before the rename event
        // fires.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
        EventController.fire(new RenameTestSuiteEvent(this, suite));
        // The tree's editor field takes the new name, and stopEditing commits the edit that
        // performs the rename.
        SwingUtilities.invokeAndWait(() -> {
            Fixture.find(tree, JTextField.class, null).setText(name);
            tree.stopEditing();
        });
    }

    /**
     * Answer for the name dialogs: types the name into the checked field and presses ok.
     */
    private static Consumer<JDialog> named(String name) {
        return d -> {
            Fixture.find(d, RegexTextField.class, null).setText(name);
            Fixture.press(d, "ok");
        };
    }

    /**
     * Checks that both suites' includes list the given tests in order, naming the suite in the
     * failure message.
     */
    private static void assertIncluded(String library, TreeTestSuite first, TreeTestSuite second, String... tests) {
        for (TreeTestSuite suite : Arrays.asList(first, second)) {
            assertEquals(suite.getName(), Arrays.asList(tests), Fixture.names((TreeTestSuite) suite.getTest(library)));
        }
    }

    /**
     * Copies the libraries into a list so that callers can use get, size and isEmpty.
     */
    private List<Library> libraries() {
        List<Library> result = new ArrayList<>();
        model.getLibraries().forEach(result::add);
        return result;
    }

    /**
     * Returns null when no recorded test case has that name.
     */
    private TraceTestcase recorded(String name) {
        return Fixture.recorded(project).stream().filter(testcase -> name.equals(testcase.getTestName())).findFirst().orElse(null);
    }

    /**
     * Parses the file with a new DOM builder and returns the tag of its root element.
     */
    private static String rootElement(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getNodeName();
    }

    /**
     * Collects the file attribute of every include element in document order, giving an empty list
     * when there are none.
     */
    private static List<String> includes(File file) throws Exception {
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("include");
        List<String> files = new ArrayList<>();
        for (int i = 0; i < elements.getLength(); i++) {
            files.add(((Element) elements.item(i)).getAttribute("file"));
        }
        return files;
    }
}
