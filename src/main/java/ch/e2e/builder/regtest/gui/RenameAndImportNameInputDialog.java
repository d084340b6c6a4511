/*
 * A single shared dialog asks for a testcase name, filled in with the testcase's current name.
 * getTestName stores the testcase before the dialog opens, because the input listener calls
 * checkTestcaseName on each change and that method reads this stored testcase. The entered text
 * turns orange while the testcase reports a name conflict for it, and black otherwise.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.gui.E2EBuilderInputDialog;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;

import java.awt.Color;

import javax.swing.JFrame;

public class RenameAndImportNameInputDialog extends E2EBuilderInputDialog {
	/**
	 * Created lazily on the first getInstance call, so the module passed to any later call is
	 * ignored.
	 */
	private static RenameAndImportNameInputDialog renameDialog;
	private TraceTestcase testcase;
	
	private RenameAndImportNameInputDialog(E2EBuilderModule module) {
		super((JFrame)E2EBuilder.getInstance().getParentFrame());
		setTitles(module.getTranslation("test.rename.and.import.name.input.title"), module.getTranslation("test.rename.and.import.name.input.internaltitle"), module.getTranslation("test.rename.and.import.name.input.subtitle"));
		this.createGui(module.getTranslation("test.rename.and.import.name.input.message"), "", module.getTranslation("test.rename.and.import.name.input.pattern"), false);
		getUserInput().addInputFieldListener(new InputFieldListener() {
			public void inputFieldChanged(InputFieldEvent e) {
				checkTestcaseName();
			}
		});
	}
	
	public static RenameAndImportNameInputDialog getInstance(E2EBuilderModule module) {
		if (renameDialog == null) {
			renameDialog = new RenameAndImportNameInputDialog(module);
		}
		
		return renameDialog;
	}

	public String getTestName(TraceTestcase testcase) {
		String testName = testcase.getTestName();
		// The testcase is assigned before setText so that checkTestcaseName has a testcase if the
		// listener fires during the prefill.
		this.testcase = testcase;
		this.getUserInput().setText(testName);
		// Only a result of 1 takes the edited text, and any other result returns the testcase's
		// current name unchanged.
		if (this.showDialog() == 1) {
			testName = getUserInput().getText();
		}

		return testName;
	}

	private void checkTestcaseName() {
		// A conflict only changes the text colour and does not stop the dialog from returning the
		// conflicting name.
		if (testcase.hasNameConflict(getUserInput().getText())) {
			getUserInput().setForeground(new Color(255, 136, 51));
		}
		else {
			getUserInput().setForeground(Color.BLACK);
		}
	}
}
