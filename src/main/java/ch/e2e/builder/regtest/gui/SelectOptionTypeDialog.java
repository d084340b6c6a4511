/*
 * Asks the user to choose one option container type that is not yet present in a test suite's
 * options. The full set of types is read once from TestClassFactory when the dialog is built. Each
 * call copies that set, removes the types already used, refills the sorted list model and shows
 * the dialog, returning the chosen type or null on cancel.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.tools.TestClassFactory;
import ch.e2e.swing.model.SortedListModel;
import ch.e2e.test.TestType;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectOptionTypeDialog extends E2EBuilderDialog {
	private ArrayList<TestType> optionTypes;
	private SortedListModel<TestType> listModel;
	private JList list;
	
	public SelectOptionTypeDialog(E2EBuilderModule module) {
		super(module.getTranslation("add.option.select.type.title"), module.getTranslation("add.option.select.type.internaltitle"), module.getTranslation("add.option.select.type.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		this.createGui(module);
	}
	
	/**
	 * Selection is cleared and OK disabled before showing, so a choice from an earlier call cannot
	 * carry over. With three known types and one already in options, two are offered; if every
	 * type is used, the list is empty and OK stays disabled.
	 */
	public TestType selectOptionType(TestSuiteOptions options) {
		ArrayList<TestType> selectableTypes = new ArrayList<TestType>(optionTypes);
		selectableTypes.removeAll(options.getKeys());
		
		listModel.removeAll();
		listModel.addAll(selectableTypes);
		TestType result = null;
		list.clearSelection();
		setOkButtonEnabled(false);
		if (this.showDialog() == 1) {
			result = (TestType)list.getSelectedValue();
		}
		return result;
	}

	public int getMinimumWidth() {
		return 300;
	}
		
	public int getMinimumHeight() {
		return 250;
	}
	
	private void createGui(E2EBuilderModule module) {
		optionTypes = new ArrayList<TestType>(TestClassFactory.getInstance().getOptionContainer().values());

		listModel = new SortedListModel<TestType>();
		listModel.addAll(optionTypes);
		list = new JList(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new TestTypeListCellRenderer());
		// OK is enabled only while an entry is selected, and a double click below confirms
		// directly.
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setOkButtonEnabled(list.getSelectedValue() != null);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					okDialog();
				}
			}
		});
		this.add(list);
	}
	
	/**
	 * Adds the type's icon to the default label rendering.
	 */
	private class TestTypeListCellRenderer extends DefaultListCellRenderer {
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	        Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	        if (value instanceof TestType && result instanceof JLabel) {
	        	((JLabel)result).setIcon(((TestType)value).getIcon());
	        }
	        
	        return result;
	    }
	}

}
