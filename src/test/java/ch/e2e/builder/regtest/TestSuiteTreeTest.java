/*
 * Creates, renames, deletes, sorts and fills test suites by firing the tree's events and answering
 * their dialogs, then checks the suite objects, the suite folders and the includes in each
 * testsuite.xml. The static helpers create, importAll, rename and attributes are shared building
 * blocks: dialogs are answered by Fixture.answer and awaited, rename edits the name in the tree on
 * the Swing thread, and attributes reads an XML file directly. New suites are inserted at index 0,
 * which determines the order the tests expect before any sorting.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.event.CreateTestSuiteEvent;
import ch.e2e.builder.regtest.event.DeleteTestSuiteEvent;
import ch.e2e.builder.regtest.event.ImportTestcaseEvent;
import ch.e2e.builder.regtest.event.RenameTestSuiteEvent;
import ch.e2e.builder.regtest.event.SortTestSuiteEvent;
import ch.e2e.builder.regtest.gui.TestSuiteTreeView;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.swing.RegexTextField;
import ch.e2e.swing.Tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Test suites are created, renamed, deleted and sorted from the tree. */
public class TestSuiteTreeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void createdSuitesGetFoldersFilesAndIncludes() throws Throwable {
        File project = Fixture.project(temp);
        TestSuiteRootTreeModel model = Fixture.open(project);
        TestSuiteRoot root = model.getTestSuiteRoot();
        // Each suite is inserted at index 0, so Orders then Billing gives the order Billing,
        // Orders.
        TreeTestSuite orders = create(root, "Orders");
        TreeTestSuite billing = create(root, "Billing");
        TreeTestSuite export = create(orders, "Export");

