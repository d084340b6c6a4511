/*
 * Extends the run menu with a preferences item placed below a separator. The item opens the test
 * case preferences dialog for the current test. When the dialog returns true, the test case is
 * persisted, with the name it had before editing passed in. The target must be a Testcase, since
 * it is cast without a check.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.gui.TestcasePreferencesDialog;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.resource.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class RunPreferencesPopupMenu
    extends RunPopupMenu {

    public RunPreferencesPopupMenu(E2EBuilderModule module) {
        super(module);
    }

    protected void addItems(E2EBuilderModule module) {
        // The run item from the superclass comes first, so the preferences item appears below it.
        super.addItems(module);
        addSeparator();
        JMenuItem preferencesItem = ComponentFactory.createMenuItem(
            "popup.menu.item.preferences", module);
        preferencesItem.setIcon(ImageLoader.loadIcon(
            "ch/e2e/builder/regtest/images/testcasePreferences.icon.gif", true));
        preferencesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editPreferences();
            }
        });
        add(preferencesItem);
    }

    private void editPreferences() {
        // The name is read before the dialog opens because editing may rename the test case, and
        // persist receives the earlier name.
        String oldName = getTest().getName();
        if (TestcasePreferencesDialog.getInstance(getModule()).editPreferences((Testcase)getTest(), false)) {
            ((Testcase)getTest()).persist(oldName);
        }
    }
}
