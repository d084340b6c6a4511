package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.io.E2EFileFilter;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.project.gui.ProjectFileSystemView;
import ch.e2e.builder.base.resource.E2EBuilderIcons;
import ch.e2e.builder.regtest.model.SelectionTreeModel;
import ch.e2e.builder.regtest.testsuite.ImportTestcaseContainer;
import ch.e2e.builder.regtest.testsuite.TestableSettings;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.builder.regtest.testsuite.TraceTestcaseRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.builder.trace.testcase.TestcaseContainer;
import ch.e2e.io.FileUtilities;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.swing.model.SortedListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Dialog that shows the testcases of one or more projects as a tree.
 * The dialog allows to change projects so that testcases may be copied from one project to another.
 */
public class TestSelectionDialog
    extends E2EBuilderDialog
    implements TreeSelectionListener, ItemListener {
// FIELDS ======================================================================================

  /** The only instance of TestSelectionDialog. */
  private static TestSelectionDialog dialog;

  /** The tree that shows the test cases. */
  private TestSelectionTreeView treeView;

  /** The module the dialog is created for. */
  private E2EBuilderModule module;

  /**
   * Text shown in the problem label while nothing is selected.
   */
  private String errorNoSelection;

  /** The box used to select projects */
  private JComboBox projectBox;

  /** A file filter to decide if a File is a project or not. */
  private ProjectFileFilter projectFileFilter;

  /** Helps to avoid changes if the project box is filled anew. */
  private boolean changesEnabled = false;

  /** Used to display a label "Browse" in the project box. */
  private File browseFile;

  /** Stores the project paths. */
  private ProjectBoxModel projectBoxModel;

  /** The project paths additionally loaded except the real project. */
  private Collection<File> additionalProjects;

  /**
   * Chooses the target test suite; its selection feeds setExistingNames and the result.
   */
  private TestSuiteChoicePanel choicePanel;

  private FixedHeightLabel problem;

  private JButton importRename;

  /**
   * Set by the import-and-rename button; it causes each testcase to be renamed and a result to be
   * built.
   */
  private boolean renameBeforeImport;


// PUBLIC METHODS ==============================================================================

  /**
   * Returns the (singleton instance of this dialog.
   *
   * @param module the module the dialog is created for
   *
   * @return the (singleton instance of this dialog
   */
  public static TestSelectionDialog getInstance(E2EBuilderModule module) {
    // Lazily created once; the module of the first call is kept, and later arguments are ignored.
    if (TestSelectionDialog.dialog == null) {
      TestSelectionDialog.dialog = new TestSelectionDialog(module);
    }

    return TestSelectionDialog.dialog;
  } // getInstance


  /**
   * Shows this dialog with trace testcases.
   * If the dialog is canceled null is returned.
   *
   * @param containingTestSuite the testsuite the testcases are loaded for
   * @param index the index of the container if this does not contain a subcontainer
   *
   * @return a container of selected trace testcases or null
   */
  public TestcaseListSelection selectTestcases(TreeTestSuite containingTestSuite, int index) {
    choicePanel.setTestSuite(containingTestSuite, index == 0);

    // Must run before the selected item is read, because it rebuilds the box and selects the
    // tree's current project home.
    fillProjectBox();

    TestcaseListSelection result = null;
    Object selectedItem = projectBox.getSelectedItem();

    if (selectedItem instanceof File) {
      treeView.setProjectHome((File) selectedItem);
      setNewTestSuiteSelection();
    }

    treeView.clearSelection();
    treeView.expandAll();
    treeView.setMultiSelection(true);
    setNoSelection();
    // The dialog is a reused singleton, so this state is reset on every call; otherwise a rename
    // press from an earlier run would carry over.
    renameBeforeImport = false;

    // A result is built when showDialog returns 1 or when the import-and-rename button set
    // renameBeforeImport.
    if ((showDialog() == 1) || renameBeforeImport) {
      result = getTestcaseListSelection(index);
    }

    return result;
  } // selectTestcases


  /**
   * Returns the module.
   *
   * @return the module
   */
  public E2EBuilderModule getModule() {
    return this.module;
  } // getModule


// PROTECTED METHODS ===========================================================================

  /**
   * Creates the dialog.
   *
   * @param module the module the dialog is created for
   */
  private TestSelectionDialog(E2EBuilderModule module) {
    this(module.getTranslation("test.selection.dialog.title"),
        module.getTranslation("test.selection.dialog.internaltitle"),
        module.getTranslation("test.selection.dialog.subtitle"),
        false, module);
    setErrorNoSelection(module.getTranslation("test.selection.error.no.selection"));
  } // Constructor


  /**
   * Creates the dialog.
   *
   * @param title the title of the dialog
   * @param internalTitle the internal title of the dialog
   * @param subTitle the sub title of the dialog
   * @param testSuiteSelection true if testsuites have to be selected
   * @param module the module the dialog is created for
   */
  protected TestSelectionDialog(String title, String internalTitle, String subTitle, boolean testSuiteSelection, E2EBuilderModule module) {
    super(title, internalTitle, subTitle, OK_BUTTON | CANCEL_BUTTON);
    this.module = module;
    createGui(testSuiteSelection);
    // createGui runs before projectFileFilter and browseFile are assigned. The comparator and
    // renderer read browseFile only when used, so nothing may be added to the project box inside
    // createGui.
    this.projectFileFilter = new ProjectFileFilter();
    // Sentinel entry whose name is the shown label. The renderer and the comparator recognise it
    // by equals. The comparator sorts it before every project, which keeps it at index 0.
    this.browseFile = new File("Browse ...");
    this.additionalProjects = new ArrayList<File>();
  } // Constructor


  protected void setErrorNoSelection(String errorNoSelection) {
    this.errorNoSelection = errorNoSelection;
  } // setErrorNoSelection


  protected JComboBox getProjectBox() {
    return this.projectBox;
  } // getProjectBox


  protected TestSuiteChoicePanel getChoicePanel() {
    return this.choicePanel;
  } // getChoicePanel


  /**
   * Returns the tree view of this tree selection.
   *
   * @return the tree view of this tree selection
   */
  public TestSelectionTreeView getTreeView() {
    return this.treeView;
  } // getTreeView


  /**
   * {@inheritDoc}
   */
  protected boolean doOnOk() {
    // Browsed projects are written only on OK; cancelling keeps the file as it was.
    saveProjects();

    return super.doOnOk();
  } // doOnOk


  /**
   * Enables the OK and import buttons if something is selected, otherwise shows the missing selection.
   *
   * @param e the TreeSelectionEvent
   */
  @Override
  public void valueChanged(TreeSelectionEvent e) {
    // A null lead path means the selection has become empty.
    if (e.getNewLeadSelectionPath() == null) {
      setNoSelection();
    } else {
      setOkButtonEnabled(true);

      // importRename stays null if a subclass overrides addSelectButtons without creating it.
      if (this.importRename != null) {
        this.importRename.setEnabled(true);
      }

      setProblem("");
    }
  } // valueChanged


  protected void setNewTestSuiteSelection() {
    // Gives the tree the names already in the target suite; hasNameConflict is checked against
    // these later.
    this.treeView.setExistingNames(choicePanel.getSelectedTestSuite());
  } // setNewTestSuiteSelection


  protected void setNoSelection() {
    setOkButtonEnabled(false);

    if (this.importRename != null) {
      this.importRename.setEnabled(false);
    }

    setProblem(this.errorNoSelection);
  } // setNoSelection


  protected void setProblem(String error) {
    this.problem.setText(error);
  } // setProblem


// PRIVATE METHODS =============================================================================

  private void saveProjects() {
    // The file is overwritten with one absolute path per line. Any IOException, such as a missing
    // testsuite folder, is ignored.
    File projects = getProjectsFile();
    PrintWriter out = null;

    try {
      out = new PrintWriter(new FileWriter(projects));

      for (File project : this.additionalProjects) {
        out.println(project.getAbsolutePath());
      } // for

      out.flush();
    } catch (IOException e) {
      // ignore -> only projects won't get saved for quick selection next time
    } finally {
      if (out != null) {
        out.close();
      } // if
    } // finally
  } // saveProjects


  private void createGui(boolean testSuiteSelection) {
    setLayout(new BorderLayout());

    JPanel north = new JPanel(new BorderLayout(5, 5));
    this.choicePanel = new TestSuiteChoicePanel(module);
    choicePanel.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setNewTestSuiteSelection();
          } // actionPerformed
        });
    north.add(choicePanel, BorderLayout.NORTH);
    north.add(ComponentFactory.createLabel("test.selection.dialog.select.from", module), BorderLayout.WEST);

    {
      this.projectBoxModel = new ProjectBoxModel();
      this.projectBox = new JComboBox(projectBoxModel);
      this.projectBox.setRenderer(new ProjectBoxCellRenderer());
      this.projectBox.addItemListener(
          new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
              // JComboBox also reports DESELECTED for the previous item, which must not trigger a
              // second load.
              if (e.getStateChange() == ItemEvent.SELECTED) {
                projectSelected();
                // Runs after projectSelected, so existing names are taken for the suite chosen in
                // the choice panel.
                setNewTestSuiteSelection();
              }
            } // itemStateChanged
          });

      north.add(this.projectBox, BorderLayout.CENTER);
    }
    north.setBorder(new EmptyBorder(10, 5, 10, 5));
    add(north, BorderLayout.NORTH);

    // getSelectionTreeModel is overridable and runs during construction, so an override must not
    // rely on fields of a subclass.
    this.treeView = new TestSelectionTreeView(this.module, testSuiteSelection, getSelectionTreeModel(module));
    this.treeView.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 5, 5), this.treeView.getBorder()));
    add(this.treeView, BorderLayout.CENTER);

    this.treeView.addTreeSelectionListener(this);
    this.treeView.addItemListener(this);

    this.problem = new FixedHeightLabel();
    this.problem.setForeground(Color.RED);
    this.problem.setBorder(BorderFactory.createEmptyBorder(0,5,3,5));
    add(problem, BorderLayout.SOUTH);

    addSelectButtons();

    setOkButtonText(this.module.getTranslation("test.selection.dialog.button.ok"));
  } // createGui


  protected void addSelectButtons() {
    this.importRename = ComponentFactory.createButton("test.selection.dialog.button.import.rename", module);
    this.importRename.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Only sets the flag; selectTestcases reads it after showDialog returns.
            renameBeforeImport = true;
          } // actionPerformed
        });
    insertButton(this.importRename, 0, true);

    JButton selectAll = ComponentFactory.createButton("test.selection.dialog.button.select.all", module);
    selectAll.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectAll();
          } // actionPerformed
        });
    addButton(selectAll, SwingConstants.LEFT, false);

    JButton selectNone =
      ComponentFactory.createButton("test.selection.dialog.button.select.none", module);
    selectNone.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            treeView.selectNone();
          } // actionPerformed
        });
    addButton(selectNone, SwingConstants.LEFT, false);
  } // addSelectButtons


  protected SelectionTreeModel getSelectionTreeModel(E2EBuilderModule module) {
    TraceTestcaseRoot root = new TraceTestcaseRoot(module.getProjectPool().getProjectHome());
    root.setTestSuitSelectionMode(false);

    return new SelectionTreeModel(root, module);
  } // getSelectionTreeModel


  /**
   * Selects all testcases in the tree.
   */
  private void selectAll() {
    this.treeView.selectAll();
  } // selectAll


  /**
   * A project has been selected.
   */
  protected void projectSelected() {
    if (this.changesEnabled) {
      // Index 0 is always the browse entry, because ProjectBoxComparator sorts browseFile first.
      if (projectBox.getSelectedIndex() ==0) {
        browseForProject();
      } else {
        changeProject();
      }
    }
  } // projectSelected


  /**
   * Lets the user browse for projects his project is added in project box.
   */
  private void browseForProject() {
    File projectHome = this.module.getProjectPool().selectProjectFile();

    if (projectHome != null) {
      // Changes are disabled while the model is filled, so projectSelected ignores the resulting
      // events. They are enabled again before the new project is selected, so it can be loaded
      // through projectSelected.
      this.changesEnabled = false;
      // selectProjectFile yields the project file, and its parent folder is the project home kept
      // in the box. A null return means the user cancelled, and nothing changes.
      projectHome = projectHome.getParentFile();
      this.projectBoxModel.add(projectHome);
      this.additionalProjects.add(projectHome);
      this.changesEnabled = true;
      this.projectBox.setSelectedItem(projectHome);
    }
  } // browseForProject


  /**
   * Changes the test view to the combo box selection.
   */
  private void changeProject() {
    File newProjectHome = (File) this.projectBox.getSelectedItem();

    // The tree is reloaded, and the selection cleared, only when the chosen project differs from
    // the shown one.
    if (!newProjectHome.equals(this.treeView.getProjectHome())) {
      this.treeView.setProjectHome(newProjectHome);
      setNoSelection();
    }
  } // changeProject


  /**
   * Fills the dropdown box with the browse entry, all projects next to the current project
   * and the additionally saved projects.
   */
  protected void fillProjectBox() {
    // Stays false until the box is rebuilt, so the removals and additions cannot start browsing or
    // switching projects.
    this.changesEnabled = false;

    // All project folders next to the current project, the current one included.
    File[] projectFolders = FileUtilities.getFileList(this.module.getProjectPool().getProjectHome().getParentFile(),
        this.projectFileFilter);
    this.projectBoxModel.removeAll();
    this.projectBoxModel.add(this.browseFile);
    this.projectBoxModel.addAll(Arrays.asList(projectFolders));
    this.projectBox.setSelectedItem(treeView.getProjectHome());

    addAdditionalProjects();
    this.changesEnabled = true;
  } // fillProjectBox


  /**
   * Add all projects saved additionally from the test suite folder of the original project and copies back
   * all existing projects from this list.
   */
  private void addAdditionalProjects() {
    // The list is reread from the file on each fill. Paths that no longer exist are dropped, and
    // saveProjects then leaves them out on the next OK.
    additionalProjects.clear();

    File projects = getProjectsFile();

    if (projects.exists()) {
      BufferedReader projectsIn = null;

      try {
        projectsIn = new BufferedReader(new FileReader(projects));

        for (String line = projectsIn.readLine(); line != null; line = projectsIn.readLine()) {
          File file = new File(line);
          if (file.exists()) {
            additionalProjects.add(file);
          }// if
        } // for
      } // trY
      catch (IOException e) { // ignore at all, the additional projects just are not selectable
      } // catch
      finally {
        try {
          if (projectsIn != null) {
            projectsIn.close();
          }
        } // try
        catch (IOException e) { // ignore
        } //catch
      } // Finally

      projectBoxModel.addAll(additionalProjects);
    } // if
  } // addAdditionalProjects


  private File getProjectsFile() {
    File projectHome = this.module.getProjectPool().getProjectHome();

    File testSuiteFolder  = new File(projectHome, "regressiontest/testsuite");

    return new File(testSuiteFolder, ".projects");
  } // getProjectsFile

  /**
   * Does nothing.
   *
   * @param e the ItemEvent
   */
  public void itemStateChanged(ItemEvent e) { }


