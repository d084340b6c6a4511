/*
 * Radio-button panel for choosing whether a new or moved item goes into a given test suite or into
 * that suite's parent, directly after the suite. It also tracks the names already used in the
 * chosen target, so callers can reject duplicates. setTestSuite labels the buttons from a
 * translated template and shows the panel only when the suite has a parent; setLibrariesRoot hides
 * it and loads library names instead. Visibility together with the own-suite button decides which
 * suite getSelectedTestSuite, getSelectionIndex and setExistingNames refer to. Toggling the
 * buttons rebuilds the name list and sends registered listeners an "existingNamesChanged" action
 * event.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.Testable;
import ch.e2e.util.StringTools;

import java.awt.AWTEventMulticaster;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * <dl><dt><b>Source code information:</b></dt><dd>
 * Class {@code ch.e2e.builder.regtest.gui.TestSuiteChoicePanel.java}<br>
 * </dd></dl>
 */
public class TestSuiteChoicePanel extends JPanel {
    /** The testsuite to find a name for */
    private TreeTestSuite            testSuite;
    /**
     * Names of the direct children of the current target, read by existsName; cleared and rebuilt
     * by setTestSuite, setLibrariesRoot and every toggle of the own-suite button.
     */
    private ArrayList<String>        existingNames      = new ArrayList<>();
    private JRadioButton             ownSuiteButton;
    private JRadioButton             parentSuiteButton;
    /**
     * Kept so the setBorder override can wrap an outer border around it and keep the title.
     */
    private TitledBorder             titledBorder;
    /**
     * Head of an AWTEventMulticaster chain; null while no listener is registered.
     */
    private ActionListener           actionListener;
    /**
     * Translated label text containing a "testsuite.name" property, filled with the own or the
     * parent suite name.
     */
    private String                   insertTestSuiteTemplate;

    public TestSuiteChoicePanel(E2EBuilderModule module) {
        super (new GridLayout (2, 1)); // 2 rows, 1 column
        this.insertTestSuiteTemplate
                = module.getTranslation( "create.test.suite.input.name.insert.into.testsuite");
        createGui();
    }

    /**
     * Visibility is decided first because setExistingNames, called last, reads isVisible to pick
     * which suite supplies the names.
     */
    public void setTestSuite (TreeTestSuite testSuite, boolean showTestSuiteSelection) {
        this.testSuite = testSuite;
        if (showTestSuiteSelection) {
            // A null suite or one without a parent has no alternative target, so the panel hides
            // and the suite itself stays the target.
            if ((testSuite != null) && (testSuite.getParent() != null)) {
		ownSuiteButton.setText (StringTools.replaceProperty( insertTestSuiteTemplate
		                                                   , "testsuite.name"
		                                                   , testSuite.getName()));
		parentSuiteButton.setText (StringTools.replaceProperty( insertTestSuiteTemplate
		                                                      , "testsuite.name"
		                                                      , testSuite.getParent().getName()));
		setVisible (true);
            }
            else {
            	setVisible (false);
            }
        } else {
        	setVisible (false);
        }
        setExistingNames();
    }

    /**
     * Library mode: the panel is hidden and testSuite is null, so getSelectedTestSuite returns
     * null, getSelectionIndex returns 0, and names are checked against the existing libraries.
     */
    public void setLibrariesRoot (LibrariesRoot libraries) {
        setVisible (false);
        testSuite = null;
        existingNames.clear();
        for (var library : libraries) {
            existingNames.add (library.getName());
        }
    }

    @Override
    public void setBorder (Border border) {
        // For example, the empty 3,10,0,10 border set by the dialogs becomes padding around the
        // titled frame, not a replacement for it.
        super.setBorder(new CompoundBorder(border, titledBorder));
    }

    /**
     * Checks if a testcase or testsuite with the given name already exists in the
     * selected testsuite.
     */
    public boolean existsName (String name) {
        return existingNames.contains (name);
    }

    public void addActionListener (ActionListener actionListener) {
        this.actionListener = AWTEventMulticaster.add( actionListener
                                                     , this.actionListener);
    }

    public void removeActionListener (ActionListener actionListener) {
        this.actionListener = AWTEventMulticaster.remove( this.actionListener
                                                        , actionListener);
    }

    public TreeTestSuite getSelectedTestSuite() {
        // The parent is returned only while the panel is visible and the own-suite button is off;
        // a hidden panel always yields testSuite itself.
        return ((isVisible()) && (!ownSuiteButton.isSelected())) ?
        		(TreeTestSuite) testSuite.getParent() : testSuite;
    }

    public int getSelectionIndex() {
        // Inserting into the parent places the item right after the suite: a suite at index 2 in
        // its parent gives 3; inserting into the suite itself gives 0, the first position.
        return ((isVisible()) && (!ownSuiteButton.isSelected())) ?
                ((TreeTestSuite) testSuite.getParent()).getIndexOfTest(testSuite) + 1 : 0;
    }

    private void setExistingNames() {
        existingNames.clear();
        if (testSuite != null) {
            // Same condition as getSelectedTestSuite, so the names come from the suite that will
            // actually receive the item.
            if ((isVisible()) && (!ownSuiteButton.isSelected())) {
                for (Testable testable : ((TreeTestSuite) testSuite.getParent()).getTestcases()) {
                    existingNames.add (testable.getName());
                }
            } else {
                for (Testable testable : testSuite.getTestcases()) {
                    existingNames.add(testable.getName());
                }
            }
        }
    }

    /**
     * Creates the panel content: two radio buttons to choose between the
     * testsuite and its parent testsuite.
     */
    private void createGui() {
        titledBorder = new TitledBorder("Choose Testsuite");
        // Calls the superclass directly, because the override would wrap titledBorder inside
        // itself.
        super.setBorder( titledBorder);
        var selectionGroup = new ButtonGroup();
        this.ownSuiteButton = new JRadioButton ("");
        // Only this button has a listener: in the ButtonGroup, selecting either button changes
        // this one's state, so one listener sees both directions.
        this.ownSuiteButton.addItemListener (new ItemListener() {
            public void itemStateChanged (ItemEvent e) {
                setExistingNames();
                if (actionListener != null) {
                    actionListener.actionPerformed
                    (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "existingNamesChanged"));
                }
            }
        });
        add (ownSuiteButton);
        selectionGroup.add (ownSuiteButton);
        this.parentSuiteButton = new JRadioButton ("");
        add (parentSuiteButton);
        selectionGroup.add (parentSuiteButton);
        // Own suite is the default target; the item event fired here finds no listener yet and
        // only clears the names, as testSuite is still null.
        this.ownSuiteButton.setSelected (true);
    }

} // TestSuiteChoicePanel
