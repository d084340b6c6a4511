package ch.e2e.builder.regtest.gui;

public interface StringConstants {
	// Translation keys
	
	/** Internal title of the dialog for seleting a test type in the add menu */
	final static String ADD_OPTION_SELECT_TYPE_INTERNALTITLE = "add.option.select.type.internaltitle"; //$NON-NLS-1$

	/** Subtitle of the dialog for seleting a test type in the add menu */
	final static String ADD_OPTION_SELECT_TYPE_SUBTITLE = "add.option.select.type.subtitle"; //$NON-NLS-1$

	/** Title of the dialog for seleting a test type in the add menu */
	final static String ADD_OPTION_SELECT_TYPE_TITLE = "add.option.select.type.title"; //$NON-NLS-1$


	/** Internal title of the dialog for selecting the action when creating a test case */
	final static String CREATE_TEST_CASE_SELECT_ACTION_INTERNALTITLE = "create.test.case.select.action.internaltitle"; //$NON-NLS-1$

	/** Subtitle of the dialog for selecting the action when creating a test case */
	final static String CREATE_TEST_CASE_SELECT_ACTION_SUBTITLE = "create.test.case.select.action.subtitle"; //$NON-NLS-1$

	/** Title of the dialog for selecting the action when creating a test case */
	final static String CREATE_TEST_CASE_SELECT_ACTION_TITLE = "create.test.case.select.action.title"; //$NON-NLS-1$

	
	/** internal title of the test suite name input dialog */
	public final static String CREATE_TEST_SUITE_INPUT_NAME_INTERNALTITLE = "create.test.suite.input.name.internaltitle"; //$NON-NLS-1$
	
	/** title of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_TITLE = "create.test.suite.input.name.title"; //$NON-NLS-1$
	
	/** subtitle of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_SUBTITLE = "create.test.suite.input.name.subtitle"; //$NON-NLS-1$
	
	/** message of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_MESSAGE = "create.test.suite.input.name.message"; //$NON-NLS-1$
	
	/** pattern of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_PATTERN = "create.test.suite.input.name.pattern"; //$NON-NLS-1$

	/** insert into existing test suite checkbox of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_INSERT_INTO_TESTCASE = "create.test.suite.input.name.insert.into.testsuite"; //$NON-NLS-1$

	/** no name error of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_ERROR_NO_NAME = "create.test.suite.input.name.error.no.name"; //$NON-NLS-1$

	/** name existing error of the test suite name input dialog */
	final static String CREATE_TEST_SUITE_INPUT_NAME_ERROR_NAME_EXISTS = "create.test.suite.input.name.error.name.exists"; //$NON-NLS-1$
	
	
	/** internal title of the library name input dialog */
	public final static String CREATE_LIBRARY_INPUT_NAME_INTERNALTITLE = "create.library.input.name.internaltitle"; //$NON-NLS-1$
	
	/** title of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_TITLE = "create.library.input.name.title"; //$NON-NLS-1$
	
	/** subtitle of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_SUBTITLE = "create.library.input.name.subtitle"; //$NON-NLS-1$
	
	/** message of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_MESSAGE = "create.library.input.name.message"; //$NON-NLS-1$
	
	/** pattern of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_PATTERN = "create.library.input.name.pattern"; //$NON-NLS-1$

	/** no name error of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_ERROR_NO_NAME = "create.library.input.name.error.no.name"; //$NON-NLS-1$

	/** name existing error of the library name input dialog */
	final static String CREATE_LIBRARY_INPUT_NAME_ERROR_NAME_EXISTS = "create.library.input.name.error.name.exists"; //$NON-NLS-1$

	
	/** internal title of the library selection dialog */
	final static String LIBRARY_SELECTION_DIALOG_INTERNALTITLE = "library.selection.dialog.internaltitle"; //$NON-NLS-1$
	
	/** title of the library selection dialog */
	final static String LIBRARY_SELECTION_DIALOG_TITLE = "library.selection.dialog.title"; //$NON-NLS-1$
	
	/** subtitle of the library selection dialog */
	final static String LIBRARY_SELECTION_DIALOG_SUBTITLE = "library.selection.dialog.subtitle"; //$NON-NLS-1$
	
	
	/** internal title of the move test suite to other testcase dialog */
	final static String MOVE_TEST_SUITE_INTERNALTITLE = "move.test.suite.internaltitle"; //$NON-NLS-1$
	
	/** title of the move test suite to other testcase dialog */
	final static String MOVE_TEST_SUITE_TITLE = "move.test.suite.title"; //$NON-NLS-1$
	
