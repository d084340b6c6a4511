/*
 * Context menu for one option container, with an item to edit or show its options and an item to
 * remove them. setOptionContainer must be called before an item is chosen, because both actions
 * read the container it stores. It also sets the labels, visibility and enablement for that
 * container.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.RemoveOptionsEvent;
import ch.e2e.builder.regtest.gui.OptionsDialog;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OptionsPopupMenu extends JPopupMenu {
	private OptionContainer options;
	private E2EBuilderModule module;
	private JMenuItem editOptions;
	private JMenuItem removeOptions;
	
	public OptionsPopupMenu(E2EBuilderModule module) {
		this.module = module;
		addEditOptions(module);
		addRemoveOptions(module);
	}

	private void addEditOptions(E2EBuilderModule module) {
		editOptions = ComponentFactory.createMenuItem("popup.menu.item.edit.options", module);
		editOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editOptions();
			}
		});
		add(editOptions);
	}
	
	private void addRemoveOptions(E2EBuilderModule module) {
		removeOptions = ComponentFactory.createMenuItem("popup.menu.item.remove.options", module);
		removeOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeOptions();
			}
		});
		add(removeOptions);
	}
	
	/**
	 * In read-only mode the edit item reads "show options", stays enabled, and the remove item is
	 * hidden. Otherwise both items are enabled only when the container's owner can be written.
	 */
	public void setOptionContainer(OptionContainer options, boolean readOnly) {
		editOptions.setText(module.getTranslation((readOnly ?
				"popup.menu.item.show.options" :
				"popup.menu.item.edit.options")));
		boolean canWrite = options.getOwner().canWrite();
		removeOptions.setVisible(!readOnly);
		editOptions.setEnabled(readOnly || canWrite);
		removeOptions.setEnabled(canWrite);
		this.options = options;
	}
	
	private void editOptions() {
		// The owner is cast to TreeTestSuite, and its inherited options of the same type are
		// merged into this container before the dialog opens. The name option is emptied and
		// hidden so the dialog does not show it.
		OptionContainer inheritedOptions = ((TreeTestSuite) options.getOwner()).getInheritedOptions(options.getType(), false);
		Utilities.mergeOptions(inheritedOptions, options);
		options.getNameOption().clearDependencies();
		options.getNameOption().setValue(null);
		options.getNameOption().setDefaultValue(null);
		options.getNameOption().setVisible(false);
		OptionsDialog.getInstance(module).editOptions(options, false, false);
	}

	private void removeOptions() {
		// Removal is only announced as an event, and the menu leaves the container unchanged.
		EventController.fire(new RemoveOptionsEvent(this, options));
	}

}
