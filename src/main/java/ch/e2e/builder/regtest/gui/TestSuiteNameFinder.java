/*
 * Modal dialog, kept as one shared instance, that asks for the name of a new test suite or library
 * and where it should go. It combines a TestSuiteChoicePanel for the target with a pattern-checked
 * text field and a red problem label. checkOkButton enables OK only for a non-empty name not
 * already present in the chosen target, and reruns whenever the text changes or the panel reports
 * a new name list. findTestSuiteName and findLibraryName each reload every translated text and
 * error string before showing the dialog, since the same instance serves both cases. On OK they
 * build a TestSuiteSettings from the panel's target and index plus the entered name.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.swing.MultiLineLabel;
import ch.e2e.swing.RegexTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TestSuiteNameFinder extends E2EBuilderDialog {

    /**
     * Created lazily by getInstance; once it exists, the module given to later calls is not used.
     */
    private static TestSuiteNameFinder nameFinder;
    /** Field to enter the name. */
    private RegexTextField             nameInput;
    private MultiLineLabel             messageLabel;
    private TestSuiteChoicePanel       choicePanel;
    private FixedHeightLabel           problem;
    /**
     * Both error texts are replaced by each find method before its first checkOkButton call, so
     * the label matches the current mode.
     */
    private String                     errorNoName;
    private String                     errorNameExists;

    private E2EBuilderModule           module;

    private TestSuiteNameFinder (E2EBuilderModule module) {
        super ( module.getTranslation ( "create.test.suite.input.name.title")
              , module.getTranslation ( "create.test.suite.input.name.internaltitle")
              , module.getTranslation ( "create.test.suite.input.name.subtitle")
              , OK_BUTTON | CANCEL_BUTTON);
        // Must be set before createGui, which reads this.module.
        this.module = module;
        createGui();
    }

    public static TestSuiteNameFinder getInstance (E2EBuilderModule module) {
        if (nameFinder == null) {
            nameFinder = new TestSuiteNameFinder (module);
        }
        return nameFinder;
    }

    /**
     * Asks the user for a name for the testsuite.
     *
     * @param defaultName            Name shown initially, may be null
     * @param selection              Selected testsuite
     * @param showTestSuiteSelection Whether the choice between the testsuite and its parent is shown
     * @return The settings for the new testsuite, or null if the dialog was canceled
     */
    public TestSuiteSettings findTestSuiteName (String    defaultName,
                                                TreeTestSuite selection,
                                                boolean   showTestSuiteSelection) {
        setTitle ( module.getTranslation ( "create.test.suite.input.name.title"));
        setSubtitle ( module.getTranslation ( "create.test.suite.input.name.subtitle"));
	setInternalTitle ( module.getTranslation ( "create.test.suite.input.name.internaltitle"));
        messageLabel.setText ( module.getTranslation ( "create.test.suite.input.name.message"));
	errorNoName = module.getTranslation ( "create.test.suite.input.name.error.no.name");
	errorNameExists = module.getTranslation ( "create.test.suite.input.name.error.name.exists");
    	TestSuiteSettings result = null;
        // Set before checkOkButton so the duplicate check sees the chosen target's children.
        choicePanel.setTestSuite (selection, showTestSuiteSelection);
        nameInput.setPattern (module.getTranslation ( "create.test.suite.input.name.pattern"));
        nameInput.setText (defaultName == null ? "" : defaultName);
        checkOkButton();
        // Selecting the whole default name lets the first keystroke replace it.
        nameInput.setSelectionStart (0);
        nameInput.setSelectionEnd (nameInput.getText().length());
        nameInput.requestFocus();
        // Only a return value of 1 counts as confirmation; any other value leaves result null.
        if (showDialog() == 1) {
            result = new TestSuiteSettings (choicePanel.getSelectedTestSuite(),
                                     		choicePanel.getSelectionIndex());
            result.setName (nameInput.getText());
        }
        return result;
    }

    public TestSuiteSettings findLibraryName (String defaultName, LibrariesRoot libraries) {
        setTitle ( module.getTranslation ( "create.library.input.name.title"));
        setSubtitle ( module.getTranslation ( "create.library.input.name.subtitle"));
	setInternalTitle ( module.getTranslation ( "create.library.input.name.internaltitle"));
        messageLabel.setText ( module.getTranslation ( "create.library.input.name.message"));
        nameInput.setPattern (module.getTranslation ( "create.library.input.name.pattern"));
        nameInput.setText (defaultName == null ? "" : defaultName);
        errorNoName = module.getTranslation ( "create.library.input.name.error.no.name");
	errorNameExists = module.getTranslation ( "create.library.input.name.error.name.exists");
        TestSuiteSettings result = null;
        // Hides the choice panel, so the result carries a null suite and index 0, and the name is
        // checked against existing library names.
        choicePanel.setLibrariesRoot (libraries);
        checkOkButton();
        if (showDialog() == 1) {
            result = new TestSuiteSettings(choicePanel.getSelectedTestSuite(),
                                     		choicePanel.getSelectionIndex());
		result.setName (nameInput.getText());
        }
        return result;
    }

    public int getMinimumWidth() {
        return 330;
    }

    /**
     * Creates the dialog content. Adds a panel with input field for name and an
     * option to select a testsuite.
     */
    private void createGui() {
        // Add name choice
        this.choicePanel = new TestSuiteChoicePanel (this.module);
        // The panel's setBorder override puts this padding around its titled border.
        this.choicePanel.setBorder (BorderFactory.createEmptyBorder (3, 10, 0, 10));
        add (choicePanel, BorderLayout.NORTH);
        // Add name input field
	addNameInput (module);
	// Add Error message label
	this.problem = new FixedHeightLabel();
	this.problem.setForeground (Color.RED);
	this.problem.setBorder (BorderFactory.createEmptyBorder (0, 14, 3, 5));
	add(problem, BorderLayout.SOUTH);

        // The panel fires this when toggling between own and parent suite changes the name list,
        // so the OK state and message follow the new target.
        choicePanel.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                checkOkButton();
            }
        });
    }

    private void addNameInput (E2EBuilderModule module) {
	// Initial texts use the test-suite keys; each find method overwrites the message and pattern
	// per call.
	var message = module.getTranslation ( "create.test.suite.input.name.message");
	var pattern = module.getTranslation ( "create.test.suite.input.name.pattern");
        var center = new JPanel (new BorderLayout());
        center.setBorder (BorderFactory.createEmptyBorder (5, 10, 0, 10));

	// Add label with message
	this.messageLabel = new MultiLineLabel ("");
        messageLabel.setHorizontalAlignment (SwingConstants.LEFT);
        messageLabel.setText (message);
        messageLabel.setBorder (BorderFactory.createEmptyBorder (5, 2, 2, 5));
        center.add (messageLabel, BorderLayout.NORTH);
        // Without a pattern translation, ".*" accepts any text.
        nameInput = new RegexTextField ( (pattern == null) ? ".*" : pattern, 30);
        // OK stays disabled until the first checkOkButton run.
        setOkButtonEnabled (false);
        nameInput.addInputFieldListener (new InputFieldListener() {
            public void inputFieldChanged (InputFieldEvent e) {
                checkOkButton();
            }
        });
        nameInput.setText ("");
        center.add (nameInput, BorderLayout.CENTER);
        // Pressing Enter in the field calls okDialog directly.
        nameInput.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                okDialog();
            }
        });
        add (center, BorderLayout.CENTER);
    } // addNameInput

    /**
     * Three cases: empty text disables OK and shows errorNoName; a name already in the target,
     * such as "Login", disables OK and shows errorNameExists; any other name enables OK and clears
     * the label.
     */
    private void checkOkButton() {
        setOkButtonEnabled ( (nameInput.getText().length() != 0)
                          && !choicePanel.existsName (nameInput.getText()));
	if (nameInput.getText().length() == 0) {
	    problem.setText (errorNoName);
	} else if (choicePanel.existsName (nameInput.getText())) {
	    problem.setText (errorNameExists);
	} else {
	    problem.setText ("");
	}
    }

} // TestSuiteNameFinder