// INNER CLASSES ===============================================================================

  /**
   * Stores all selection information made in the dialog and additional required information.
   */
  public static class TestcaseContainerSelection
      extends TestableSettings {
    /** A container that provides selected testcases as a query result. */
    private ImportTestcaseContainer testcaseContainer;


    /**
     * Creates a selection.
     *
     * @param parent  the parent test suite
     * @param index   the index within the parent test suite
     */
    public TestcaseContainerSelection(TreeTestSuite parent, int index) {
      super(parent, index);
    } // Constructor


    /**
     * Returns the testcaseContainer.
     *
     * @return the testcaseContainer
     */
    public ImportTestcaseContainer getTestcaseContainer() {
      return this.testcaseContainer;
    } // getTestcaseContainer


    /**
     * Sets the testcaseContainer.
     *
     * @param testcaseContainer the testcaseContainer to set
     */
    public void setTestcaseContainer(ImportTestcaseContainer testcaseContainer) {
      this.testcaseContainer = testcaseContainer;
    } // setTestcaseContainer

  } // TestcaseContainerSelection


  /**
   * Stores all selection information made in the dialog and additional required information.
   */
  public static class TestcaseListSelection
      extends TestableSettings {
    /** The selected testcases. */
    private List<TraceTestcase> testcases;


    /**
     * Creates a selection.
     *
     * @param parent  the parent test suite
     * @param index   the index within the parent test suite
     */
    public TestcaseListSelection(TreeTestSuite parent, int index) {
      super(parent, index);
    } // Constructor


    /**
     * Returns the testcases.
     *
     * @return the testcases
     */
    public List<TraceTestcase> getTestcases() {
      return this.testcases;
    } // getTestcases


    /**
     * Sets the testcases.
     *
     * @param testcases the testcases to set
     */
    public void setTestcases(List<TraceTestcase> testcases) {
      this.testcases = testcases;
    } // setTestcases

  } // TestcaseListSelection


  /**
   * A cell renderer to display the project box.
   */
  private class ProjectBoxCellRenderer
      extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component result;
      // The browse entry shows just its name with an open icon; every other entry shows the File's
      // text with a project icon.
      if ((value != null) && (value.equals(TestSelectionDialog.this.browseFile))) {
        result = super.getListCellRendererComponent(list, ((File) value).getName(), index, isSelected, cellHasFocus);
        setIcon(E2EBuilderIcons.FILE_OPEN_ICON);
      } else {
        result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(E2EBuilderIcons.PROJECT_ICON);
      }

      return result;
    } // getListCellRendererComponent

  } // ProjectBoxCellRenderer


  /**
   * A model to display project paths.
   */
  private class ProjectBoxModel
      extends SortedListModel<File>
      implements ComboBoxModel {

    private Object selectedItem;

    private ProjectBoxModel() {
      super(new ProjectBoxComparator());
    } // Construcot


    /**
     * Stores the selection only; no list data event is fired from here.
     */
    public void setSelectedItem(Object selectedItem) {
      this.selectedItem = selectedItem;
    } // setSelectedItem


    public Object getSelectedItem() {
      return selectedItem;
    } // getSelectedItem

  } // ProjectBoxModel


  /**
   * A comparator used to sort the project box content.
   */
  private class ProjectBoxComparator
      implements Comparator<File> {

    public int compare(File o1, File o2) {
      return o1.equals(TestSelectionDialog.this.browseFile)
        ? -1
        : (o2.equals(TestSelectionDialog.this.browseFile)
              ? 1
              : o1.getAbsolutePath().compareToIgnoreCase(o2.getAbsolutePath())
        );
    }

  } // ProjectBoxComparator


  /**
   * A file filter used to display only projects in the test selection project combo box.
   */
  private class ProjectFileFilter
      extends E2EFileFilter
      implements FileFilter {

    public boolean accept(File file) {
      return ProjectFileSystemView.isProjectFolder(file);
    }

    public String getDescription() {
      return "Acme Builder Project";
    }

    public String getDefaultExtension() {
      return "e2ebuilder";
    }

  } // ProjectFileFilter


