/*
 * Extends the run menu with a remove item below a separator, and that item fires a
 * DeleteTestSuiteEvent for the current test. setTest enables the item only when the parent of the
 * new target reports that it can be written.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.DeleteTestSuiteEvent;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;
import ch.e2e.test.Testable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class RunRemovePopupMenu extends RunPopupMenu {
	private JMenuItem removeItem;

	public RunRemovePopupMenu(E2EBuilderModule module) {
		super(module);
	}

	@Override
	protected void addItems(E2EBuilderModule module) {
		super.addItems(module);
		addSeparator();
		removeItem = ComponentFactory.createMenuItem(
				"popup.menu.item.library.remove", module);
		removeItem.setIcon(ImageLoader.loadIcon(
				"ch/e2e/builder/regtest/images/remove.testsuite.icon.gif", true));
		removeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeTestsuite();
			}
		});
		add(removeItem);
	}

	public void setTest(Testable test) {
		super.setTest(test);
		// setTests from the superclass leaves removeItem untouched, so its enabled state stays as
		// the last setTest left it.
		removeItem.setEnabled(test.getParent().canWrite());
	}

	private void removeTestsuite() {
		// The cast requires the current target to be a TreeTestSuite.
		EventController.fire(new DeleteTestSuiteEvent(this,
				(TreeTestSuite) getTest()));
	}
}