	/** subtitle of the move test suite to other testcase dialog */
	final static String MOVE_TEST_SUITE_SUBTITLE = "move.test.suite.subtitle"; //$NON-NLS-1$
	
	/** insert into existing test suite checkbox of the move test suite to other testcase dialog */
	final static String MOVE_TEST_SUITE_INSERT_INTO_TESTCASE = "move.test.suite.insert.into.testsuite"; //$NON-NLS-1$

	/** name existing error of the move test suite to other testcase dialog */
	final static String MOVE_TEST_SUITE_ERROR_NAME_EXISTS = "move.test.suite.error.name.exists"; //$NON-NLS-1$

	
	/** internal title of the test selection dialog */
	public final static String TEST_SELECTION_DIALOG_INTERNALTITLE = "test.selection.dialog.internaltitle"; //$NON-NLS-1$
	
	/** title of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_TITLE = "test.selection.dialog.title"; //$NON-NLS-1$
	
	/** subtitle of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_SUBTITLE = "test.selection.dialog.subtitle"; //$NON-NLS-1$
	
	/** label of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_LABEL_SELECT_FROM = "test.selection.dialog.select.from"; //$NON-NLS-1$
	
	/** select all button of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_BUTTON_SELECT_ALL = "test.selection.dialog.button.select.all"; //$NON-NLS-1$

	/** select none button of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_BUTTON_SELECT_NONE = "test.selection.dialog.button.select.none"; //$NON-NLS-1$

	/** import and rename button of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_BUTTON_IMPORT_RENAME = "test.selection.dialog.button.import.rename"; //$NON-NLS-1$

	/** ok button of the test selection dialog */
	final static String TEST_SELECTION_DIALOG_BUTTON_OK = "test.selection.dialog.button.ok"; //$NON-NLS-1$

	/** no selection error of the test selection dialog */
	final static String TEST_SELECTION_ERROR_NO_SELECTION = "test.selection.error.no.selection"; //$NON-NLS-1$

	/** name existing error of the test selection dialog */
	final static String TEST_SELECTION_ERROR_NAME_EXISTS = "test.selection.error.name.exists"; //$NON-NLS-1$

	
	/** internal title of the test rename and import dialog */
	final static String TEST_RENAME_AND_IMPORT_NAME_INPUT_INTERNALTITLE = "test.rename.and.import.name.input.internaltitle"; //$NON-NLS-1$

	/** subtitle of the test rename and import dialog */
	final static String TEST_RENAME_AND_IMPORT_NAME_INPUT_SUBTITLE = "test.rename.and.import.name.input.subtitle"; //$NON-NLS-1$
	
	/** title of the test rename and import dialog */
	final static String TEST_RENAME_AND_IMPORT_NAME_INPUT_TITLE = "test.rename.and.import.name.input.title"; //$NON-NLS-1$
	
	/** message of the test rename and import dialog */
	final static String TEST_RENAME_AND_IMPORT_NAME_INPUT_MESSAGE = "test.rename.and.import.name.input.message"; //$NON-NLS-1$
	
	/** pattern of the test rename and import dialog */
	final static String TEST_RENAME_AND_IMPORT_NAME_INPUT_PATTERN = "test.rename.and.import.name.input.pattern"; //$NON-NLS-1$
	
	
	/** Advanced Button of the option panel  */
	final static String OPTION_PANEL_BUTTON_ADVANCED = "option.panel.button.advanced"; //$NON-NLS-1$
	
	
	/** internal title of the option modification dialog */
	public final static String TESTCASE_PREFERENCES_INTERNALTITLE = "testcase.preferences.dialog.internaltitle"; //$NON-NLS-1$
	
	/** title of the option modification dialog */
	final static String TESTCASE_PREFERENCES_TITLE = "testcase.preferences.dialog.title"; //$NON-NLS-1$
	
	/** subtitle of the option modification dialog */
	final static String TESTCASE_PREFERENCES_SUBTITLE = "testcase.preferences.dialog.subtitle"; //$NON-NLS-1$
	
	/** General tab title of the option modification dialog */
	final static String TESTCASE_PREFERENCES_TABTITLE_GENERAL = "testcase.preferences.dialog.tabtitle.general"; //$NON-NLS-1$
	
	/** Test Action tab title of the option modification dialog */
	final static String TESTCASE_PREFERENCES_TABTITLE_TEST_ACTION = "testcase.preferences.dialog.tabtitle.test.action"; //$NON-NLS-1$
	
