/*
 * Shows a test case's reference data and test data side by side in a read-only diff editor, and
 * lets the user accept the test data or edit ignored differences. setTestcase stores the test case
 * and optional error detail, then refresh hands fillDiffPane to the Swing event thread, which
 * loads both texts and runs diff. A RefreshDiffPaneEvent, the hide check box, a confirmed ignore
 * edit and accepting changes all lead back into refresh. The title widgets are created in the
 * createToTitle and createFromTitle overrides, and the constructor relies on them afterwards.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.message.SendErrorEvent;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.DataChangesAcceptedEvent;
import ch.e2e.builder.regtest.event.RefreshDiffPaneEvent;
import ch.e2e.builder.regtest.gui.swing.AdvancedOptionsDialog;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.event.EventController;
import ch.e2e.event.EventExecuter;
import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;
import ch.e2e.swing.FixedHeightLabel;
import ch.e2e.swing.InputCheckBox;
import ch.e2e.test.E2ETestResult;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;

import com.jidesoft.diff.CodeEditorDiffPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 
 * The implementation of the diff view.
 * 
 */
public class DiffPane extends CodeEditorDiffPane implements InputFieldListener {
	/**
	 * These fields have no initializers, so values assigned during super() through the title
	 * factory methods are not overwritten after the superclass constructor returns.
	 */
	private E2EBuilderModule module;
	private JLabel toTitle;
	private FixedHeightLabel fromTitle;
	private InputCheckBox hideBox;
	private JButton editIgnores;
	private JButton accept;
	private AdvancedOptionsDialog advancedOptionsDlg;
	private Testcase testcase;
	private ErrorDetail errorDetail;

	/**
	 * The constructor.
	 * 
	 */
	public DiffPane( final E2EBuilderModule module ) {
		// accept, editIgnores and hideBox are only assigned in createToTitle and createFromTitle,
		// so the lines below that use them depend on super() having built both titles.
		super();
		this.module = module;
		setReadOnly(true);
		setIgnoreWhitespaces(false);
		setFromTitle(module.getTranslation("diff.pane.reference.data.title"));
		setToTitle(module.getTranslation("diff.pane.test.data.title"));
		accept.setText(module.getTranslation("diff.pane.accept.differences"));
		editIgnores.setText(module.getTranslation("diff.pane.edit.ignored.differences"));
		// The ignore controls stay hidden until setTestcase finds a test case with ignored
		// differences.
		editIgnores.setVisible(false);
		hideBox.setText(module.getTranslation("diff.pane.hide.ignored.differences"));
		hideBox.setVisible(false);
		// Changed lines are light red, inserted lines light green and deleted lines grey.
		setChangedColor(new Color(255, 196, 196));
		setInsertedColor(new Color(196, 255, 196));
		setDeletedColor(new Color(200, 200, 200));
		addEventHandler();
	}

	/**
	 * Sets the title of the comparison data.
	 * 
	 * @param title
	 *            the title
	 */
	public void setToTitle( final String title ) {
		this.toTitle.setText(title);
	}

	/**
	 * Sets the title of the reference data.
	 * 
	 * @param title
	 *            the title
	 */
	public void setFromTitle( final String title ) {
		this.fromTitle.setText(title);
	}

	/**
	 * Set the test case and fill the diff pane with the comparison data.
	 * 
	 * @param testcase
	 *            the test case
	 * @param errorDetail
	 *            the error detail
	 */
	public void setTestcase( final Testcase testcase, final ErrorDetail errorDetail ) {
		this.testcase = testcase;
		this.errorDetail = errorDetail;
		// The edit button appears only when there are ignored differences and the test case is
		// either outside a library or inside the library tree.
		editIgnores.setVisible(testcase.hasIgnoredDifferences() && (!testcase.isInLibrary() || LibrariesRoot.isInLibraryTree(testcase)));
		hideBox.setVisible(testcase.hasIgnoredDifferences());
		refresh();
	}

