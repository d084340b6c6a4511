/*
 * Edits one testcase's settings in a shared modal dialog with a general tab, a test-action tab and
 * one extra tab per result compare. rename and editPreferences both run initialize, which resolves
 * the testcase's folders, merges inherited options, fills the panels and wires option listeners.
 * finalizeDialog then shows the dialog and persists the panels only when it is confirmed. The map
 * options holds the option components currently shown, keyed by option key, and is shared by the
 * listener wiring, the OK-button check and the compare add and remove callbacks. Because the
 * dialog is reused, initialize first detaches the listeners attached during the previous call.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.builder.regtest.event.CompareTestActionEvent;
import ch.e2e.builder.regtest.event.CompareTestActionListener;
import ch.e2e.builder.regtest.event.NameChangedEvent;
import ch.e2e.builder.regtest.event.NameChangedListener;
import ch.e2e.builder.regtest.gui.swing.OptionComponent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedEvent;
import ch.e2e.builder.regtest.gui.swing.OptionInputChangedListener;
import ch.e2e.builder.regtest.gui.swing.OptionPanel;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TestcasePreferencesDialog extends E2EBuilderDialog
                                       implements CompareTestActionListener,
                                                  NameChangedListener,
                                                  OptionInputChangedListener {
  /**
   * Single shared instance, created lazily by getInstance; the module passed on later calls is
   * ignored.
   */
  private static TestcasePreferencesDialog dialog;
  private JideTabbedPane tabs;
  private GeneralTestcasePreferencesPanel generalOptions;
  private OptionPanel testActionOptions;
  private E2EBuilderModule module;
  /**
   * Compares added or removed through the general panel; adding a compare takes it off the removed
   * list and removing it takes it off the added list.
   */
  private ArrayList<ResultCompare> addedCompares;
  private ArrayList<ResultCompare> removedCompares;
  private ArrayList<TestPreferencesPanel> testPanels;
  /**
   * Option components on screen, keyed by option key, across the test-action tab and the compare
   * tabs; rebuilt by initialize and grown or shrunk as compares are added or removed.
   */
  private HashMap<String, OptionComponent> options;
  private Testcase test;
  /**
   * True for a new testcase or one outside the library tree; handed to the panels when they are
   * filled.
   */
  private boolean setDefaultValue;
  /**
   * Set by rename so that the next time the test-action tab is shown its name field gets selected;
   * cleared again by the listener in createGui.
   */
  private boolean selectNameField;
  
  private TestcasePreferencesDialog(E2EBuilderModule module) {
    super(module.getTranslation("testcase.preferences.dialog.title"), 
        module.getTranslation("testcase.preferences.dialog.internaltitle"), 
        module.getTranslation("testcase.preferences.dialog.subtitle"),
        OK_BUTTON | CANCEL_BUTTON);
    this.module = module;
    createGui(module);
    addedCompares = new ArrayList<ResultCompare>();
    removedCompares = new ArrayList<ResultCompare>();
    // generalOptions only exists once createGui has run, so the listener cannot be registered any
    // earlier.
    generalOptions.setCompareTestActionListener(this);
  }
  
  public static TestcasePreferencesDialog getInstance(E2EBuilderModule module) {
    if (dialog == null) {
      dialog = new TestcasePreferencesDialog(module);
    }
    return dialog;
  }
  
  /**
   * Works like editPreferences but opens on the test-action tab with its name field selected; the
   * tab change has to follow initialize, which ends by selecting the general tab.
   */
  public boolean rename(Testcase test, boolean isNew) {
    String libraryOuput = initialize(test, isNew);
    tabs.setSelectedComponent(testActionOptions);
    selectNameField = true;
    return finalizeDialog(test, isNew, libraryOuput);
  }
  
  public boolean editPreferences(Testcase test, boolean isNew) {
    String libraryOuput = initialize(test, isNew);
    return finalizeDialog(test, isNew, libraryOuput);
  }

  /**
   * Returns true only when showDialog returns 1, after persisting the test-action panel, each
   * compare panel and the general panel, then writing properties back into the testcase. Either
   * way, for a testcase in the library tree the parent's library.output.folder value, which
   * initialize replaced, is put back.
   */
  private boolean finalizeDialog(Testcase test, boolean isNew, String libraryOuput) {
    boolean result = false;
    if (dialog.showDialog(true) == 1) {
      testActionOptions.persist(isNew);
      for (TestPreferencesPanel testPanel : testPanels) {
        testPanel.persist(isNew);
      }
      generalOptions.persist();
      Utilities.insertProperties(test);
      result = true;
    }
    if (LibrariesRoot.isInLibraryTree(test)) {
      test.getParent().getProperties().put("library.output.folder", libraryOuput);
    }
    return result;
  }

  private String initialize(Testcase test, boolean isNew) {
    // Read-only when the testcase is not writable, or when it belongs to a library but is not
    // reached through the library tree.
    boolean readOnly = (!test.canWrite()) || (test.isInLibrary() && !LibrariesRoot.isInLibraryTree(test));
    setDefaultValue = isNew || !LibrariesRoot.isInLibraryTree(test);
    this.test = test;
    clearOptionListeners();
    // Folders are derived from the parent suite path under the project home; e.g. a suite path of
    // a/b gives home/regressiontest/reference/a/b, home/regressiontest/.$output/a/b and
    // home/regressiontest/source/a/b.
    String folder = ((TreeTestSuite) test.getParent()).getPath();
    File projectHome = new File(System.getProperty("ch.e2e.builder.base.home"));
    test.setReferenceFolder(new File(projectHome, "regressiontest/reference/" + folder));
    File outputFolder = new File(projectHome, "regressiontest/.$output/" + folder);
    test.setTestFolder(outputFolder);
    test.setSourceFolder(new File(projectHome, "regressiontest/source/" + folder));   
    String libraryOuput = null;
    // The parent's previous output folder is kept and returned so finalizeDialog can restore it;
    // while the dialog is open it points at this testcase's output folder.
    if (LibrariesRoot.isInLibraryTree(test)) { 
      libraryOuput = test.getParent().getProperties().get("library.output.folder"); 
      test.getParent().getProperties().put("library.output.folder", outputFolder.getAbsolutePath()); /*$NON-NLS-1$*/
    }
    // Inherited options for the test type are merged into the test before property replacement, so
    // the panels show the combined values.
    Utilities.mergeOptions(test.getParent().getInheritedOptions(test.getTest().getType(), true), 
        test.getTest());    
    Utilities.replaceProperties(test);
    setProjectHomeAsDefaultStartFolder(projectHome, test);
    generalOptions.setTestcase(test, readOnly);
    options = testActionOptions.setOptions(test.getTest().getOptions().values(), readOnly, setDefaultValue);
    // Only the service.test.type option gets a fallback: when its component has no value it
    // receives a fixed default type.
    for (String option : options.keySet()) {
      if (option.equals("service.test.type")) {
        OptionComponent optionComponent = options.get(option);
        if (optionComponent.getValue() == null) {
          optionComponent.setValue("E2E xUML Service"); /*$NON-NLS-1$*/
        }
      }
    }
    // Tabs 0 and 1 are the general and test-action tabs; every tab after them belongs to compares
    // of the previously edited testcase and is dropped.
    while (tabs.getTabCount() > 2) {
      tabs.removeTabAt(2);
    }
    testPanels = new ArrayList<TestPreferencesPanel>();
    // Each compare gets its inherited options merged and its own tab, and its option components
    // join the shared map.
    if (test.getResult() != null) {
      for (ResultCompare compare : test.getResult().getResultCompares()) {
        OptionContainer inheritedOptions = test.getParent().getInheritedOptions(compare.getType(), true);
        Utilities.mergeOptions(inheritedOptions, compare);
        TestPreferencesPanel testPanel = createTestPanel(compare);
        options.putAll(testPanel.setResultCompare(compare, readOnly, setDefaultValue));
      }
    }
    tabs.setSelectedComponent(generalOptions);
    // Listeners are wired only after the map holds every component, since a dependency can point
    // to an option on another tab.
    addOptionDependencies(options);
    checkOkButton(readOnly);
    return libraryOuput;
  }

  private void setProjectHomeAsDefaultStartFolder(File projectHome,
      Testcase test) {
    // File options without a start folder, in the test's basic and advanced options and in those
    // of each of its compares, start browsing at the project home.
    setDefaultStartFolder(projectHome, test.getTest().getOptions().values());
    setDefaultStartFolder(projectHome, test.getTest().getAdvancedOptions().values());
    for (ResultCompare compare : test.getTest().getResult().getResultCompares()) {      
      setDefaultStartFolder(projectHome, compare.getOptions().values());
      setDefaultStartFolder(projectHome, compare.getAdvancedOptions().values());
    }
  }
  
  private void setDefaultStartFolder(File projectHome, Collection<Option> options) {
    for (Option option : options) {
      if (option instanceof FileOption) {
        if (((FileOption) option).getDefaultStartFolder() == null) {
          ((FileOption) option).setDefaultStartFolder(projectHome);
        }
      }
    }
  }
  
  /**
   * Undoes addOptionDependencies for the map from the previous call: the name option's link to the
   * general panel, this dialog as listener on each component, and each component listening to its
   * dependencies. Does nothing on the first call, while the map is still null.
   */
  private void clearOptionListeners() {
    if (options != null) {
      if (options.containsKey("key.option.test.name")) {
        options.get("key.option.test.name").removeOptionChangedListener(generalOptions);
      }
      for (OptionComponent component : options.values()) {
        component.removeOptionChangedListener(this);
        Option option = component.getOption();
        OptionComponent optionComponent = options.get(option.getKey());
        List<String> dependencies = option.getDependencies();
        for (String dependency : dependencies) {
          if (options.containsKey(dependency)) {
            OptionComponent dependencyComponent = options.get(dependency);
            dependencyComponent.removeOptionChangedListener(optionComponent);
          }
        }
      }
    }
  }
  
  /**
   * Registers this dialog on each given component so that edits recheck the OK button, and makes
   * each component listen to the components it depends on. Dependencies are looked up in the full
   * map rather than the given one, so a newly added compare can depend on options elsewhere; each
   * dependent is also sent its dependency's current value right away so it starts in a matching
   * state.
   */
  private void addOptionDependencies(HashMap<String, OptionComponent> options) {
    if (options.containsKey("key.option.test.name")) {
      options.get("key.option.test.name").addOptionChangedListener(generalOptions);
    }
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
  
  private void createGui(E2EBuilderModule module) {    
    setLayout(new BorderLayout());

    tabs = new JideTabbedPane();
    generalOptions = new GeneralTestcasePreferencesPanel(module);
    tabs.addTab(module.getTranslation("testcase.preferences.dialog.tabtitle.general"),
        generalOptions);
    testActionOptions = new OptionPanel(this, E2EBuilder.getInstance().getE2EBuilderLogo(), 
        E2EBuilderTranslator.getTranslator(module.getName()));
    // Selecting the name field waits until the tab is actually shown, and happens once per rename.
    testActionOptions.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        if (selectNameField) {
          testActionOptions.setNameFieldSelected();
          selectNameField = false;
        }
      }
    });
    tabs.addTab(module.getTranslation("testcase.preferences.dialog.tabtitle.test.action"),
        testActionOptions);
    add(tabs, BorderLayout.CENTER);
    
  }
  
  /**
   * Called when a compare is added in the general panel: prepares it for the test, gives it an
   * editable tab with its options wired into the shared map, rechecks the OK button and switches
   * to the new tab.
   */
  public void compareTestAdded(CompareTestActionEvent event) {
    ResultCompare compare = event.getCompare();
    addedCompares.add(compare);
    removedCompares.remove(compare);
    test.getTest().prepareCompareType(compare);
    TestPreferencesPanel testPanel = createTestPanel(compare);
    HashMap<String, OptionComponent> result = testPanel.setResultCompare(compare, false, setDefaultValue);
    options.putAll(result);
    addOptionDependencies(result);
    checkOkButton(false);
    tabs.setSelectedComponent(testPanel);
  }

  private TestPreferencesPanel createTestPanel(ResultCompare compare) {
    TestPreferencesPanel testpanel = new TestPreferencesPanel(this, module);
    tabs.addTab(compare.getName(), testpanel);
    testPanels.add(testpanel);
    testpanel.setNameChangedListener(this);
    return testpanel;
  }
  
  /**
   * Inside the library tree OK is always enabled; elsewhere it is disabled when read-only or when
   * any required option component is empty, e.g. one empty required field out of ten is enough to
   * disable it.
   */
  private void checkOkButton(boolean readOnly) {
    if (!LibrariesRoot.isInLibraryTree(test)) {
      boolean enabled = !readOnly;
      for (OptionComponent component : options.values()) {
        if (component.getOption().isRequired()) {
          if (component.isEmpty()) {
            enabled = false;
            break;
          }
        }
      }
      setOkButtonEnabled(enabled);
    } else {
      setOkButtonEnabled(true);
    }
  }
  
  /**
   * Drops the tab titled with the compare's name (the first one if several match) and removes from
   * the shared map each component whose option belongs to this compare, so the OK check stops
   * considering them.
   */
  public void compareTestRemoved(CompareTestActionEvent event) {
    ResultCompare compare = event.getCompare();
    removedCompares.add(compare);
    addedCompares.remove(compare);
    tabs.removeTabAt(tabs.indexOfTab(compare.getName()));
    options.values().removeIf(component -> compare.getOptions().containsValue(component.getOption()));
    checkOkButton(false);
  }
  
  /**
   * Retitles the tab whose component raised the event; events from a component that is not a tab
   * are ignored.
   */
  public void nameChanged(NameChangedEvent event) {
    int index = tabs.indexOfComponent((Component) event.getSource());
    if (index != -1) {
      tabs.setTitleAt(index, event.getNewName());
    }
  }

  /**
   * Any option edit may fill or empty a required field, so the OK button is rechecked, with
   * read-only passed as false.
   */
  public void optionChanged(OptionInputChangedEvent event) {
    checkOkButton(false);
  }

}