	/** Test tab title of the option modification dialog */
	final static String TESTCASE_PREFERENCES_TABTITLE_TESTS = "testcase.preferences.dialog.tabtitle.tests"; //$NON-NLS-1$

	/** Name label of the option modification dialog */
	final static String TESTCASE_PREFERENCES_GENERAL_LABEL_NAME = "testcase.preferences.dialog.general.label.name"; //$NON-NLS-1$
	
	/** TestAction label of the option modification dialog */
	final static String TESTCASE_PREFERENCES_GENERAL_LABEL_TESTACTION = "testcase.preferences.dialog.general.label.testaction"; //$NON-NLS-1$
	
	/** ResultTest label of the option modification dialog */
	final static String TESTCASE_PREFERENCES_GENERAL_LABEL_RESULTTESTS = "testcase.preferences.dialog.general.label.resulttests"; //$NON-NLS-1$

	/** Name label of the option modification dialog for single tests */
	final static String TEST_PREFERENCES_LABEL_NAME = "test.preferences.dialog.label.name"; //$NON-NLS-1$
	
	
	/** internal title of the test suite selection dialog */
	final static String TESTSUITE_SELECTION_DIALOG_INTERNALTITLE = "testsuite.selection.dialog.internaltitle"; //$NON-NLS-1$
	
	/** title of the test suite selection dialog */
	final static String TESTSUITE_SELECTION_DIALOG_TITLE = "testsuite.selection.dialog.title"; //$NON-NLS-1$
	
	/** subtitle of the test suite selection dialog */
	final static String TESTSUITE_SELECTION_DIALOG_SUBTITLE = "testsuite.selection.dialog.subtitle"; //$NON-NLS-1$
	
	/** no selection error of the test suite selection dialog */
	final static String TESTSUITE_SELECTION_ERROR_NO_SELECTION = "testsuite.selection.error.no.selection"; //$NON-NLS-1$

	/** name existing error of the test suite selection dialog */
	final static String TESTSUITE_SELECTION_ERROR_NAME_EXISTS = "testsuite.selection.error.name.exists"; //$NON-NLS-1$
	
	
	/** Tip when hiding ignored paths in the difftree */
	final static String DIFF_PANE_HIDE_IGNORED_DIFFERENCES = "diff.pane.hide.ignored.differences"; //$NON-NLS-1$
	
	/** Tip when accepting differences in the difftree */
	final static String DIFF_PANE_ACCEPT_DIFFERENCES = "diff.pane.accept.differences"; //$NON-NLS-1$
	
	/** Tip when editing ignored paths in the difftree */
	final static String DIFF_PANE_EDIT_IGNORED_DIFFERENCES = "diff.pane.edit.ignored.differences"; //$NON-NLS-1$
	
	/** Reference data caption over reference data tree */
	final static String DIFF_PANE_REFERENCE_DATA_TITLE = "diff.pane.reference.data.title"; //$NON-NLS-1$
	
	/** Test data caption over output data tree */
	final static String DIFF_PANE_TEST_DATA_TITLE = "diff.pane.test.data.title"; //$NON-NLS-1$
	
	
	/** internal title of the testcase override dialog */
	public final static String OVERRIDE_TESTCASE_INTERNAL_TITLE = "override.testcase.internaltitle"; //$NON-NLS-1$
	
	/** title of the testcase override dialog */
	final static String OVERRIDE_TESTCASE_TITLE = "override.testcase.title"; //$NON-NLS-1$
	
	/** subtitle of the testcase override dialog */
	final static String OVERRIDE_TESTCASE_SUBTITLE = "override.testcase.subtitle"; //$NON-NLS-1$

	/** tree title of the testcase override dialog */
	final static String OVERRIDE_TESTCASE_TREE_TITLE = "override.testcase.tree.title"; //$NON-NLS-1$
	
	/** checkbox text of the testcase override dialog */
	final static String OVERRIDE_TESTCASE_CHECKBOX_OVERRIDE_REFERENCE_DATA = "override.testcase.checkbox.override.reference.data"; //$NON-NLS-1$
	
	
	/** internal title of the replace options selection dialog */
	public final static String REPLACE_OPTIONS_SELECTION_INTERNAL_TITLE = "replace.options.selection.internaltitle"; //$NON-NLS-1$
	
	/** title of the replace options selection dialog */
	final static String REPLACE_OPTIONS_SELECTION_TITLE = "replace.options.selection.title"; //$NON-NLS-1$
	
	/** replace options selection dialog subtitle */
	final static String REPLACE_OPTIONS_SELECTION_SUBTITLE = "replace.options.selection.subtitle"; //$NON-NLS-1$
}