	@Override
	public void setEnabled( final boolean enabled ) {
		// Passes the enabled state on to the three title controls, which live outside the editor
		// areas that super.setEnabled covers.
		this.accept.setEnabled(enabled);
		this.editIgnores.setEnabled(enabled);
		this.hideBox.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Adds the event handler.
	 * 
	 */
	private void addEventHandler() {
		// Each DiffPane registers its own executer, so every RefreshDiffPaneEvent reloads the
		// current test case's texts.
		EventController.register(new EventExecuter() {

			@Override
			public void execute( final EventObject event ) {
				refresh();
			}
		}, RefreshDiffPaneEvent.class);

	}

	/**
	 * Refresh the diff pane.
	 * 
	 */
	private void refresh() {
		// With no test case or no result there is nothing to compare, so both sides are emptied at
		// once instead of later.
		if (this.testcase == null) {
			clear();
			return;
		}
		if (this.testcase.getResult() == null) {
			clear();
			return;
		}
		// The fill is queued to run later on the event thread, so it reads whatever testcase,
		// errorDetail and hide state exist when it runs.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				fillDiffPane();

			}
		});
	}

	/**
	 * Replaces properties, collect properties and fill the diff pane.
	 * 
	 */
	private void fillDiffPane() {
		// Properties are replaced and collected first so that the data texts can be built with
		// them.
		Utilities.replaceProperties(this.testcase);
		Map<String, String> properties = Utilities.collectProperties(this.testcase);
		E2ETestResult testResult = this.testcase.getResult();
		// A null error detail shows the whole result. Otherwise only the part belonging to that
		// detail is shown.
		if (errorDetail == null) {
			// A selected hide box passes false here, so ignored differences are left out of both
			// texts.
			setFromText(testResult.getReferenceData(!this.hideBox.isSelected(), properties));
			setToText(testResult.getTestData(!this.hideBox.isSelected(), properties));
		} else {
			setFromText(testResult.getReferenceData(errorDetail, !this.hideBox.isSelected(), properties));
			setToText(testResult.getTestData(errorDetail, !this.hideBox.isSelected(), properties));
		}
		// diff runs only after both sides have their new text.
		diff();
	}

	/**
	 * Clear the diff pane.
	 * 
	 */
	public void clear() {
		clearDiff();
		setFromText("");
		setToText("");
	}

	@Override
	public void inputFieldChanged( final InputFieldEvent e ) {
		// Only hideBox registers this listener, so toggling it rebuilds the texts with the new
		// hide setting.
		reload();
	}

	/**
	 * Clears the reference and test data and refresh the diff pane.
	 * 
	 */
	private void reload() {
		if (this.testcase != null) {
			// Clears the result's cached reference and test data before refresh so that they are
			// built again.
			this.testcase.getResult().clearReferenceAndTestData();
			refresh();
		}
	}

	/**
	 * Creates the title for the test data pane.
	 * 
	 */
	@Override
	protected JComponent createToTitle() {
		// The superclass title is used as a JLabel and wrapped in a panel that also holds the
		// accept button.
		this.toTitle = (JLabel) super.createToTitle();
		Font f = getFont();
		this.toTitle.setFont(f.deriveFont(Font.BOLD));
		this.toTitle.setBorder(new EmptyBorder(0, 0, 0, 12));
		this.toTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		JPanel title = new JPanel(new BorderLayout());
		title.add(this.toTitle, BorderLayout.CENTER);
		// The accept button sits WEST of the right-aligned title, so it appears at the left edge
		// of the test data side.
		this.accept = ComponentFactory.createButton("diff.pane.accept.differences", this.module);
		this.accept.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed( final ActionEvent e ) {
				acceptChanges();

			}
		});
		title.add(this.accept, BorderLayout.WEST);
		return title;
	}

	/**
	 * Creates the title for the reference data pane.
	 * 
	 */
	@Override
	protected JComponent createFromTitle() {
		JPanel title = new JPanel(new BorderLayout());
		this.editIgnores = ComponentFactory.createButton("diff.pane.edit.ignored.differences", this.module);
		// Lays out the button before its preferred height is copied to fromTitle, so both title
		// rows match in height.
		this.editIgnores.doLayout();
		this.editIgnores.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed( final ActionEvent e ) {
				editIgnoredDifferences();

			}
		});
		JPanel rightTitle = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightTitle.add(this.editIgnores);
		title.add(rightTitle, BorderLayout.CENTER);
		this.fromTitle = new FixedHeightLabel();
		this.fromTitle.setHeight(this.editIgnores.getPreferredSize().height);
		Font f = this.fromTitle.getFont();
		this.fromTitle.setFont(f.deriveFont(Font.BOLD));
		this.fromTitle.setBorder(new EmptyBorder(0, 12, 0, 0));
		title.add(this.fromTitle, BorderLayout.WEST);
		this.hideBox = ComponentFactory.createCheckBox("diff.pane.hide.ignored.differences", this.module);
		// During construction testcase is still null, so a change event fired here would make
		// reload do nothing.
		this.hideBox.addInputFieldListener(this);
		// Ignored differences are hidden by default.
		this.hideBox.setSelected(true);
		title.add(this.hideBox, BorderLayout.EAST);
		return title;
	}

	/**
	 * Edit the ignored differences.
	 * 
	 */
	private void editIgnoredDifferences() {
		// Gathers the comparisons that have ignored differences. Editing goes ahead only if there
		// is exactly one; with zero or two or more, nothing happens.
		List<ResultCompare> containsIgnores = new ArrayList<>();
		for ( ResultCompare resultCompare : this.testcase.getResult().getResultCompares() ) {
			if (resultCompare.hasIgnoredDifferences()) {
				containsIgnores.add(resultCompare);
			}
		}
		ResultCompare resultCompare = null;
		if (containsIgnores.size() == 1) {
			resultCompare = containsIgnores.get(0);
		}
		if (resultCompare != null) {
			// Merges the parent's inherited options for this comparison type into the comparison
			// before its ignored differences are shown.
			Utilities.mergeOptions(this.testcase.getParent().getInheritedOptions(resultCompare.getType(), true), resultCompare);
			// The dialog is created once and reused for later edits.
			if (this.advancedOptionsDlg == null) {
				this.advancedOptionsDlg = new AdvancedOptionsDialog(E2EBuilder.getInstance().getApplicationFrame(), E2EBuilder.getInstance().getE2EBuilderLogo());
			}
			this.advancedOptionsDlg.setOptions(resultCompare.getIgnoredDifferences().values(), false, true);
			// Changes are saved only when the dialog reports a confirmed edit. The test case is
			// then persisted under its own name and the texts are rebuilt.
			if (this.advancedOptionsDlg.editAdvancedOptions()) {
				this.advancedOptionsDlg.persist(false);
				this.testcase.persist(this.testcase.getName());
				reload();
			}
		}
	}

	/**
	 * If the result was correct, accept test data.
	 * 
	 */
	private void acceptChanges() {
		try {
			// If acceptChanges throws, neither the refresh nor the accepted event happens. Only
			// the error message is sent.
			this.testcase.acceptChanges();
			refresh();
			// Other views, such as error lists, can react to the accepted data through this event.
			EventController.fire(new DataChangesAcceptedEvent(this, this.testcase));
		} catch ( IOException e ) {
			e.printStackTrace();
			// The error message receives the test name under the key test.name, together with the
			// module's name and default message view title.
			EventController.fire(new SendErrorEvent(this, "accept.changes.failure", Collections.singletonMap("test.name", this.testcase.getName()),
					this.module.getName(), this.module.getDefaultMessageViewTitle()));
		}
	}
}
