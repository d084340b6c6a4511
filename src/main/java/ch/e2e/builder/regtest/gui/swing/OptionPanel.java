package ch.e2e.builder.regtest.gui.swing;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.test.options.Option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Edits a collection of options: a label (the translation of the option's key) and an
 * {@link OptionComponent} per visible option. Required options are marked with a star, in red
 * while empty (unless required options are ignored). The advanced options, if any, are edited in an
 * {@link AdvancedOptionsDialog} opened by the "Advanced ..." button.
 */
public class OptionPanel extends JPanel {
	private static final String[] NAME_KEYS = {"key.option.test.name", "key.option.result.compare.name"};

	private Window parent;
	private ImageIcon logo;
	private E2EBuilderTranslator translator;
	private JPanel optionsPanel;
	private JButton advancedButton;
	private Map<String, OptionComponent> components = new LinkedHashMap<String, OptionComponent>();
	private Map<OptionComponent, JLabel> labels = new HashMap<OptionComponent, JLabel>();
	private List<Option> advancedOptions = new ArrayList<Option>();
	private AdvancedOptionsDialog advancedOptionsDialog;
	private boolean readOnly;
	private boolean setDefaultValue;
	private boolean ignoreRequired;
	private OptionInputChangedListener requiredListener = new OptionInputChangedListener() {
		public void optionChanged(OptionInputChangedEvent event) {
			showRequired((OptionComponent) event.getSource());
		}
	};

	/**
	 * @param parent     the dialog or frame holding the panel
	 * @param logo       logo of the advanced options dialog
	 * @param translator translates the option keys into labels
	 */
	public OptionPanel(Window parent, ImageIcon logo, E2EBuilderTranslator translator) {
		super(new BorderLayout());
		this.parent = parent;
		this.logo = logo;
		this.translator = translator;
		createGui();
	}

	public HashMap<String, OptionComponent> setOptions(Collection<Option> options, boolean readOnly, boolean setDefaultValue) {
		return setOptions(options, Collections.<Option>emptyList(), readOnly, setDefaultValue);
	}

	/**
	 * Shows the options.
	 *
	 * @param options         the options
	 * @param advancedOptions the advanced options, edited with the "Advanced ..." button
	 * @param readOnly        true to show the values only
	 * @param setDefaultValue true to show the default value of an option without value
	 * @return the components of the (visible, not advanced) options by option key
	 */
	public HashMap<String, OptionComponent> setOptions(Collection<Option> options, Collection<Option> advancedOptions, boolean readOnly, boolean setDefaultValue) {
		this.readOnly = readOnly;
		this.setDefaultValue = setDefaultValue;
		components.clear();
		labels.clear();
		optionsPanel.removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.WEST;
		for (Option option : options) {
			if (option.isVisible()) {
				OptionComponent component = new OptionComponent(option, readOnly, setDefaultValue, parent);
				JLabel label = new JLabel();
				label.setLabelFor(component);
				c.gridwidth = 1;
				c.weightx = 0;
				c.fill = GridBagConstraints.NONE;
				optionsPanel.add(label, c);
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.weightx = 1;
				c.fill = GridBagConstraints.HORIZONTAL;
				optionsPanel.add(component, c);
				components.put(option.getKey(), component);
				labels.put(component, label);
				component.addOptionChangedListener(requiredListener);
				showRequired(component);
			}
		}
		c.weighty = 1;
		optionsPanel.add(new JPanel(), c);

		this.advancedOptions.clear();
		for (Option option : advancedOptions) {
			if (option.isVisible()) {
				this.advancedOptions.add(option);
			}
		}
		advancedOptionsDialog = null;
		advancedButton.setVisible(!this.advancedOptions.isEmpty());
		revalidate();
		repaint();
		return new HashMap<String, OptionComponent>(components);
	}

	/**
	 * Writes the inputs into the options (also those of the advanced options, if they were edited).
	 *
	 * @param forced true to write all values, false to write the changed ones only
	 */
	public void persist(boolean forced) {
		for (OptionComponent component : components.values()) {
			component.persist(forced);
		}
		if (advancedOptionsDialog != null) {
			advancedOptionsDialog.persist(forced);
		}
	}

	/**
	 * @param ignoreRequired true to not mark required options (e.g. options of a test suite, which are defaults only)
	 */
	public void setIgnoreRequired(boolean ignoreRequired) {
		this.ignoreRequired = ignoreRequired;
		for (OptionComponent component : components.values()) {
			showRequired(component);
		}
	}

	/**
	 * Puts the focus into the name field and selects its text.
	 */
	public void setNameFieldSelected() {
		for (String key : NAME_KEYS) {
			if (components.containsKey(key)) {
				components.get(key).selectInput();
				break;
			}
		}
	}

	private void showRequired(OptionComponent component) {
		final JLabel label = labels.get(component);
		if (label != null) {
			final Option option = component.getOption();
			final boolean marked = option.isRequired() && !ignoreRequired;
			label.setText(translator.getTranslation(option.getKey()) + (marked ? " *" : ""));
			label.setForeground(marked && component.isEmpty() ? Color.RED : UIManager.getColor("Label.foreground"));
		}
	}

	private void editAdvancedOptions() {
		if (advancedOptionsDialog == null) {
			final Frame owner = parent instanceof Frame ? (Frame) parent : E2EBuilder.getInstance().getApplicationFrame();
			advancedOptionsDialog = new AdvancedOptionsDialog(owner, logo, translator);
			advancedOptionsDialog.setOptions(advancedOptions, readOnly, setDefaultValue);
		}
		advancedOptionsDialog.editAdvancedOptions();
	}

	private void createGui() {
		optionsPanel = new JPanel(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(optionsPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane, BorderLayout.CENTER);
		advancedButton = new JButton(translator.getTranslation("option.panel.button.advanced"));
		advancedButton.setName("option.panel.button.advanced");
		advancedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editAdvancedOptions();
			}
		});
		advancedButton.setVisible(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(advancedButton);
		add(buttons, BorderLayout.SOUTH);
	}
}
