package ch.e2e.builder.regtest.gui.swing;

import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * Input of one option, chosen by the option's value class: a text field with a file chooser
 * button (File) or a text field (anything else).
 * It shows the option's value, or its default value when asked to and there is no value.
 * Listeners hear of every change of the input. As listener of the options it depends on, it is
 * enabled only while all of them are set.
 */
public class OptionComponent extends JPanel implements OptionInputChangedListener {
	private Option option;
	private boolean readOnly;
	private Component parent;
	/** The value shown when the component was made: persist writes only changes of it (unless forced). */
	private Object initialValue;
	private boolean adjusting;
	private JTextField textField;
	private JButton fileButton;
	private Map<String, Boolean> dependenciesSet = new HashMap<String, Boolean>();
	private EventListenerList listeners = new EventListenerList();

	/**
	 * @param option          the option
	 * @param readOnly        true to show the value only
	 * @param setDefaultValue true to show the default value when the option has no value
	 * @param parent          parent of the file chooser
	 */
	public OptionComponent(Option option, boolean readOnly, boolean setDefaultValue, Component parent) {
		super(new BorderLayout(2, 0));
		this.option = option;
		this.readOnly = readOnly;
		this.parent = parent;
		initialValue = option.getValue() != null || !setDefaultValue ? option.getValue() : option.getDefaultValue();
		createGui();
		adjusting = true;
		display(initialValue);
		adjusting = false;
		setName(option.getKey());
		setEnabled(!readOnly);
	}

	public Option getOption() {
		return option;
	}

	/**
	 * @return the value of the input in the option's value class, null if it is empty
	 */
	public Object getValue() {
		return option.toValue(textField.getText());
	}

	/**
	 * Shows the value (a value of the option's class or its text); null empties the input.
	 */
	public void setValue(Object value) {
		adjusting = true;
		display(value);
		adjusting = false;
		fireOptionChanged();
	}

	public boolean isEmpty() {
		return getValue() == null;
	}

	/**
	 * Writes the value of the input into the option, if it has been changed or if forced.
	 */
	public void persist(boolean forced) {
		if (!readOnly && (forced || isChanged())) {
			option.setValue(getValue());
		}
	}

	public void addOptionChangedListener(OptionInputChangedListener listener) {
		listeners.add(OptionInputChangedListener.class, listener);
	}

	public void removeOptionChangedListener(OptionInputChangedListener listener) {
		listeners.remove(OptionInputChangedListener.class, listener);
	}

	/**
	 * An option this one depends on has been changed: enabled only while all of them are set.
	 */
	public void optionChanged(OptionInputChangedEvent event) {
		if (option.getDependencies().contains(event.getKey())) {
			final Object value = event.getValue();
			dependenciesSet.put(event.getKey(), value != null && value.toString().length() > 0);
			setEnabled(!readOnly && !dependenciesSet.containsValue(Boolean.FALSE));
		}
	}

	/**
	 * Puts the focus into the input and selects its text.
	 */
	public void selectInput() {
		textField.requestFocusInWindow();
		textField.selectAll();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		if (fileButton != null) {
			fileButton.setEnabled(enabled);
		}
	}

	private boolean isChanged() {
		return !option.toText(getValue()).equals(option.toText(initialValue));
	}

	private void display(Object value) {
		textField.setText(value == null ? "" : option.toText(value));
		textField.setCaretPosition(0);
	}

	private void inputChanged() {
		if (!adjusting) {
			fireOptionChanged();
		}
	}

	private void fireOptionChanged() {
		final Object value = getValue();
		final OptionInputChangedEvent event = new OptionInputChangedEvent(this, option.getKey(), value == null ? "" : value);
		for (OptionInputChangedListener listener : listeners.getListeners(OptionInputChangedListener.class)) {
			listener.optionChanged(event);
		}
	}

	private void createGui() {
		textField = new JTextField(25);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				inputChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				inputChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				inputChanged();
			}
		});
		add(textField, BorderLayout.CENTER);
		if (File.class.equals(option.getValueClass())) {
			fileButton = new JButton("...");
			fileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chooseFile();
				}
			});
			add(fileButton, BorderLayout.EAST);
		}
	}

	private void chooseFile() {
		File start = textField.getText().length() == 0 ? null : new File(textField.getText());
		if ((start == null || !start.exists()) && option instanceof FileOption) {
			start = ((FileOption) option).getDefaultStartFolder();
		}
		final JFileChooser chooser = new JFileChooser(start);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (start != null && start.isFile()) {
			chooser.setSelectedFile(start);
		}
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			textField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
}
