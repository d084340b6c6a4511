/*
 * Builds the context menu of a test suite other than the root on top of the root suite menu and
 * fires an event for each chosen action. The super constructor calls the add...Items hooks
 * overridden here, which append rename, delete and sort, then import and create test case, then
 * use as library after the inherited library items. Before the menu shows, setTestSuite must run
 * for the clicked suite. It stores the suite the listeners read through getTestSuite and enables
 * the items. The static createItem is shared with TestPopupMenu to build an item and add it to a
 * menu.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.CreateTestcaseEvent;
import ch.e2e.builder.regtest.event.DeleteTestSuiteEvent;
import ch.e2e.builder.regtest.event.ImportTestcaseEvent;
import ch.e2e.builder.regtest.event.RenameTestSuiteEvent;
import ch.e2e.builder.regtest.event.SortTestSuiteEvent;
import ch.e2e.builder.regtest.event.UseAsLibraryEvent;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a test suite (not the root): the items of the root suite plus rename, delete,
 * sort, import and create test cases and use as library.
 */
public class TestSuitePopupMenu extends TestSuiteRootPopupMenu {
	// no initializers: the fields are set by the add...Items() hooks, called from the super constructor
	private JMenuItem renameItem;
	private JMenuItem deleteItem;
	private JMenuItem sortItem;
	private JMenuItem importTestcaseItem;
	private JMenuItem createTestcaseItem;
	private JMenuItem useAsLibraryItem;

	public TestSuitePopupMenu(E2EBuilderModule module) {
		super(module);
	}

	public void setTestSuite(TreeTestSuite testSuite) {
		super.setTestSuite(testSuite);
		final boolean canWrite = testSuite.canWrite();
		// A suite without a parent falls back on its own write flag, so its rename and delete then
		// depend on canWrite alone.
		final boolean parentCanWrite = testSuite.getParent() == null ? canWrite : testSuite.getParent().canWrite();
		final boolean inLibraryTree = LibrariesRoot.isInLibraryTree(testSuite);
		// For example, a writable suite under a read-only parent gets sort, import and create, but
		// not rename, delete or use as library.
		renameItem.setEnabled(canWrite && parentCanWrite);
		// Delete looks only at the parent, so a read-only suite under a writable parent can still
		// be deleted.
		deleteItem.setEnabled(parentCanWrite);
		sortItem.setEnabled(canWrite);
		importTestcaseItem.setEnabled(canWrite);
		createTestcaseItem.setEnabled(canWrite);
		// Offered only outside the Libraries tree, for suites that are neither a library nor
		// inside one, which are the cases LibraryUtilities.replaceWithLibrary rejects. Both the
		// suite and its parent must also be writable.
		useAsLibraryItem.setEnabled(canWrite && parentCanWrite && !inLibraryTree
				&& !testSuite.isLibrary() && !testSuite.isInLibrary());
	}

	protected void addModifyItems(E2EBuilderModule module) {
		addSeparator();
		renameItem = createItem("popup.menu.item.rename.testsuite", "ch/e2e/builder/regtest/images/rename.testsuite.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The suite is read when the item is clicked, so the event carries the suite last
				// passed to setTestSuite.
				EventController.fire(new RenameTestSuiteEvent(TestSuitePopupMenu.this, getTestSuite()));
			}
		});
		deleteItem = createItem("popup.menu.item.delete.testsuite", "ch/e2e/builder/regtest/images/delete.testsuite.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new DeleteTestSuiteEvent(TestSuitePopupMenu.this, getTestSuite()));
			}
		});
		sortItem = createItem("popup.menu.item.sort.testsuite", "ch/e2e/builder/regtest/images/sort.testsuite.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new SortTestSuiteEvent(TestSuitePopupMenu.this, getTestSuite()));
			}
		});
	}

	protected void addTescasesItems(E2EBuilderModule module) {
		addSeparator();
		importTestcaseItem = createItem("popup.menu.item.import.testcase", "ch/e2e/builder/regtest/images/import.testcase.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new ImportTestcaseEvent(TestSuitePopupMenu.this, getTestSuite(), 0));
			}
		});
		createTestcaseItem = createItem("popup.menu.item.create.testcase", "ch/e2e/builder/regtest/images/create.testcase.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new CreateTestcaseEvent(TestSuitePopupMenu.this, getTestSuite(), 0));
			}
		});
	}

	protected void addLibraryItems(E2EBuilderModule module) {
		// Calling super first keeps the root menu's library items ahead of use as library.
		super.addLibraryItems(module);
		useAsLibraryItem = createItem("popup.menu.item.library.use", "ch/e2e/builder/regtest/images/library.use.icon.gif", module, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EventController.fire(new UseAsLibraryEvent(TestSuitePopupMenu.this, getTestSuite()));
			}
		});
	}

	private JMenuItem createItem(String key, String icon, E2EBuilderModule module, ActionListener action) {
		// Delegates to the shared static helper with this menu as the target.
		return createItem(this, key, icon, module, action);
	}

	/**
	 * Adds a menu item with the translation of the key, the icon and the action to the menu.
	 */
	static JMenuItem createItem(JPopupMenu menu, String key, String icon, E2EBuilderModule module, ActionListener action) {
		// The item is built from the key and the module, and its icon is loaded from the given
		// resource path.
		final JMenuItem item = ComponentFactory.createMenuItem(key, module);
		item.setIcon(ImageLoader.loadIcon(icon, true));
		item.addActionListener(action);
		// Items are appended in call order, so the order of createItem calls sets their order in
		// the menu.
		menu.add(item);
		// The item is returned so callers can keep it in a field and switch it on and off in their
		// set methods.
		return item;
	}
}
