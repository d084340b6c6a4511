/*
 * Edits the options of one OptionContainer in a singleton dialog and saves them. editOptions loads
 * the container's normal and advanced options into an OptionPanel, wires dependency listeners
 * between the option components, and on confirmation persists the panel. When the container
 * belongs to a TreeTestSuite, the suite's options are saved. The user is then offered, through
 * OptionReplaceSelectionDialog, a choice of containers below the suite whose matching settings are
 * cleared and saved. Persist failures are reported as error events, and a TestSuiteTreeReloadEvent
 * follows a confirmed save.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.message.SendErrorEvent;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.builder.regtest.event.TestSuiteTreeReloadEvent;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedEvent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedListener;
import ch.e2e.builder.regtest.gui.swing.OptionPanel;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Testable;
import ch.e2e.test.options.Option;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;

public class OptionsDialog extends E2EBuilderDialog implements OptionInputChangedListener {
	private static OptionsDialog dialog;
	private OptionPanel testActionOptions;
	private E2EBuilderModule module;
	private HashMap<String, OptionComponent> options;
	private OptionContainer optionContainer;
	
	private OptionsDialog(E2EBuilderModule module) {
		super(module.getTranslation("testcase.preferences.dialog.title"), module.getTranslation("testcase.preferences.dialog.internaltitle"), module.getTranslation("testcase.preferences.dialog.subtitle"), OK_BUTTON | CANCEL_BUTTON);
		this.module = module;
		createGui(module);
	}
	
	public static OptionsDialog getInstance(E2EBuilderModule module) {
		if (dialog == null) {
			dialog = new OptionsDialog(module);
		}
		
		return dialog;
	}
	
	/**
	 * Listeners from the previous call are removed before the panel is refilled, because the
	 * component map is replaced. Returns true after a confirmed save, and false when cancelled or
	 * when saving the suite's options throws.
	 */
	public boolean editOptions(OptionContainer optionContainer, boolean setDefaultValue, boolean isNew) {
		this.optionContainer = optionContainer;
		this.clearOptionListeners();
		this.options = testActionOptions.setOptions(optionContainer.getOptions().values(), optionContainer.getAdvancedOptions().values(), this.isReadOnly(optionContainer), false);
		this.addOptionDependencies(options);
		boolean result = false;
		// Shows the shared instance; 1 is treated as confirmation.
		if (dialog.showDialog(true) == 1) {
			this.testActionOptions.persist(isNew);
			Testable owner = optionContainer.getOwner();
			if (owner instanceof TreeTestSuite) {
				try {
					TreeTestSuite testSuite = (TreeTestSuite) owner;
					// Replacement is offered only after the suite's own options have been stored;
					// an exception from either step returns false and no reload event is fired.
					testSuite.persistOptions(optionContainer);
					replaceOptions(optionContainer, testSuite);
				} catch (Exception e) {
					e.printStackTrace();
					sendPersistFailure(owner);
					return false;
				}
			}
			result = true;
			EventController.fire(new TestSuiteTreeReloadEvent(optionContainer));
		}
		
		return result;
	}

	/**
	 * Read-only when the suite cannot be written, or when it is a library or inside one but not
	 * found under the libraries root; a writable library suite outside that tree is still
	 * read-only. Owners other than TreeTestSuite are always editable.
	 */
	private boolean isReadOnly(OptionContainer optionContainer) {
		boolean result = false;
		
		if (optionContainer.getOwner() instanceof TreeTestSuite) {
			TreeTestSuite testSuite = (TreeTestSuite) optionContainer.getOwner();
			
			result = !testSuite.canWrite() || ((testSuite.isLibrary() || testSuite.isInLibrary()) && !LibrariesRoot.isInLibraryTree(testSuite));
		}
		
		return result;
	}

	/**
	 * For each chosen container, every key whose value is set in the edited container is cleared
	 * to null, for normal and advanced options alike. If the edited container sets one key, that
	 * key becomes null in each chosen container and its other keys stay. A null selection means
	 * cancel, and nothing changes.
	 */
	private void replaceOptions(OptionContainer optionContainer, TreeTestSuite testSuite) {
		List<OptionContainer> optionsToReplace = OptionReplaceSelectionDialog.getInstance(module).selectOptionsToReplace(testSuite, optionContainer.getType());
		if (optionsToReplace != null) {
			for (OptionContainer container : optionsToReplace) {
				for (String key : container.getOptions().keySet()) {
					if (optionContainer.getOptions().get(key).getValue() != null) {
						container.getOptions().get(key).setValue(null);
					}
				}
				for (String key : container.getAdvancedOptions().keySet()) {
					if (optionContainer.getAdvancedOptions().get(key).getValue() != null) {
						container.getAdvancedOptions().get(key).setValue(null);
					}
				}
				Testable owner = container.getOwner();
				// Owners inside a library are changed in memory only and are not persisted.
				if (!owner.isInLibrary()) {
					if (owner instanceof Testcase) {
						((Testcase)owner).persist(owner.getName());
					}
					else if (owner instanceof TreeTestSuite) {
						// A failure here is reported but does not stop the remaining containers
						// from being processed.
						try {
							((TreeTestSuite)owner).persistOptions(container);
						} catch (Exception e) {
							e.printStackTrace();
							sendPersistFailure(owner);
						}
					}
				}
			}
		}
	}

	private void sendPersistFailure(Testable owner) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("testsuite.name", owner.getName());
		EventController.fire(new SendErrorEvent(this, "options.persist.failure", params, module.getName(), module.getDefaultMessageViewTitle()));
	}

	/**
	 * Reverses addOptionDependencies on the previous component map: each component stops notifying
	 * this dialog, and each dependent stops listening to the components it depends on, after being
	 * sent their current value once more.
	 */
	private void clearOptionListeners() {
		if (this.options != null) {
			for (OptionComponent component : options.values()) {  
				component.removeOptionChangedListener(this);
				Option option = component.getOption();
				OptionComponent optionComponent = options.get(option.getKey());
				List<String> dependencies = option.getDependencies();
				for (String dependency : dependencies) {
					if (options.containsKey(dependency)) {
						OptionComponent dependencyComponent = options.get(dependency);
						dependencyComponent.removeOptionChangedListener(optionComponent);
						optionComponent.optionChanged(new OptionInputChangedEvent(this, dependency, dependencyComponent.getValue()));
					}
				}
			}
		}
	}

	/**
	 * Each component is registered as a listener on every component it depends on and is sent that
	 * component's current value right away, so its initial state matches; dependency keys missing
	 * from the map are skipped.
	 */
	private void addOptionDependencies(HashMap<String, OptionComponent> options) {
		for (OptionComponent component : options.values()) {
			component.addOptionChangedListener(this);
			Option option = component.getOption();
			OptionComponent optionComponent = options.get(option.getKey());
			List<String> dependencies = option.getDependencies();
			for (String dependency : dependencies) {
				if (this.options.containsKey(dependency)) {
					OptionComponent dependencyComponent = this.options.get(dependency);
					dependencyComponent.addOptionChangedListener(optionComponent);
					optionComponent.optionChanged(new OptionInputChangedEvent(this, dependency, dependencyComponent.getValue()));
				}
			}
		}
	}

	public void optionChanged(OptionInputChangedEvent event) {
	}

	private void createGui(E2EBuilderModule module) {
		this.setLayout(new BorderLayout());

		this.testActionOptions = new OptionPanel(this, E2EBuilder.getInstance().getE2EBuilderLogo(), E2EBuilderTranslator.getTranslator(module.getName()));
		this.testActionOptions.setIgnoreRequired(true);
		
		this.add(testActionOptions, BorderLayout.CENTER);
	}
}
