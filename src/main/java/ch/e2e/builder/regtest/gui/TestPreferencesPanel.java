/*
 * A panel that edits the options of a ResultCompare through one OptionPanel filling the whole
 * area. setResultCompare loads the compare's normal and advanced options into that panel. If a
 * name option exists, its edits are linked to the registered name listener and to the compare
 * itself. persist hands the write-back to the option panel.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.builder.regtest.event.NameChangedEvent;
import ch.e2e.builder.regtest.event.NameChangedListener;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedEvent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedListener;
import ch.e2e.builder.regtest.gui.swing.OptionPanel;
import ch.e2e.test.ResultCompare;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JPanel;

public class TestPreferencesPanel extends JPanel{

	private OptionPanel options;
	private ResultCompare compare;
	private NameChangedListener nameListener;
	
	public TestPreferencesPanel(Dialog parent, E2EBuilderModule module){
		createGui(parent, module);
	}
	
	public void persist(boolean forced) {
		options.persist(forced);
	}
	
	public HashMap<String, OptionComponent> setResultCompare(ResultCompare compare, boolean readOnly, boolean setDefaultValue){
		this.compare = compare;
		HashMap<String, OptionComponent> result = options.setOptions(compare.getOptions().values(), compare.getAdvancedOptions().values(), readOnly, setDefaultValue);
		
		// Each call adds one more listener to the name component it returns. The listener reads
		// this.compare when it fires, so it renames the most recently set compare. While no name
		// listener is registered, edits leave the compare's name unchanged.
		OptionComponent nameComponent = result.get("key.option.result.compare.name"); //$NON-NLS-1$
		if(nameComponent != null){
			nameComponent.addOptionChangedListener(new OptionInputChangedListener(){
				public void optionChanged(OptionInputChangedEvent event) {
					if(nameListener != null){
						String newName = event.getValue().toString();
						nameListener.nameChanged(new NameChangedEvent(TestPreferencesPanel.this, newName));
						TestPreferencesPanel.this.compare.setName(newName);
					}
				}
			});
		}
		
		return result;
	}
	
	public void setNameChangedListener(NameChangedListener listener){
		nameListener = listener;
	}
	
	private void createGui(Dialog parent, E2EBuilderModule module) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		options = new OptionPanel(parent, E2EBuilder.getInstance().getE2EBuilderLogo(), E2EBuilderTranslator.getTranslator(module.getName()));
		// These later values override the ones set above, so the option panel takes all the extra
		// space in both directions.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(options, c);
	}
}
