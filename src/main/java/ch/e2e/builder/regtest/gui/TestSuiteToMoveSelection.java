/*
 * Dialog, normally used as one shared instance, asking where a test or test suite should be moved:
 * into a given suite, or into that suite's parent right after it. The translated internal title
 * and subtitle keep a "test.name" property that selectTestSuiteToMoveTo fills for each call.
 * checkOkButton enables OK unless the chosen target already holds a child with the moved item's
 * name and is not the item's current parent. On OK it returns the panel's target and insertion
 * index without a name, so the moved item keeps its own.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.gui.E2EBuilderDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.test.Testable;
import ch.e2e.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;

/**
 * <dl><dt><b>Source code information:</b></dt><dd>
 * Class {@code ch.e2e.builder.regtest.gui.TestSuiteToMoveSelection.java}<br>
 * Selection dialog to move a test (suite) from one test suite to another.
 * </dd></dl>
 */
public class TestSuiteToMoveSelection extends E2EBuilderDialog {
    /**
     * Shared instance from getInstance; the public constructor still allows other instances.
     */
    private static TestSuiteToMoveSelection selection;
    private TestSuiteChoicePanel            choicePanel;
    private FixedHeightLabel                problem;
    private String                          errorNameExists;
    private Testable                        testToMove;
    private String                          internalTitle;
    private String                          subtitle;

    public TestSuiteToMoveSelection (E2EBuilderModule module) {
        // Internal title and subtitle start empty and are filled for each call.
        super ( module.getTranslation ("move.test.suite.title"), "", "", OK_BUTTON | CANCEL_BUTTON);
        this.internalTitle = module.getTranslation("move.test.suite.internaltitle");
        this.subtitle = module.getTranslation ("move.test.suite.subtitle");
        createGui (module);
		this.errorNameExists = module.getTranslation ("move.test.suite.error.name.exists");
    }

    public static TestSuiteToMoveSelection getInstance (E2EBuilderModule module) {
        if (selection == null) {
        	selection = new TestSuiteToMoveSelection (module);
        }
        return selection;
    }

    /**
	 * Asks the user for a testsuite to which the selected test (suite)
	 * will be moved.
	 *
	 * @param testToMove The test (suite) to move.
	 * @param testSuiteToMoveTo The selected testsuite.
	 * @return The chosen target, or null if the dialog was canceled.
	 */
    public TestSuiteSettings selectTestSuiteToMoveTo
    		(Testable testToMove, TreeTestSuite testSuiteToMoveTo) {
		String internalTitle = StringTools.replaceProperty
				(this.internalTitle, "test.name", testToMove.getName());
        setInternalTitle (internalTitle);
		String subtitle = StringTools.replaceProperty
				(this.subtitle, "test.name", testToMove.getName());
		setSubtitle (subtitle);
        // Stored before checkOkButton runs and before the panel can fire change events, both of
        // which read it.
        this.testToMove = testToMove;
		TestSuiteSettings result = null; 
		// Passing true shows the own/parent choice whenever the target has a parent.
		choicePanel.setTestSuite (testSuiteToMoveTo, true);
        checkOkButton();
        if (showDialog() == 1) {
        	result = new TestSuiteSettings
        		(choicePanel.getSelectedTestSuite(), choicePanel.getSelectionIndex());
        }
        return result;
    }

	public int getMinimumWidth() {
        return 330;
    }

    private void createGui (E2EBuilderModule module) {
		// Add name choice
		choicePanel = new TestSuiteChoicePanel (module);
		choicePanel.setBorder (BorderFactory.createEmptyBorder (3, 10, 0, 10));
		add (choicePanel, BorderLayout.NORTH);
		// Add error message label
		problem = new FixedHeightLabel();
		problem.setForeground (Color.RED);
		problem.setBorder (BorderFactory.createEmptyBorder (0, 14, 3, 5));
		add (problem, BorderLayout.SOUTH);
	
		choicePanel.addActionListener (new ActionListener() {
	            @Override
				public void actionPerformed (ActionEvent e) {
					checkOkButton();
	            }
	        });
	}

	private void checkOkButton() {
		// Moving "Login" within suite A with A chosen is allowed, since the clash is the item
		// itself; choosing a suite B that already holds "Login" disables OK.
		var ok = !choicePanel.existsName (testToMove.getName())||
				 testToMove.getParent().equals(choicePanel.getSelectedTestSuite());
		setOkButtonEnabled (ok);
		if (ok) {
		    problem.setText ("");
		} else {
		    // Fills the "test.name" and "testsuite.name" properties of the error text with the
		    // item and target names.
		    var properties = new HashMap<String, String>();
		    properties.put ("test.name", testToMove.getName());
		    properties.put ("testsuite.name", choicePanel.getSelectedTestSuite().getName());
		    var message = StringTools.replaceProperties (errorNameExists, properties);
		    problem.setText (message);
		}
	}

} // TestSuiteToMoveSelection
