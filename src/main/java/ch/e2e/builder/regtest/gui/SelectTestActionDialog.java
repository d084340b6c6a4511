/*
 * Asks the user to pick a test action type and where the new test case should go. A
 * TestSuiteChoicePanel at the top supplies the target suite and position, and a list below holds
 * every test action type from TestClassFactory in sorted order. selectTestAction returns these
 * three values packed into a TestActionSettings, or null on cancel.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TestableSettings;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.regtest.tools.TestClassFactory;
import ch.e2e.test.TestType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectTestActionDialog extends E2EBuilderDialog {
	private JList list;
	private TestSuiteChoicePanel choicePanel;
	
	public SelectTestActionDialog(E2EBuilderModule module) {
		super(module.getTranslation("create.test.case.select.action.title"), module.getTranslation("create.test.case.select.action.internaltitle"), module.getTranslation("create.test.case.select.action.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		this.createGui(module);
	}
	
	/**
	 * The list selection is not cleared between calls, so a type chosen earlier stays selected and
	 * OK starts enabled; with no selection OK starts disabled. showTestSuiteSelection is passed on
	 * to the choice panel.
	 */
	public TestActionSettings selectTestAction(TreeTestSuite parent, boolean showTestSuiteSelection) {
		TestActionSettings result = null;
		choicePanel.setTestSuite(parent, showTestSuiteSelection);
		setOkButtonEnabled(list.getSelectedValue() != null);
		if (this.showDialog() == 1) {
			result = new TestActionSettings(choicePanel.getSelectedTestSuite(), choicePanel.getSelectionIndex());
			result.setTestType((TestType) list.getSelectedValue());
		}
		return result;
	}

	public int getMinimumWidth() {
		return 300;
	}
		
	public int getMinimumHeight() {
		return 400;
	}
	
	/**
	 * Carries the parent suite and index held by TestableSettings plus the chosen type, which
	 * stays null until setTestType is called.
	 */
	public static class TestActionSettings extends TestableSettings {
		private TestType testType;

		public TestActionSettings(TreeTestSuite parent, int index) {
			super(parent, index);
		}
		
		public TestType getTestType() {
			return this.testType;
		}
		
		public void setTestType(TestType testType) {
			this.testType = testType;
		}
	}
	
	private void createGui(E2EBuilderModule module) {
		this.setLayout(new BorderLayout());

		choicePanel = new TestSuiteChoicePanel(module);
		this.add(choicePanel, BorderLayout.NORTH);
		
		// The TreeSet sorts the types by their natural order and drops entries that compare equal,
		// before they are copied into a fixed array for the list.
		TreeSet<TestType> testActions = new TreeSet<TestType>(TestClassFactory.getInstance().getTestActions().values());
		TestType[] types = new TestType[testActions.size()];
		testActions.toArray(types);
		list = new JList(types);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new TestTypeListCellRenderer());
		// OK follows the selection state, and a double click below confirms without pressing OK.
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
		
		JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Wraps the existing border in a 5 pixel margin on the left, bottom and right, leaving the
		// top edge flush against the choice panel.
		scrollPane.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 5, 5), scrollPane.getBorder()));
		this.add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Shows each type with its own icon next to the default text.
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
