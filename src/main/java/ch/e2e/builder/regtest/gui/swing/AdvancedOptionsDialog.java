package ch.e2e.builder.regtest.gui.swing;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.test.options.Option;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Dialog editing advanced options in an {@link OptionPanel}. Cancel restores the inputs as they
 * were when the dialog was opened; {@link #persist(boolean)} writes them into the options.
 */
public class AdvancedOptionsDialog extends E2EBuilderDialog {
	private OptionPanel optionPanel;
	private HashMap<String, OptionComponent> components = new HashMap<String, OptionComponent>();

	public AdvancedOptionsDialog(Frame owner, ImageIcon logo) {
		this(owner, logo, E2EBuilderTranslator.getTranslator());
	}

	public AdvancedOptionsDialog(Frame owner, ImageIcon logo, E2EBuilderTranslator translator) {
		super(owner, translator.getTranslation("advanced.options.dialog.title"),
				translator.getTranslation("advanced.options.dialog.internaltitle"),
				translator.getTranslation("advanced.options.dialog.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		if (logo != null) {
			setIconImage(logo.getImage());
		}
		optionPanel = new OptionPanel(this, logo, translator);
		add(optionPanel, BorderLayout.CENTER);
	}

	/**
	 * Shows the options; an option depending on others of them is enabled only while those are set.
	 */
	public void setOptions(Collection<Option> options, boolean readOnly, boolean setDefaultValue) {
		components = optionPanel.setOptions(options, readOnly, setDefaultValue);
		for (OptionComponent component : components.values()) {
			for (String dependency : component.getOption().getDependencies()) {
				OptionComponent dependencyComponent = components.get(dependency);
				if (dependencyComponent != null) {
					dependencyComponent.addOptionChangedListener(component);
					component.optionChanged(new OptionInputChangedEvent(this, dependency, dependencyComponent.getValue()));
				}
			}
		}
	}

	/**
	 * Shows the dialog.
	 *
	 * @return true if it was closed with OK
	 */
	public boolean editAdvancedOptions() {
		Map<OptionComponent, Object> values = new HashMap<OptionComponent, Object>();
		for (OptionComponent component : components.values()) {
			values.put(component, component.getValue());
		}
		boolean result = showDialog(true) == 1;
		if (!result) {
			for (Map.Entry<OptionComponent, Object> entry : values.entrySet()) {
				entry.getKey().setValue(entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Writes the inputs into the options.
	 *
	 * @param forced true to write all values, false to write the changed ones only
	 */
	public void persist(boolean forced) {
		optionPanel.persist(forced);
	}
}
