/*
 * Builds the context menu of a test case on top of the run menu and fires an event for each chosen
 * action. The super constructor calls addItems, which appends the preferences, rename and delete
 * items after the inherited ones. Before the menu shows, setTest must be called for the clicked
 * test case. It stores the test that the listeners read back through getTestcase, and it sets
 * which items are enabled.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.DeleteTestcaseEvent;
import ch.e2e.builder.regtest.event.EditTestPreferencesEvent;
import ch.e2e.builder.regtest.event.RenameTestcaseEvent;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.event.EventController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Popup menu of a test case: run, preferences, rename and delete.
 */
public class TestPopupMenu
    extends RunPopupMenu {
    // no initializers: the fields are set by addItems(), called from the super constructor
    private JMenuItem preferencesItem;
    private JMenuItem renameItem;
    private JMenuItem deleteItem;

    public TestPopupMenu(E2EBuilderModule module) {
        super(module);
    }

    public void setTest(Testcase test) {
        super.setTest(test);
        final boolean canWrite = test.canWrite();
        // the run item added by RunPopupMenu: test cases of a library run only where the library is included
        getComponent(0).setEnabled(!LibrariesRoot.isInLibraryTree(test));
        // Preferences stay available even for a read-only test case.
        preferencesItem.setEnabled(true);
        renameItem.setEnabled(canWrite);
        // Delete depends on the parent, not on the test case itself, so a read-only test case
        // under a writable suite can still be deleted. A test case without a parent never can.
        deleteItem.setEnabled(test.getParent() != null && test.getParent().canWrite());
    }

    protected void addItems(E2EBuilderModule module) {
        super.addItems(module);
        // Separates the items added by RunPopupMenu from the preferences item.
        addSeparator();
        preferencesItem = TestSuitePopupMenu.createItem(this, "popup.menu.item.preferences",
            "ch/e2e/builder/regtest/images/testcasePreferences.icon.gif", module, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each listener reads the test case at click time, so the event targets the test
                // case most recently passed to setTest.
                EventController.fire(new EditTestPreferencesEvent(TestPopupMenu.this, getTestcase()));
            }
        });
        addSeparator();
        renameItem = TestSuitePopupMenu.createItem(this, "popup.menu.item.rename.testcase",
            "ch/e2e/builder/regtest/images/rename.testcase.icon.gif", module, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EventController.fire(new RenameTestcaseEvent(TestPopupMenu.this, getTestcase()));
            }
        });
        deleteItem = TestSuitePopupMenu.createItem(this, "popup.menu.item.delete.testcase",
            "ch/e2e/builder/regtest/images/delete.testcase.icon.gif", module, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EventController.fire(new DeleteTestcaseEvent(TestPopupMenu.this, getTestcase()));
            }
        });
    }

    private Testcase getTestcase() {
        // The cast holds for tests stored through this class's setTest, which accepts only a
        // Testcase.
        return (Testcase) getTest();
    }
}
