package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.AddOptionsEvent;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.tools.TestClassFactory;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of the options node of a test suite: add options of a type.
 */
public class TestSuiteOptionsPopupMenu extends JPopupMenu {
	private TestSuiteOptions testSuiteOptions;
	private JMenuItem addOptionsItem;

	public TestSuiteOptionsPopupMenu(E2EBuilderModule module) {
		addOptionsItem = ComponentFactory.createMenuItem("popup.menu.item.add.options", module);
		addOptionsItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/options.add.icon.gif", true));
		addOptionsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new AddOptionsEvent(TestSuiteOptionsPopupMenu.this, testSuiteOptions));
			}
		});
		add(addOptionsItem);
	}

	public void setTestSuiteOptions(TestSuiteOptions testSuiteOptions) {
		this.testSuiteOptions = testSuiteOptions;
		// enabled while the suite can be written and there is a type of options it does not have yet
		final boolean typeLeft = !testSuiteOptions.getKeys().containsAll(TestClassFactory.getInstance().getOptionContainer().values());
		addOptionsItem.setEnabled(testSuiteOptions.getParent().canWrite() && typeLeft);
	}
}