// IMPLEMENTATION ==============================================================================

  /**
   * A TestCaseContainer for selected testcases.
   *
   * @return a container with selected testcases or null if the dialog was canceled
   */
  private TestcaseListSelection getTestcaseListSelection(int index) {
    TestcaseContainer[] selectedComponents = this.treeView.getSelectedObjects();
    List<TraceTestcase> existingTestcases = new ArrayList<TraceTestcase>();
    // Renaming happens before the conflict check, so hasNameConflict sees the names the user
    // entered.
    List<TraceTestcase> testcases = getSelectedTestcases(selectedComponents);

    for (TraceTestcase testcase : testcases) {
      if (testcase.hasNameConflict()) {
        existingTestcases.add(testcase);
      } // if
    } // Iterator

    // The choice panel's index applies only while the panel is visible; otherwise the caller's
    // index is used.
    TestcaseListSelection result = new TestcaseListSelection(this.choicePanel.getSelectedTestSuite(),
        this.choicePanel.isVisible() ? this.choicePanel.getSelectionIndex() : index);
    result.setTestcases(testcases);

    if (existingTestcases.size() > 0) {
      List<TraceTestcase> testcasesToOverride =  TestcaseReplaceSelectionDialog.getInstance(this.module).selectTestcasesToOverride(existingTestcases);

      // A null answer from the replace dialog drops the whole import, including the testcases
      // without conflicts.
      if (testcasesToOverride == null) {
        result = null;
      } else {
        existingTestcases.removeAll(testcasesToOverride);
        // Keeps only testcases that do not conflict or were chosen to be overridden. With A, B and
        // C selected, B and C in conflict and C chosen, existingTestcases becomes [B] and
        // testcases becomes [A, C]. result holds this same list through setTestcases, so it sees
        // the removal.
        testcases.removeAll(existingTestcases);
        result.setOverrideReferenceData(TestcaseReplaceSelectionDialog.getInstance(this.module).isOverrideRefernecData());
      }
    }

    return result;
  } // getTestcaseListSelection


  private List<TraceTestcase> getSelectedTestcases(TestcaseContainer[] selectedComponents) {
    List<TraceTestcase> testcases = new ArrayList<TraceTestcase>(selectedComponents.length);

    for (TestcaseContainer testcase : selectedComponents) {
      // Every selected node is cast to TraceTestcase, so the tree must only let testcases be
      // selected here. With renaming on, the name dialog opens once per selected testcase.
      if (this.renameBeforeImport) {
        String testName = RenameAndImportNameInputDialog.getInstance(this.module)
            .getTestName((TraceTestcase) testcase);
        ((TraceTestcase) testcase).setTestName(testName);
      } // if
      testcases.add((TraceTestcase) testcase);
    } // for

    return testcases;
  } // getSelectedTestcases

} // class TestSelectionDialog
