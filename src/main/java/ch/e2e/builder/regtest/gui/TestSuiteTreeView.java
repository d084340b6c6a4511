/*
 * Shows the project's regression test suites and libraries as an editable Swing tree, and carries
 * out the structural edits that arrive as events: creating, importing, renaming, deleting, sorting
 * and moving test cases, test suites, libraries and option containers. The constructor builds the
 * tree over a TestSuiteRootTreeModel, then registers one EventController executer per event class;
 * each executer unpacks its event and calls a private handler. Most handlers first change the
 * model objects, then call treeChanged to fire a structure change for the affected node, refresh
 * the model and select the returned path. Drag and drop reaches the same move code through the
 * TestTransferListener callbacks, and the Delete and F2 keys reuse the delete and rename handlers.
 * The selectionPaths field holds the last accepted selection, so valueChanged can put it back when
 * a multi-selection would mix nodes that don't belong together.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderQuestionDialog;
import ch.e2e.builder.base.io.XMLFileFilter;
import ch.e2e.builder.base.message.SendErrorEvent;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.project.event.ProjectEvent;
import ch.e2e.builder.base.project.event.ProjectListener;
import ch.e2e.builder.regtest.event.AddOptionsEvent;
import ch.e2e.builder.regtest.event.CreateLibraryEvent;
import ch.e2e.builder.regtest.event.CreateTestSuiteEvent;
import ch.e2e.builder.regtest.event.CreateTestcaseEvent;
import ch.e2e.builder.regtest.event.DataChangesAcceptedEvent;
import ch.e2e.builder.regtest.event.DeleteTestSuiteEvent;
import ch.e2e.builder.regtest.event.DeleteTestcaseEvent;
import ch.e2e.builder.regtest.event.EditTestPreferencesEvent;
import ch.e2e.builder.regtest.event.ImportLibraryEvent;
import ch.e2e.builder.regtest.event.ImportTestSuiteEvent;
import ch.e2e.builder.regtest.event.ImportTestcaseEvent;
import ch.e2e.builder.regtest.event.RemoveOptionsEvent;
import ch.e2e.builder.regtest.event.RenameTestSuiteEvent;
import ch.e2e.builder.regtest.event.RenameTestcaseEvent;
import ch.e2e.builder.regtest.event.SelectTestcaseEvent;
import ch.e2e.builder.regtest.event.SortTestSuiteEvent;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.event.TestSuiteTreeReloadEvent;
import ch.e2e.builder.regtest.event.UseAsLibraryEvent;
import ch.e2e.builder.regtest.model.TestSelection;
import ch.e2e.builder.regtest.model.TestSuiteRendererPreferences;
import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TestcaseFactory;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.regtest.tools.ResponseLogReader;
import ch.e2e.builder.trace.testcase.LogFile;
import ch.e2e.builder.trace.testcase.TraceSettings;
import ch.e2e.dom.DomUtilities;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.event.EventExecutionVetoException;
import ch.e2e.swing.Tree;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.TestType;
import ch.e2e.test.Testable;
import ch.e2e.test.Utilities;
import ch.e2e.util.StringTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Acts as its own tree selection listener, as a project listener that loads the tree when a
 * project opens, and as the listener of the tree's transfer handler for drag-and-drop moves.
 */
public class TestSuiteTreeView extends JPanel implements TreeSelectionListener, ProjectListener, TestTransferListener {
  /**
   * Created in createTree and configured again in createGui; every handler reads and changes
   * selection and expansion through it.
   */
  private Tree tree;
  /**
   * Model that supplies the test suite root, the libraries root and the invisible model root that
   * starts every TreePath built here.
   */
  private TestSuiteRootTreeModel treeModel;
  private E2EBuilderModule module;
  /**
   * Created the first time addOptions runs and reused for later calls.
   */
  private SelectOptionTypeDialog optionTypeDialog;
  /**
   * Created on first use by getXmlFileFilter.
   */
  private XMLFileFilter xmlFileFilter;

  /**
   * Last accepted selection. It stays null until the first accepted selection event or a call to
   * testSuitePathChanged. valueChanged restores it when a multi-selection is rejected, and
   * isAlreadySelected scans it.
   */
  private TreePath[] selectionPaths = null;

  /**
   * createGui must run before addEventHandler, because addEventHandler ends with addActions, which
   * binds keys on the tree's input and action maps.
   */
  public TestSuiteTreeView(E2EBuilderModule module) {
    super(new BorderLayout());
    this.module = module;
    createGui(module);
    addEventHandler(module);
  }

  /**
   * Only the tree's enabled state changes. Disabling also clears the selection, so no node stays
   * selected while the tree can't be used.
   */
  @Override
  public void setEnabled(boolean enabled) {
    tree.setEnabled(enabled);
    if (!enabled) {
      tree.clearSelection();
    }
  }

  /**
   * Row 1 is expanded before row 0 on purpose. With the root hidden, rows 0 and 1 are the first
   * two top-level nodes. If row 0 were expanded first, row 1 would become its first child and the
   * second top-level node would stay collapsed.
   */
  public void refresh() {
    treeModel.reload();
    tree.expandRow(1);
    tree.expandRow(0);
    tree.setSelectionPath(createTreePath(treeModel.getTestSuiteRoot()));
  }

