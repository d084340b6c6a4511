/*
 * Lets the user view a test case's name and test action, and edit the compare tests attached to
 * its result. setTestcase loads the test case into the two labels and the list model, and refills
 * the type combo box from TestClassFactory. The add and remove buttons change only the list model
 * and notify the optional CompareTestActionListener; persist then writes the list back into the
 * result. The name label follows NAME_OPTION events received through optionChanged, and
 * checkButtons recomputes which controls are enabled after every change.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.CompareTestActionEvent;
import ch.e2e.builder.regtest.event.CompareTestActionListener;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedEvent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedListener;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.tools.TestClassFactory;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.TestType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * General tab of the test case preferences: the name of the test case (following the name
 * option), its test action and its compare tests, which can be added and removed.
 */
public class GeneralTestcasePreferencesPanel extends JPanel implements OptionInputChangedListener {
	/**
	 * Only option events with this key update the name label; events for any other key are
	 * ignored.
	 */
	private static final String NAME_OPTION = "key.option.test.name";

	private JLabel nameValue;
	private JLabel testActionValue;
	private DefaultListModel<ResultCompare> compares;
	private JList<ResultCompare> compareList;
	private DefaultComboBoxModel<TestType> compareTypes;
	private JComboBox<TestType> compareTypeBox;
	private JButton addButton;
	private JButton removeButton;
	private CompareTestActionListener compareTestActionListener;
	private Testcase testcase;
	/**
	 * Set by setTestcase; when true, persist writes nothing and checkButtons disables the type box
	 * and both buttons.
	 */
	private boolean readOnly;

	public GeneralTestcasePreferencesPanel(E2EBuilderModule module) {
		super(new GridBagLayout());
		createGui(module);
	}

	public void setCompareTestActionListener(CompareTestActionListener listener) {
		compareTestActionListener = listener;
	}

	/**
	 * persist and addCompare read the stored test case, so this is called before the user can edit
	 * or the panel is persisted.
	 */
	public void setTestcase(Testcase testcase, boolean readOnly) {
		this.testcase = testcase;
		this.readOnly = readOnly;
		nameValue.setText(testcase.getName());
		final TestType testAction = testcase.getTest().getType();
		// A test without a type shows the simple class name of the test and no icon.
		testActionValue.setText(testAction == null ? testcase.getTest().getClass().getSimpleName() : testAction.getName());
		testActionValue.setIcon(testAction == null ? null : testAction.getIcon());
		// Clearing first drops the compares of a previously shown test case; a test case without
		// result leaves the list empty.
		compares.clear();
		if (testcase.getResult() != null) {
			for (ResultCompare compare : testcase.getResult().getResultCompares()) {
				compares.addElement(compare);
			}
		}
		// The factory's compare types are copied into a new list and sorted by TestType's natural
		// order before filling the combo box.
		List<TestType> types = new ArrayList<TestType>(TestClassFactory.getInstance().getResultCompares().values());
		Collections.sort(types);
		compareTypes.removeAllElements();
		for (TestType type : types) {
			compareTypes.addElement(type);
		}
		// With no selection, checkButtons leaves Remove disabled until the user picks a compare.
		compareList.clearSelection();
		checkButtons();
	}

	/**
	 * The test case gets the compare tests of the list.
	 */
	public void persist() {
		// The list replaces the result's compares in list order, even when it is empty; a
		// read-only panel or a test case without result writes nothing.
		if (!readOnly && testcase.getResult() != null) {
			final List<ResultCompare> result = new ArrayList<ResultCompare>();
			for (int i = 0; i < compares.size(); i++) {
				result.add(compares.get(i));
			}
			testcase.getResult().setResultCompares(result, testcase);
		}
	}

	/**
	 * The name option has been changed.
	 */
	public void optionChanged(OptionInputChangedEvent event) {
		if (NAME_OPTION.equals(event.getKey())) {
			// A null value shows as empty text rather than "null".
			nameValue.setText(event.getValue() == null ? "" : event.getValue().toString());
		}
	}