        File suites = new File(project, "regressiontest/testsuite");
        assertEquals(Arrays.asList(billing, orders), root.getTestcases());
        assertEquals(Arrays.asList("Billing/testsuite.xml", "Orders/testsuite.xml"), attributes(new File(suites, "testsuite.xml"), "include", "file"));
        assertEquals(Arrays.asList("Export/testsuite.xml"), attributes(new File(suites, "Orders/testsuite.xml"), "include", "file"));
        // A suite file's root element is testcases and carries the suite name.
        assertEquals(Arrays.asList("Export"), attributes(new File(suites, "Orders/Export/testsuite.xml"), "testcases", "name"));
        assertTrue(new File(suites, "Billing/testsuite.xml").isFile());
        // Export is child 2 of Orders, after the two nodes that precede the test cases.
        assertSame(export, model.getChild(orders, 2));
    }

    @Test
    public void nameDialogRefusesAnEmptyNameAndANameTheChosenSuiteHolds() throws Throwable {
        TestSuiteRoot root = Fixture.open(Fixture.project(temp)).getTestSuiteRoot();
        TreeTestSuite orders = create(root, "Orders");
        create(orders, "Export");
        // Translations are looked up so the checks match the messages whatever the locale.
        String noName = Fixture.module().getTranslation("create.test.suite.input.name.error.no.name");
        String exists = Fixture.module().getTranslation("create.test.suite.input.name.error.name.exists");

        Fixture.answer(d -> {
            List<JRadioButton> choices = Fixture.findAll(d, JRadioButton.class, null);
            // Choice 0 creates inside the chosen suite Orders, where "Export" already exists.
            choices.get(0).doClick();
            assertTrue(Fixture.find(d, RegexTextField.class, null).getHeight() > 0); // the dialog fits its choice
            Fixture.checkName(d, "", false, noName);
            Fixture.checkName(d, "Export", false, exists);
            // Choice 1 creates in the parent, the root, which holds "Orders" but not "Export".
            choices.get(1).doClick(); // the parent suite holds "Orders", not "Export"
            Fixture.checkName(d, "Export", true, "");
            Fixture.checkName(d, "Orders", false, exists);
            choices.get(0).doClick();
            // Cancel creates nothing, as the name lists below confirm.
            Fixture.press(d, "cancel");
        });
        EventController.fire(new CreateTestSuiteEvent(this, orders, 0));
        Fixture.awaitDialogs();
        assertEquals(Arrays.asList("Orders"), Fixture.names(root));
        assertEquals(Arrays.asList("Export"), Fixture.names(orders));
    }

    @Test
    public void renameChangesFolderNameAndIncludeAndReportsAFailure() throws Throwable {
        File project = Fixture.project(temp);
        TestSuiteRoot root = Fixture.open(project).getTestSuiteRoot();
        create(root, "Orders");
        TreeTestSuite billing = create(root, "Billing");
        File suites = new File(project, "regressiontest/testsuite");

        rename(billing, "Invoices");
        assertEquals("Invoices", billing.getName());
        // The suite folder is renamed along with the name in the suite file and the parent's
        // include.
        assertFalse(new File(suites, "Billing").exists());
        assertEquals(Arrays.asList("Invoices"), attributes(new File(suites, "Invoices/testsuite.xml"), "testcases", "name"));
        assertEquals(Arrays.asList("Invoices/testsuite.xml", "Orders/testsuite.xml"), attributes(new File(suites, "testsuite.xml"), "include", "file"));

        List<String> texts = new ArrayList<>();
        Consumer<JDialog> report = d -> {
            Fixture.findAll(d, JLabel.class, null).forEach(label -> texts.add(label.getText()));
            Fixture.find(d, JButton.class, null).doClick();
        };
        Fixture.answer(report);
        // Renaming fails and the error dialog is answered by report, which collects its labels;
        // the name and file stay as they were.
        rename(billing, "Orders"); // its folder would be the one of "Orders"
        Fixture.awaitDialogs();
        assertTrue(texts.toString(), texts.contains("The test suite \"Invoices\" could not be renamed to \"Orders\"."));
        assertEquals("Invoices", billing.getName());
        assertEquals(Arrays.asList("Invoices"), attributes(new File(suites, "Invoices/testsuite.xml"), "testcases", "name"));

        Fixture.answer(report);
        // The root suite cannot be renamed; its name and includes remain unchanged.
        rename(root, "Root"); // the root suite stays where the program reads it
        Fixture.awaitDialogs();
        assertTrue(texts.toString(), texts.contains("The test suite \"Testsuites\" could not be renamed to \"Root\"."));
        assertEquals(Arrays.asList("Testsuites"), attributes(new File(suites, "testsuite.xml"), "testcases", "name"));
        assertEquals(Arrays.asList("Invoices/testsuite.xml", "Orders/testsuite.xml"), attributes(new File(suites, "testsuite.xml"), "include", "file"));
    }

    @Test
    public void deleteAsksThenRemovesSuiteIncludeFolderAndData() throws Throwable {
        File project = Fixture.project(temp, new String[] {"getOrder", "getOrderOk", "<a/>", "<a/>"});
        TestSuiteRoot root = Fixture.open(project).getTestSuiteRoot();
        TreeTestSuite orders = create(root, "Orders");
        TreeTestSuite export = create(orders, "Export");
        importAll(export, project);
        // Both suites hold a test case named getOrderOk, so deleting Export must leave the one in
        // Orders and its error entry.
        importAll(orders, project); // Orders holds a test case of the same name
        File errors = new File(orders.getTestSuiteFile().getParentFile(), "testsuite.errors");
        Fixture.write(errors, "<Errorlist><Testcase name=\"getOrderOk\"/></Errorlist>");
        File reference = new File(project, "regressiontest/reference/Orders/Export");
        File source = new File(project, "regressiontest/source/Orders/Export");
        assertTrue(reference.isDirectory() && source.isDirectory());

        // The first delete is cancelled and keeps Export; the second is confirmed.
        Fixture.answer(d -> Fixture.press(d, "cancel"), d -> Fixture.press(d, "ok"));
        EventController.fire(new DeleteTestSuiteEvent(this, export));
        assertSame(export, orders.getTest("Export"));
        EventController.fire(new DeleteTestSuiteEvent(this, export));
        Fixture.awaitDialogs();

        assertNull(orders.getTest("Export"));
        // Orders keeps three children: its two fixed nodes and getOrderOk.
        assertEquals(3, Fixture.tree().getModel().getChildCount(orders));
        assertEquals(Arrays.asList(), attributes(new File(project, "regressiontest/testsuite/Orders/testsuite.xml"), "include", "file"));
        assertEquals(Arrays.asList("getOrderOk"), attributes(orders.getTestSuiteFile(), "testcase", "name"));
        assertTrue(Fixture.read(errors).contains("getOrderOk"));
        // Deleting also removes the suite folder and its reference and source data.
        assertFalse(new File(project, "regressiontest/testsuite/Orders/Export").exists());
        assertFalse(reference.exists());
        assertFalse(source.exists());
    }

    @Test
    public void sortPutsTreeAndIncludesInAlphabeticalOrder() throws Throwable {
        File project = Fixture.project(temp);
        TestSuiteRoot root = Fixture.open(project).getTestSuiteRoot();
        create(root, "Orders");
        create(root, "Invoices");
        // Inserted at index 0 each, the suites stand as Zeta, Invoices, Orders before sorting.
        create(root, "Zeta");
        EventController.fire(new SortTestSuiteEvent(this, root));
        assertEquals(Arrays.asList("Invoices", "Orders", "Zeta"), Fixture.names(root));
        assertEquals(Arrays.asList("Invoices/testsuite.xml", "Orders/testsuite.xml", "Zeta/testsuite.xml"),
            attributes(new File(project, "regressiontest/testsuite/testsuite.xml"), "include", "file"));
    }

    /** "create test suite" on the parent, the name dialog answered with the name in the parent itself. */
    static TreeTestSuite create(TreeTestSuite parent, String name) throws Throwable {
        // The dialog uses the suite itself as target, so the new suite becomes a child of parent.
        Fixture.answer(d -> {
            own(d);
            Fixture.find(d, RegexTextField.class, null).setText(name);
            Fixture.press(d, "ok");
        });
        EventController.fire(new CreateTestSuiteEvent(TestSuiteTreeTest.class, parent, 0));
        Fixture.awaitDialogs();
        // Returns null if no suite of that name exists in parent after the dialog.
        return (TreeTestSuite) parent.getTest(name);
    }

    /**
     * "import test cases" on the suite, all recorded test cases of the project chosen in the dialog's project box
     * (the dialog shows the project chosen last, also one opened before).
     */
    static void importAll(TreeTestSuite suite, File project) throws Throwable {
        // Writes an empty project.e2ebuilder file into the folder before the dialog's project box
        // is set to that folder.
        Fixture.write(new File(project, "project.e2ebuilder"), "");
        Fixture.answer(d -> {
            own(d);
            Fixture.find(d, JComboBox.class, null).setSelectedItem(project);
            // Selects every recorded test case offered before confirming.
            Fixture.press(d, "test.selection.dialog.button.select.all");
            Fixture.press(d, "ok");
        });
        EventController.fire(new ImportTestcaseEvent(TestSuiteTreeTest.class, suite, 0));
        Fixture.awaitDialogs();
    }

    /** The rename item on the selected suite, the name edited in place. */
    private static void rename(TreeTestSuite suite, String name) throws Exception {
        TestSuiteTreeView view = Fixture.view();
        Tree tree = Fixture.tree();
        // The suite is selected on the Swing thread before the rename event fires.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(view.createTreePath(suite)));
        EventController.fire(new RenameTestSuiteEvent(TestSuiteTreeTest.class, suite));
        // The event is expected to start in-place editing; stopEditing commits the typed name,
        // which may fail and show the error dialog.
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(tree.isEditing());
            Fixture.find(tree, JTextField.class, null).setText(name);
            tree.stopEditing();
        });
    }

    /** Chooses the suite itself (not its parent) where the dialog offers the choice; the dialogs keep the last one. */
    static void own(JDialog dialog) {
        Fixture.findAll(dialog, JRadioButton.class, null).forEach(choice -> {
            // A radio button that is the first component of its container is taken as the choice
            // of the suite itself.
            if (choice.getParent().getComponent(0) == choice) {
                choice.setSelected(true);
            }
        });
    }

    /** The attribute of the root element or of each child element of the root with the tag, in document order. */
    static List<String> attributes(File file, String tag, String attribute) throws Exception {
        // Only the root and its direct children are examined, so deeper elements with the same tag
        // are not counted.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        List<String> values = new ArrayList<>();
        if (root.getTagName().equals(tag)) {
            values.add(root.getAttribute(attribute));
        }
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(tag)) {
                values.add(((Element) child).getAttribute(attribute));
            }
        }
        return values;
    }
}