  /**
   * Lets other components follow the selection. Those listeners also receive the events that
   * valueChanged later reverts.
   */
  public void addTreeSelectionListener(TreeSelectionListener listener) {
    tree.addTreeSelectionListener(listener);
  }

  /**
   * Wires one preferences object into the renderer, the tree and the cell editor.
   * invokesStopCellEditing makes an interrupted in-place edit commit instead of being cancelled.
   * DropMode.ON reports drops onto an existing node, and that node is what arrives as the "test
   * before" in move. The selection mode and root visibility set here are replaced later in
   * createGui.
   */
  private Tree createTree(final E2EBuilderModule module) {
    treeModel = new TestSuiteRootTreeModel(module);
    TestSuiteRendererPreferences preferences = new TestSuiteRendererPreferences(treeModel);
    TestSuiteTreeCellRenderer renderer = new TestSuiteTreeCellRenderer(preferences);
    tree = new Tree(preferences, renderer);
    tree.setCellEditor(new TestSuiteCellEditor(tree, preferences));
    tree.setEditable(true);
    tree.setInvokesStopCellEditing(true);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    tree.setDragEnabled(true);
    TestTransferHandler transferHandler = new TestTransferHandler();
    transferHandler.addTestTransferListener(this);
    tree.setDropMode(DropMode.ON);
    tree.setTransferHandler(transferHandler);
    return tree;
  }