	private void addCompare() {
		final TestType type = (TestType) compareTypeBox.getSelectedItem();
		if (type != null) {
			try {
				// An exception thrown before addElement is printed and nothing is added to the
				// list.
				final ResultCompare compare = (ResultCompare) type.newInstance();
				compare.setOwner(testcase);
				// A null or empty default name falls back to the type's name before being made
				// unique; e.g. with "Diff" and "Diff 2" in the list, the new compare gets "Diff
				// 3".
				compare.setName(createUniqueName(compare.getName() == null || compare.getName().length() == 0 ? type.getName() : compare.getName()));
				compares.addElement(compare);
				// Selecting the new entry scrolls it into view, and the selection listener then
				// enables Remove.
				compareList.setSelectedValue(compare, true);
				if (compareTestActionListener != null) {
					compareTestActionListener.compareTestAdded(new CompareTestActionEvent(this, compare));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		checkButtons();
	}

	private void removeCompare() {
		final ResultCompare compare = compareList.getSelectedValue();
		if (compare != null) {
			// Only the list model changes here; the result keeps the compare until persist is
			// called.
			compares.removeElement(compare);
			if (compareTestActionListener != null) {
				compareTestActionListener.compareTestRemoved(new CompareTestActionEvent(this, compare));
			}
		}
		checkButtons();
	}

	/**
	 * The name, or the name with a number, that no compare test of the list has (it is the title of its tab).
	 */
	private String createUniqueName(String name) {
		String result = name;
		// The number always goes onto the original name, starting at 2: "Diff" taken gives "Diff
		// 2", and if that is taken too, "Diff 3", never "Diff 2 2".
		for (int number = 2; containsName(result); number++) {
			result = name + " " + number;
		}
		return result;
	}

	private boolean containsName(String name) {
		for (int i = 0; i < compares.size(); i++) {
			// Compares whose name is null never match, because equals is called on the non-null
			// candidate name.
			if (name.equals(compares.get(i).getName())) {
				return true;
			}
		}
		return false;
	}

	private void checkButtons() {
		// Adding also needs at least one compare type, and removing needs a selected compare.
		final boolean canChange = !readOnly && testcase != null && testcase.getResult() != null;
		compareTypeBox.setEnabled(canChange);
		addButton.setEnabled(canChange && compareTypes.getSize() > 0);
		removeButton.setEnabled(canChange && compareList.getSelectedValue() != null);
	}

	private void createGui(E2EBuilderModule module) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.anchor = GridBagConstraints.NORTHWEST;

		nameValue = new JLabel();
		nameValue.setName("testcase.preferences.dialog.general.name");
		addRow(ComponentFactory.createLabel("testcase.preferences.dialog.general.label.name", module), nameValue, c);
		testActionValue = new JLabel();
		testActionValue.setName("testcase.preferences.dialog.general.testaction");
		addRow(ComponentFactory.createLabel("testcase.preferences.dialog.general.label.testaction", module), testActionValue, c);

		compares = new DefaultListModel<ResultCompare>();
		compareList = new JList<ResultCompare>(compares);
		compareList.setName("testcase.preferences.dialog.general.resulttests");
		// Single selection makes removeCompare act on exactly one compare.
		compareList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		compareList.setVisibleRowCount(5);
		compareList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final ResultCompare compare = (ResultCompare) value;
				// The compare's name, not the object, is handed to the default renderer so the row
				// shows the name; the type's icon is added when the type is known.
				final JLabel result = (JLabel) super.getListCellRendererComponent(list, compare.getName(), index, isSelected, cellHasFocus);
				result.setIcon(compare.getType() == null ? null : compare.getType().getIcon());
				return result;
			}
		});
		// Keeps the Remove button in step with the list selection.
		compareList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				checkButtons();
			}
		});

		compareTypes = new DefaultComboBoxModel<TestType>();
		compareTypeBox = new JComboBox<TestType>(compareTypes);
		compareTypeBox.setName("testcase.preferences.dialog.general.comparetype");
		compareTypeBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final JLabel result = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Value is null while the combo box has no types, and then no icon is shown.
				result.setIcon(value == null ? null : ((TestType) value).getIcon());
				return result;
			}
		});
		addButton = ComponentFactory.createButton("testcase.preferences.dialog.general.button.add", module);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCompare();
			}
		});
		removeButton = ComponentFactory.createButton("testcase.preferences.dialog.general.button.remove", module);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeCompare();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		buttons.add(compareTypeBox);
		buttons.add(addButton);
		buttons.add(removeButton);

		JPanel comparePanel = new JPanel(new BorderLayout(0, 5));
		comparePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(module.getTranslation("testcase.preferences.dialog.tabtitle.tests")),
				BorderFactory.createEmptyBorder(2, 5, 5, 5)));
		comparePanel.add(ComponentFactory.createLabel("testcase.preferences.dialog.general.label.resulttests", module), BorderLayout.NORTH);
		comparePanel.add(new JScrollPane(compareList), BorderLayout.CENTER);
		comparePanel.add(buttons, BorderLayout.SOUTH);

		// The compare panel spans both columns below the two label rows and takes all extra width
		// and height.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(comparePanel, c);
	}

	/**
	 * The constraints object is shared and modified here, so createGui sets gridwidth, weights and
	 * fill again after the rows; labels keep their preferred width and values fill the rest of the
	 * row.
	 */
	private void addRow(JLabel label, JLabel value, GridBagConstraints c) {
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		add(label, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(value, c);
	}
}