  /**
   * Each executer casts the event to the class it was registered for, so the cast always matches
   * the event it receives. The tree must already exist, because the executers and addActions use
   * it.
   */
  private void addEventHandler(E2EBuilderModule module) {
    module.addProjectListener(this);

    EventController.register(new EventExecuter() { // Is executed if a new library must be created
      @Override
      public void execute(EventObject event) {
        createLibrary();
      }
    }, CreateLibraryEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a new testsuite must be created
      @Override
      public void execute(EventObject event) {
        // Parent and index come from the event; the name dialog may still choose a different
        // parent and position.
        createTestSuite(((CreateTestSuiteEvent) event).getParent(), ((CreateTestSuiteEvent) event).getIndex());
      }
    }, CreateTestSuiteEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a test suite must be imported
      @Override
      public void execute(EventObject event) {
        importTestSuite(((ImportTestSuiteEvent) event).getParent(), ((ImportTestSuiteEvent) event).getIndex());
      }
    }, ImportTestSuiteEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a test suite must be sorted alphabetically
      @Override
      public void execute(EventObject event) {
        sortTestSuite(((SortTestSuiteEvent) event).getTestsuite());
      }
    }, SortTestSuiteEvent.class);

    EventController.register(new EventExecuter() { // Is executed if testcases must be imported
      @Override
      public void execute(EventObject event) {
        importTestcase(((ImportTestcaseEvent) event).getParent(), ((ImportTestcaseEvent) event).getIndex());
      }
    }, ImportTestcaseEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a new testcase must be created
      @Override
      public void execute(EventObject event) {
        createTestcase(((CreateTestcaseEvent) event).getParent(), ((CreateTestcaseEvent) event).getIndex());
      }
    }, CreateTestcaseEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testcase must be renamed
      @Override
      public void execute(EventObject event) {
        renameTestcase(((RenameTestcaseEvent) event).getTestcase());
      }
    }, RenameTestcaseEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testcase must be deleted
      @Override
      public void execute(EventObject event) {
        deleteTestcase(((DeleteTestcaseEvent) event).getTestcase());
      }
    }, DeleteTestcaseEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testcase must be selected
      @Override
      public void execute(EventObject event) {
        selectTestcase(((SelectTestcaseEvent) event).getTestcase());
      }
    }, SelectTestcaseEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testsuite must be renamed
      @Override
      public void execute(EventObject event) {
        renameTestSuite(((RenameTestSuiteEvent) event).getTestsuite());
      }
    }, RenameTestSuiteEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testsuite must be deleted
      @Override
      public void execute(EventObject event) {
        deleteTestSuite(((DeleteTestSuiteEvent) event).getTestsuite());
      }
    }, DeleteTestSuiteEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a library must be imported to a testsuite
      @Override
      public void execute(EventObject event) {
        includeLibrary(((ImportLibraryEvent) event).getTestsuite(), ((ImportLibraryEvent) event).getIndex());
      }
    }, ImportLibraryEvent.class);

    EventController.register(new EventExecuter() { // Is executed if a testsuite must be used as library
      @Override
      public void execute(EventObject event) {
        useAsLibrary(((UseAsLibraryEvent) event).getTestsuite());
      }
    }, UseAsLibraryEvent.class);

    EventController.register(new EventExecuter() { // Is executed if options must be added to a testsuite
      @Override
      public void execute(EventObject event) {
        addOptions(((AddOptionsEvent) event).getTestsuiteOptions());
      }
    }, AddOptionsEvent.class);

    EventController.register(new EventExecuter() { // Is executed if options must be removed from a testsuite
      @Override
      public void execute(EventObject event) {
        removeOptions(((RemoveOptionsEvent) event).getOptions());
      }
    }, RemoveOptionsEvent.class);
    EventController.register(new EventExecuter() { // Is executed after a change in the tree
      @Override
      public void execute(final EventObject event) {
        // The event's testable is treated as a tree node. If it is a TestSelection, treeChanged
        // narrows it to its first child.
        treeChanged((TreePathElement) ((TestSuiteTreeChangedEvent) event).getTestable());
      }
    }, TestSuiteTreeChangedEvent.class);
    EventController.register(new EventExecuter() { // Is executed after a change of test case data has been accepted
      @Override
      public void execute(final EventObject event) {
        dataChangesAccepted((Testcase) ((DataChangesAcceptedEvent) event).getTestcase());
      }
    }, DataChangesAcceptedEvent.class);
    EventController.register(new EventExecuter() { // Is executed if a test suite operation requires a tree reload
      @Override
      public void execute(final EventObject event) {
        // The option container's owner must be a TreeTestSuite, because both following calls cast
        // to it.
        Testable owner = ((TestSuiteTreeReloadEvent) event).getOptionContainer().getOwner();
        // The path is computed before update and refresh, so the options node of the changed suite
        // can be selected again once the tree is rebuilt.
        TreePath path = treeChanged(((TreeTestSuite) owner).getTestSuiteOptions());
        // If the owner is a library, each include of it under the test suite root is imported
        // again so the new options reach every use.
        update((TreeTestSuite) owner);
        treeModel.refresh();
        selectPath(path);
      }
    }, TestSuiteTreeReloadEvent.class);
    EventController.register(new EventExecuter() { // Is executed if the test preferences must be edited
      @Override
      public void execute(final EventObject event) {
        editTestPreferences(((EditTestPreferencesEvent) event).getTest());
      }
    }, EditTestPreferencesEvent.class);
    // Key bindings are added last, once the tree and every handler are in place.
    addActions();
  }


  /**
   * A null result means the dialog was cancelled, and nothing changes. Otherwise the chosen trace
   * test cases are imported one by one into the parent and at the index the dialog returned.
   */
  private void importTestcase(TreeTestSuite parent, int index) {
    TestSelectionDialog.TestcaseListSelection result = TestSelectionDialog.getInstance(module).selectTestcases(parent, index);
    if (result != null) {
      boolean changed = false;
      // The size is read once; the list is only read inside the loop.
      int length = result.getTestcases().size();
      //
      // import all selected testcase into parent
      //
      for (int i = 0; i < length; i++) {
        TraceTestcase testcase = result.getTestcases().get(i);
        try {
          boolean importTestcase = true;
          HashMap<String, String> properties = new HashMap<String, String>();
          properties.put("test.name", testcase.getName());
          TraceSettings settings = testcase.getTraceSettings();
          // A response log with trace output needs the user's confirmation; answering no skips
          // only this test case. Without trace output, tracing is switched off before the import.
          if (containsTrace(testcase)) {
            importTestcase = E2EBuilderQuestionDialog.doYesNoQuestion(StringTools.replaceProperties(module.getTranslation("test.trace.enabled.question.dialog.title"), properties),
                                                                      StringTools.replaceProperties(module.getTranslation("test.trace.enabled.question.dialog.subtitle"), properties),
                                                                      StringTools.replaceProperties(module.getTranslation("test.trace.enabled.question.dialog.question"), properties));
          }
          else {
            settings.setTraceLevel(TraceSettings.TraceLevel.None);
            settings.setEnabled(false);
          }
          if (importTestcase) {
            // Offsetting by the loop counter keeps the selected order. With index 3 and three test
            // cases that are all imported, they land at 3, 4 and 5.
            result.getParent().importTestcase(testcase, result.getIndex() + i, result.isOverrideReferenceData());
            changed = true;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
          EventController.fire(new SendErrorEvent(this, "import.testcase.failure", Collections.singletonMap("test.name", testcase.getName()),
                                                  module.getName(), module.getDefaultMessageViewTitle()));
        }
      }
      // The tree is rebuilt only if at least one test case was imported. The refresh uses the
      // parent passed in, not the parent returned by the dialog.
      if (changed) {
        testSuitePathChanged(parent);
      }
    }
  }

  /**
   * Decides from the test case's response log alone whether it holds trace data, by handing the
   * log to a ResponseLogReader.
   */
  private boolean containsTrace(TraceTestcase testcase) {
    LogFile responseLog = testcase.getResponseLog();
    ResponseLogReader logReader = new ResponseLogReader(responseLog);
    return logReader.containsTrace();
  }

  /**
   * The factory may return several settings, each with its own parent and index. Every test case
   * is inserted where its settings say, but only the parent of the last one is refreshed and
   * selected. An empty list changes nothing, and any exception is only printed.
   */
  private void createTestcase(TreeTestSuite parent, int index) {
    try {
      TreeTestSuite settingsParent = null;
      List<TestcaseFactory.TestcaseSettings> testcaseSettingsList = TestcaseFactory.getInstance().createTestcase(parent, index, module);
      for (TestcaseFactory.TestcaseSettings settings : testcaseSettingsList) {
        settings.getParent().insertTestcase(settings.getTestcase(), settings.getIndex());
        settingsParent = settings.getParent();
      }
      if (settingsParent != null) {
        selectPath(treeChanged(settingsParent));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The test's parent must be a TreeTestSuite. Nothing is deleted unless the user confirms, and
   * afterwards the tree is rebuilt and the parent path selected.
   */
  private void deleteTestcase(Testcase test) {
    TreeTestSuite parent = (TreeTestSuite) test.getParent();
    if (askForDelete(test.getName(), parent.getName(), "Testcase")) {
      parent.deleteTestcase(test);
      testSuitePathChanged(test.getParent());
    }
  }

  /**
   * Fills the placeholders test.type, test.name and test.parent into the three translated texts of
   * the delete question. Returns true only when the user answers yes.
   */
  private boolean askForDelete(String name, String parent, String testType) {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("test.type", testType);
    properties.put("test.name", name);
    properties.put("test.parent", parent);
    String title = StringTools.replaceProperties(module.getTranslation("test.delete.question.dialog.title"), properties);
    String subtitle = StringTools.replaceProperties(module.getTranslation("test.delete.question.dialog.subtitle"), properties);
    String question = StringTools.replaceProperties(module.getTranslation("test.delete.question.dialog.question"), properties);
    return E2EBuilderQuestionDialog.doYesNoQuestion(title, subtitle, question);
  }

  /**
   * The old name is captured before the dialog can change it and is handed to persist. Nothing is
   * persisted when the dialog returns false.
   */
  private void renameTestcase(Testcase test) {
    String oldName = test.getName();
    if (TestcasePreferencesDialog.getInstance(module).rename(test, false)) {
      test.persist(oldName);
    }
  }

  /**
   * Builds the path from the test case up to the model root, then expands, selects and scrolls to
   * it.
   */
  private void selectTestcase(Testcase test) {
    TreePath path = createTreePath(test);
    selectPath(path);
  }

  /**
   * A library inside the libraries tree is removed from the libraries root and then has delete
   * called on it. Any other suite is deleted through its parent suite. Both branches ask first,
   * then rebuild from the parent and select it.
   */
  private void deleteTestSuite(TreeTestSuite test) {
    if (test.isLibrary() && LibrariesRoot.isInLibraryTree(test)) {
      TreePathElement parent = treeModel.getLibraries();
      // The parent shown in the question is the literal label "Libraries", since the libraries
      // root is not a TreeTestSuite.
      if (askForDelete(test.getName(), "Libraries", "Testsuite")) {
        treeModel.getLibraries().remove(test);
        ((Library) test).delete();
        TreePath path = treeChanged(parent);
        treeModel.refresh();
        selectPath(path);
      }
    }
    else {
      TreePathElement parent = (TreePathElement) test.getParent();
      if (askForDelete(test.getName(), ((TreeTestSuite) parent).getName(), "Testsuite")) {
        ((TreeTestSuite) parent).deleteTestSuite(test);
        TreePath path = treeChanged(parent);
        treeModel.refresh();
        selectPath(path);
      }
    }
  }

  /**
   * A null library means the selection dialog was cancelled. Otherwise the library is imported
   * into the suite at the given index, and the suite is refreshed and selected.
   */
  private void includeLibrary(TreeTestSuite test, int index) {
    TreeTestSuite library = LibrarySelectionDialog.selectLibrary(treeModel.getLibraries(), module);
    if (library != null) {
      try {
        test.importLibrary(library, index);
        TreePath path = treeChanged(test);
        treeModel.refresh();
        selectPath(path);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A null result from the name finder means cancelled. Otherwise the suite's parent replaces it
   * with a library of the chosen name stored under the libraries root.
   */
  private void useAsLibrary(TreeTestSuite test) {
    TestSuiteSettings settings = TestSuiteNameFinder.getInstance(module).findLibraryName(test.getName(), treeModel.getLibraries());
    if (settings != null) {
      try {
        TreeTestSuite library = ((TreeTestSuite) test.getParent()).replaceWithLibrary(test, settings.getName(), treeModel.getLibraries());
        TreePath path = treeChanged((TreePathElement) test.getParent());
        treeModel.refresh();
        // The new library's node is refreshed and expanded. Selecting the parent path afterwards
        // leaves the parent as the final selection.
        TreePath libraryPath = treeChanged(library);
        selectPath(libraryPath);
        selectPath(path);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The new container for the chosen type is owned by the suite that holds these options. Its name
   * option is emptied and hidden because the container is stored under its type rather than a
   * name. The options the owner inherits for that type are merged in as starting values. The
   * container is stored only if the options dialog is confirmed.
   */
  private void addOptions(TestSuiteOptions options) {
    if (optionTypeDialog == null) {
      optionTypeDialog = new SelectOptionTypeDialog(module);
    }
    TestType type = optionTypeDialog.selectOptionType(options);
    if (type != null) {
      try {
        OptionContainer optionContainer = type.newInstance();
        optionContainer.setOwner(options.getParent());
        optionContainer.getNameOption().clearDependencies();
        optionContainer.getNameOption().setValue(null);
        optionContainer.getNameOption().setDefaultValue(null);
        optionContainer.getNameOption().setVisible(false);
        Utilities.mergeOptions(options.getParent().getInheritedOptions(type, false), optionContainer);
        if (OptionsDialog.getInstance(module).editOptions(optionContainer, true, true)) {
          options.put(type, optionContainer);
          TreePath path = treeChanged(options);
          treeModel.refresh();
          selectPath(path);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The question labels the container by its type name in angle brackets, for example "<Name>".
   * After removal, update re-imports the includes of the owner if the owner is a library.
   */
  private void removeOptions(OptionContainer optionContainer) {
    try {
      TreeTestSuite owner = (TreeTestSuite) optionContainer.getOwner();
      if (askForDelete('<' + optionContainer.getType().getName() + '>', owner.getName(), "Options")) {
        owner.removeOptions(optionContainer);
        TreePath path = treeChanged(owner.getTestSuiteOptions());
        update((TreeTestSuite) optionContainer.getOwner());
        treeModel.refresh();
        selectPath(path);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns without effect when the target suite is a library that has a parent. It also leaves
   * the container in place when the old owner is such a library.
   */
  private void moveOptions(OptionContainer optionContainer, TestSuiteOptions newParentOptions) {
    if (newParentOptions.getParent().isLibrary() && newParentOptions.getParent().getParent() != null) return;
    try {
      TreeTestSuite oldOwner = (TreeTestSuite) optionContainer.getOwner();
      if (!oldOwner.isLibrary() || oldOwner.getParent() == null) {
        // Order matters: the container leaves the old owner, joins the new options and gets its
        // new owner before it is persisted there. Both owners are then passed to update, so
        // library includes of either one are rebuilt.
        oldOwner.removeOptions(optionContainer);
        newParentOptions.put(optionContainer.getType(), optionContainer);
        optionContainer.setOwner(newParentOptions.getParent());
        newParentOptions.getParent().persistOptions(optionContainer);
        treeChanged(oldOwner.getTestSuiteOptions());
        TreePath path = treeChanged(newParentOptions);
        update(oldOwner);
        update(newParentOptions.getParent());
        treeModel.refresh();
        selectPath(path);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Has an effect only for a library. Every suite of the same name under the test suite root that
   * is itself a library is replaced by a fresh import at the same position. For example, an
   * include at index 2 is deleted and the library is imported again at index 2. Failures are
   * printed and stop the remaining replacements.
   */
  private void update(TreeTestSuite testsuite) {
    if (testsuite.isLibrary()) {
      String name = testsuite.getName();
      try {
        List<TreeTestSuite> testSuites = treeModel.getTestSuiteRoot().findTestSuites(treeModel.getTestSuiteRoot(), name);
        for (TreeTestSuite testSuite : testSuites) {
          if (!testSuite.isLibrary()) continue; // a test suite of the same name, not an include of the library
          TreeTestSuite parent = (TreeTestSuite) testSuite.getParent();
          int index = parent.getTestcases().indexOf(testSuite);
          parent.deleteTestSuite(testSuite);
          parent.importLibrary(testsuite, index);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Renaming happens in place; the tree's cell editor takes over from here and commits the new
   * name.
   */
  private void renameTestSuite(TreeTestSuite test) {
    TreePath path = createTreePath(test);
    tree.startEditingAtPath(path);
  }

  /**
   * Fires a structure change for the node's path and returns that path, so callers can refresh the
   * model and then select it.
   */
  private TreePath treeChanged(TreePathElement testable) {
    testable = getFirstTreePathElementFromSelection(testable);
    TreePath path = createTreePath(testable);
    treeModel.fireTreeStructureChanged(path);
    return path;
  }

  /**
   * A TestSelection that has at least one child, and whose first child is a tree node, is replaced
   * by that first child. Any other input, including an empty selection, is returned unchanged.
   */
  private TreePathElement getFirstTreePathElementFromSelection(TreePathElement testable) {
    if (testable instanceof TestSelection) {
      TestSelection selection = (TestSelection) testable;
      if (selection.getChildCount() > 0) {
        Testable firstChild = selection.get(0);
        if (firstChild instanceof TreePathElement) {
          testable = (TreePathElement) firstChild;
        }
      }
    }
    return testable;
  }

  /**
   * Expands the path before selecting it so the node is visible, then scrolls it into view.
   */
  private void selectPath(TreePath path) {
    tree.expandPath(path);
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  /**
   * The dialog may return a different parent and index than those passed in; the import and the
   * refresh use the returned ones. Passing index == 0 tells the dialog whether the insert is at
   * the first position.
   */
  private void importTestSuite(TreeTestSuite parent, int index) {
    TestSelectionDialog.TestcaseContainerSelection result = TestSuiteSelectionDialog.getInstance(module).selectTestSuite(parent, index == 0);
    if (result != null) {
      try {
        TreeTestSuite newTestSuite = result.getParent().importTestSuite(result.getTestcaseContainer(), result.getIndex(), result.isOverrideReferenceData());
        testSuiteAdded(result.getParent(), newTestSuite);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * "TestSuite" is the proposed base name; a null result from the name finder means cancelled.
   */
  private void createTestSuite(TreeTestSuite parent, int index) {
    TestSuiteSettings settings = TestSuiteNameFinder.getInstance(module).findTestSuiteName("TestSuite", parent, index == 0);
    if (settings != null) {
      try {
        TreeTestSuite newTestSuite = settings.getParent().createNewTestsuite(settings.getName(), settings.getIndex());
        testSuiteAdded(settings.getParent(), newTestSuite);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sorting changes the order of the children in place, so the whole tree is rebuilt and the suite
   * selected again.
   */
  private void sortTestSuite(TreeTestSuite testSuite) {
    testSuite.sortByName();
    testSuitePathChanged(testSuite);
  }

  /**
   * "Library" is the proposed base name. The new library is added under the libraries root, which
   * is then refreshed and selected.
   */
  private void createLibrary() {
    TestSuiteSettings settings = TestSuiteNameFinder.getInstance(module).findLibraryName("Library", treeModel.getLibraries());
    if (settings != null) {
      try {
        Library library = new Library(settings.getName(), treeModel.getLibraries());
        treeModel.getLibraries().add(library);
        TreePath path = treeChanged(treeModel.getLibraries());
        treeModel.refresh();
        selectPath(path);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The parent is refreshed first so the new child exists in the tree before its own path is built
   * and selected.
   */
  private void testSuiteAdded(TreePathElement parent, TreeTestSuite newTestSuite) {
    treeChanged(parent);
    selectPath(treeChanged(newTestSuite));
  }

  /**
   * A leaf is replaced by its tree parent, so deleting a test case selects the suite that held it.
   * The path is built by walking up getTreeParent and putting the model root in front. The
   * selection is cleared before the whole tree is rebuilt from the root. The path is then stored
   * as the accepted selection.
   */
  private void testSuitePathChanged(Object parent) {
    if (((TreePathElement) parent).isLeaf()) {
      parent = ((TreePathElement) parent).getTreeParent();
    }
    List<Object> path = new ArrayList<Object>();
    path.add(parent);
    while (((TreePathElement) parent).getTreeParent() != null) {
      parent = ((TreePathElement) parent).getTreeParent();
      path.add(0, parent);
    }
    path.add(0, treeModel.getRoot());
    TreePath treePath = new TreePath(path.toArray());
    tree.clearSelection();
    treeModel.fireTreeStructureChanged(new TreePath(treeModel.getRoot()));
    // Rebuilding from the root collapses the tree, so row 1 and the target path are expanded
    // again.
    tree.expandRow(1);
    tree.expandPath(treePath);
    tree.setSelectionPath(treePath);
    selectionPaths = new TreePath[]{treePath};
  }

  /**
   * A new lead of null, as when the selection is cleared, leaves selectionPaths unchanged. A
   * multi-selection is accepted only when the newly picked node is a Testable, no selected suite
   * already contains it, and neither it nor the previous lead lies in the libraries tree. For
   * example, if suite S is selected and a test case inside S is ctrl-clicked, the selection
   * returns to S alone.
   */
  public void valueChanged(TreeSelectionEvent event) {
    if (event.getNewLeadSelectionPath() != null) {
      Object selected = event.getNewLeadSelectionPath().getLastPathComponent();
      boolean multiSelection = tree.getSelectionPaths() != null && tree.getSelectionPaths().length > 1;
      boolean isLibraryElement = selected instanceof TreePathElement && LibrariesRoot.isInLibraryTree((TreePathElement) selected);
      boolean isTestable = selected instanceof Testable;
      boolean isInSelection = selectionPaths != null && isTestable && isAlreadySelected((Testable) selected);
      Object oldSelection = event.getOldLeadSelectionPath() == null ? null : event.getOldLeadSelectionPath().getLastPathComponent();
      boolean isOldSelectionInLibrary = oldSelection != null && oldSelection instanceof TreePathElement && LibrariesRoot.isInLibraryTree((TreePathElement) oldSelection);
      if (multiSelection && (!isTestable || isInSelection || isLibraryElement || isOldSelectionInLibrary)) {
        // The listener is removed while the old paths are restored, so setSelectionPaths doesn't
        // call valueChanged again and overwrite selectionPaths.
        tree.removeTreeSelectionListener(this);
        tree.setSelectionPaths(selectionPaths);
        tree.addTreeSelectionListener(this);
      }
      else {
        selectionPaths = tree.getSelectionPaths();
      }
    }
  }

  /**
   * Precondition: selectionPaths is not null, as the caller checks first. Only suite nodes are
   * asked whether they contain the test, and the loop stops at the first suite that does.
   */
  private boolean isAlreadySelected(Testable test) {
    boolean result = false;
    for (int i = 0; i < selectionPaths.length && !result; i++) {
      if (selectionPaths[i].getLastPathComponent() instanceof TreeTestSuite) {
        result = ((TreeTestSuite) selectionPaths[i].getLastPathComponent()).containsTestable(test);
      }
    }
    return result;
  }

  /**
   * Refreshes only the test case's node, so the renderer shows the accepted data.
   */
  private void dataChangesAccepted(Testcase testcase) {
    treeChanged(testcase);
  }

  /**
   * Works like renameTestcase but opens the full preferences dialog; the old name lets persist
   * replace the previously stored copy.
   */
  private void editTestPreferences(Testcase test) {
    String oldName = test.getName();
    if (TestcasePreferencesDialog.getInstance(module).editPreferences(test, false)) {
      test.persist(oldName);
    }
  }

  /**
   * Hides the root and allows discontiguous multi-selection, replacing the settings made in
   * createTree. That is why valueChanged has to reject mixed selections. The empty left border
   * adds 3 pixels of space.
   */
  private void createGui(E2EBuilderModule module) {
    tree = createTree(module);
    tree.addTreeSelectionListener(this);
    tree.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
  }

  public void doBeforeChanging(ProjectEvent event) throws EventExecutionVetoException {
    // Is not needed
  }

  public void projectSettingsChange(ProjectEvent event) {
    // Is not needed
  }

  public void doBeforeProjectOpen(ProjectEvent event) {
    // Is not needed
  }

  public void doAfterProjectOpen(ProjectEvent event) {
    // Is not needed
  }

  /**
   * Does nothing when the project has no home folder. Otherwise it publishes the folder as the
   * system property project.folder, makes sure the root test suite file and the libraries folder
   * exist, and loads the model from the project home.
   */
  public void projectOpened(ProjectEvent event) {
    File projectHome = event.getProject().getProjectHome();
    if (projectHome != null) {
      System.setProperty("project.folder", projectHome.getAbsolutePath());
      File testSuiteFolder = new File(projectHome, "regressiontest/testsuite");
      File rootTestSuite = new File(testSuiteFolder, "testsuite.xml");
      try {
        // A failure here is only printed, and opening the project continues.
        checkRootTestSuite(rootTestSuite);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      File librariesFolder = new File(projectHome, "regressiontest/testsuite/libraries");
      if (!librariesFolder.exists()) {
        librariesFolder.mkdirs();
      }
      treeModel.setRoot(projectHome);
      // Row 1 is expanded before row 0 for the same reason as in refresh.
      tree.expandRow(1);
      tree.expandRow(0);
      // The selection is deferred to the event queue, so it runs after the tree has processed the
      // root that setRoot just installed.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          selectPath(createTreePath(treeModel.getTestSuiteRoot()));
        }
      });
    }
  }

  /**
   * Drag-and-drop entry point: the test dropped onto another node is moved next to or into that
   * node.
   */
  public void moveTest(TestTransferEvent event) {
    move(event.getTestToMove(), event.getTestBefore());
  }

  /**
   * Drag-and-drop entry point for option containers; the private overload decides whether the move
   * is allowed.
   */
  public void moveOptions(TestTransferEvent event) {
    moveOptions(event.getOptionContainer(), event.getNewOptions());
  }

  /**
   * When the file is missing, its content is taken from the classpath template. In both cases any
   * project.folder property under the testcases element is removed and the document is written
   * back, so the file is created on first open and rewritten on every open.
   */
  private void checkRootTestSuite(File rootTestSuite) throws
                                                      ParserConfigurationException,
                                                      SAXException,
                                                      IOException,
                                                      XPathExpressionException,
                                                      TransformerException {
    Document testSuiteDocument;
    if (!rootTestSuite.exists()) {
      testSuiteDocument = DomUtilities.parseFromClasspath("ch/e2e/builder/regtest/properties/testsuite.root.template.xml", false, false, false);
    }
    else {
      testSuiteDocument = DomUtilities.parse(rootTestSuite, false, false, false);
    }
    Element property = (Element) DomUtilities.selectNode(testSuiteDocument.getDocumentElement(), "/testcases/property[@name='project.folder']");
    if (property != null) {
      property.getParentNode().removeChild(property);
    }
    DomUtilities.serialize(rootTestSuite, testSuiteDocument, true);
  }

  /**
   * A null argument gives a path that holds only the model root. For example, suite S whose tree
   * parent R has no tree parent gives [modelRoot, R, S].
   */
  public TreePath createTreePath(TreePathElement testable) {
    List<Object> pathElements = new ArrayList<Object>();
    if (testable != null) {
      pathElements.add(testable);
      while (testable.getTreeParent() != null) {
        testable = (TreePathElement) testable.getTreeParent();
        pathElements.add(0, testable);
      }
    }
    pathElements.add(0, treeModel.getRoot());
    return new TreePath(pathElements.toArray());
  }

  /**
   * Dropped on the test suite root, on a library in the libraries tree, or on a direct child of
   * the root, the test goes into that suite at index 0. Dropped on a deeper suite, a library stays
   * in its own parent after the target, and anything else lets the user choose. Dropped on a test
   * case, it goes right after it in the same parent: a target at index 4 gives index 5.
   */
  private void move(Testable testToMove, Testable testBefore) {
    TreeTestSuite oldParent = (TreeTestSuite) testToMove.getParent();
    TreeTestSuite newParent = null;
    int index = 0;
    if (testBefore instanceof TreeTestSuite) {
      if (testBefore.equals(treeModel.getTestSuiteRoot())) {
        newParent = treeModel.getTestSuiteRoot();
        index = 0;
      }
      else if (((TreeTestSuite) testBefore).isLibrary() && LibrariesRoot.isInLibraryTree((TreeTestSuite) testBefore)
        || testBefore.getParent().equals(treeModel.getTestSuiteRoot())) {
        newParent = (TreeTestSuite) testBefore;
        index = 0;
      }
      else {
        if (testToMove instanceof TreeTestSuite && ((TreeTestSuite) testToMove).isLibrary()) {
          newParent = (TreeTestSuite) testToMove.getParent();
          index = newParent.getIndexOfTest(testBefore) + 1;
        }
        else {
          // A null result means the user cancelled, so newParent stays null and nothing is moved.
          TestSuiteSettings settings = TestSuiteToMoveSelection.getInstance(module).selectTestSuiteToMoveTo(testToMove, (TreeTestSuite) testBefore);
          if (settings != null) {
            newParent = settings.getParent();
            index = settings.getIndex();
          }
        }
      }
    }
    else {
      newParent = (TreeTestSuite) testBefore.getParent();
      index = newParent.getIndexOfTest(testBefore) + 1;
    }
    if (newParent != null) {
      // Within the same parent the suite only reorders its children; across parents the test is
      // removed, its data moved and then inserted.
      if (newParent.equals(oldParent)) {
        newParent.move(testToMove, index);
      }
      else {
        try {
          if (testToMove instanceof TreeTestSuite) {
            oldParent.removeTestSuite((TreeTestSuite) testToMove);
            newParent.moveTestcaseData((TreeTestSuite) testToMove);
            newParent.insertTestSuite((TreeTestSuite) testToMove, index);
          }
          else {
            // Properties are written into the test case before it leaves its old parent.
            Utilities.insertProperties((Testcase) testToMove);
            oldParent.removeTestcase((Testcase) testToMove);
            newParent.moveTestcaseData((Testcase) testToMove, oldParent);
            newParent.insertTestcase((Testcase) testToMove, index);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      // The libraries root is refreshed when either end is in the libraries tree. The test suite
      // root is refreshed unless both ends are in the libraries tree, so a move across the two
      // trees refreshes both.
      if (LibrariesRoot.isInLibraryTree(oldParent) || LibrariesRoot.isInLibraryTree(newParent)) {
        treeChanged(treeModel.getLibraries());
      }
      if (!(LibrariesRoot.isInLibraryTree(oldParent) && LibrariesRoot.isInLibraryTree(newParent))) {
        treeChanged(treeModel.getTestSuiteRoot());
      }
      // Both parents are expanded so the moved node has a row that can be looked up and selected.
      tree.expandPath(createTreePath(oldParent));
      TreePath newPath = createTreePath(newParent);
      tree.expandPath(newPath);
      TreePath selectionPath = newPath.pathByAddingChild(testToMove);
      int row = tree.getRowForPath(selectionPath);
      tree.setSelectionRow(row);
    }
  }

  /**
   * Bindings use WHEN_FOCUSED, so Delete and F2 act only while the tree has keyboard focus.
   */
  private void addActions() {
    final InputMap inputMap = tree.getInputMap(WHEN_FOCUSED);
    final ActionMap actionMap = tree.getActionMap();
    addDeleteAction(inputMap, actionMap);
    addRenameAction(inputMap, actionMap);
  }

  /**
   * Delete acts on the single lead selection. A test case is deleted only if it is in the
   * libraries tree or not inside a library. A suite is deleted only if it is in the libraries
   * tree, or if it is neither inside a library nor a library itself. So library content shown
   * through an include under a suite is not deleted by this key.
   */
  private void addDeleteAction(InputMap inputMap, ActionMap actionMap) {
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "regtest.tree.node.delete");
    actionMap.put("regtest.tree.node.delete", new AbstractAction("regtest.tree.node.delete") {
      public void actionPerformed(ActionEvent event) {
        TreePath path = tree.getSelectionPath();
        if (path != null) {
          if (path.getLastPathComponent() instanceof Testcase) {
            Testcase testcase = (Testcase) path.getLastPathComponent();
            if (LibrariesRoot.isInLibraryTree(testcase) || !testcase.isInLibrary()) {
              deleteTestcase(testcase);
            }
          }
          if (path.getLastPathComponent() instanceof TreeTestSuite) {
            TreeTestSuite testSuite = (TreeTestSuite) path.getLastPathComponent();
            if (LibrariesRoot.isInLibraryTree(testSuite) || (!testSuite.isInLibrary() && !testSuite.isLibrary())) {
              deleteTestSuite(testSuite);
            }
          }
        }
      }
    });
  }

  /**
   * F2 renames a test case through its dialog and a suite through in-place editing; with no
   * selection nothing happens.
   */
  private void addRenameAction(InputMap inputMap, ActionMap actionMap) {
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "regtest.tree.node.rename");
    actionMap.put("regtest.tree.node.rename", new AbstractAction("regtest.tree.node.rename") {
      public void actionPerformed(ActionEvent event) {
        TreePath path = tree.getSelectionPath();
        if (path != null) {
          if (path.getLastPathComponent() instanceof Testcase) {
            renameTestcase((Testcase) path.getLastPathComponent());
          }
          if (path.getLastPathComponent() instanceof TreeTestSuite) {
            renameTestSuite((TreeTestSuite) path.getLastPathComponent());
          }
        }
      }
    });
  }

  /**
   * The description text is looked up once and the filter is cached for later calls.
   */
  private XMLFileFilter getXmlFileFilter() {
    if (xmlFileFilter == null) {
      xmlFileFilter = new XMLFileFilter(module.getTranslation("library.file.description"));
    }
    return xmlFileFilter;
  }
}
