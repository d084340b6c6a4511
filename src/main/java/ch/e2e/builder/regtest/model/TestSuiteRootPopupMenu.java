/*
 * Builds the right-click menu for a test suite root node and turns each choice into an action on
 * the suite last passed to setTestSuite. The constructor creates all items once through addItems,
 * which calls protected hooks that subclasses may fill. setTestSuite stores the suite that every
 * action reads and enables each item from the suite's write access, its place in the library tree
 * and its log file. Most actions fire an event through EventController; the log file actions
 * change the suite first and then fire a tree-changed event.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.application.abstracts.DoTransactionEvent;
import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.CreateTestSuiteEvent;
import ch.e2e.builder.regtest.event.ImportLibraryEvent;
import ch.e2e.builder.regtest.event.ImportTestSuiteEvent;
import ch.e2e.builder.regtest.event.TestSuiteTreeChangedEvent;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.TestSuiteRunTransaction;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TestSuiteRootPopupMenu extends JPopupMenu {
	private TreeTestSuite testSuite;
	private JMenuItem addLogfileItem;
	private JMenuItem removeLogfileItem;
	private JMenuItem runItem;
	private JMenuItem importLibraryItem;
	private JMenuItem importTestSuiteItem;
	private JMenuItem createTestSuiteItem;
	
	/**
	 * Because addItems runs inside this constructor, any subclass override of the hook methods
	 * runs before that subclass's own field initializers.
	 */
	public TestSuiteRootPopupMenu(E2EBuilderModule module) {
		addItems(module);
	}

	/**
	 * The suite must not be null, since its methods are called at once. This also relies on
	 * addLibraryItems and addLogfileItems having set their item fields, so overrides of those
	 * hooks need to keep the super call.
	 */
	public void setTestSuite(TreeTestSuite testSuite) {
		this.testSuite = testSuite;
		final boolean canWrite = testSuite.canWrite();
		
		// A suite inside the library tree can be neither run nor given an imported library,
		// whatever its write access.
		final boolean notInLibraryTree = !LibrariesRoot.isInLibraryTree(testSuite);
		runItem.setEnabled(notInLibraryTree);
		importLibraryItem.setEnabled(canWrite && notInLibraryTree);

		// For a suite named smoke with log folder F, the expected file is F/smoke.log. If no log
		// file is set, or a different one is set, add is enabled and remove is disabled. Only an
		// exact match enables remove and disables add.
		final File logFile = new File(testSuite.getLogFolder(), testSuite.getName() + ".log");
		final boolean logFileSet = testSuite.getLogfile() != null && testSuite.getLogfile().getLogfile().equals(logFile);
		addLogfileItem.setEnabled(canWrite && !logFileSet);
		removeLogfileItem.setEnabled(canWrite && logFileSet);
		importTestSuiteItem.setEnabled(canWrite);
		createTestSuiteItem.setEnabled(canWrite);
	}

	/**
	 * Returns the testSuite.
	 * @return TreeTestSuite
	 */
	public TreeTestSuite getTestSuite() {
		return testSuite;
	}

	/**
	 * Item order is run, the modify hook, the log file items, a separator, import and create, the
	 * test case hook, and then the library items, so overrides of the hooks insert their items at
	 * those points.
	 */
	protected void addItems(E2EBuilderModule module) {
		runItem = ComponentFactory.createMenuItem("popup.menu.item.test.run", module);
		runItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/run.testsuite.icon.gif", true));
		runItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runTest();
			}
		});
		add(runItem);
		addModifyItems(module); 
		addLogfileItems(module);
		addSeparator();
		importTestSuiteItem = ComponentFactory.createMenuItem("popup.menu.item.import.testsuite", module);
		importTestSuiteItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/import.testsuite.icon.gif", true));
		importTestSuiteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importTestSuite();
			}
		});
		add(importTestSuiteItem);
		createTestSuiteItem = ComponentFactory.createMenuItem("popup.menu.item.create.testsuite", module);
		createTestSuiteItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/create.testsuite.icon.gif", true));
		createTestSuiteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createTestSuite();
			}
		});
		add(createTestSuiteItem);
		addTescasesItems(module);
		addLibraryItems(module);
	}
	
	protected void addModifyItems(E2EBuilderModule module) {
		
	}

	protected void addTescasesItems(E2EBuilderModule module) {
		
	}

	protected void addLibraryItems(E2EBuilderModule module) {
		addSeparator();
		importLibraryItem = ComponentFactory.createMenuItem("popup.menu.item.library.import", module);
		importLibraryItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importLibrary();
			}
		});
		add(importLibraryItem);
	}
	
	protected void addLogfileItems(E2EBuilderModule module) {
		addSeparator();
		addLogfileItem = ComponentFactory.createMenuItem("popup.menu.item.add.logfile", module);
		addLogfileItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/logfile.add.icon.gif", true));
		addLogfileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addLogfile();
			}
		});
		add(addLogfileItem);
		removeLogfileItem = ComponentFactory.createMenuItem("popup.menu.item.remove.logfile", module);
		removeLogfileItem.setIcon(ImageLoader.loadIcon("ch/e2e/builder/regtest/images/logfile.remove.icon.gif", true));
		removeLogfileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeLogfile();
			}
		});
		add(removeLogfileItem);
	}

	
	private void importTestSuite() {
		EventController.fire(new ImportTestSuiteEvent(this, testSuite, 0));
	}
	private void runTest() {
		// Each click wraps a new TestSuiteRunTransaction together with the current suite in a
		// DoTransactionEvent.
		EventController.fire(new DoTransactionEvent(this, new TestSuiteRunTransaction(), testSuite));
	}
	private void createTestSuite() {
		EventController.fire(new CreateTestSuiteEvent(this, testSuite, 0));
	}
	private void importLibrary() {
		EventController.fire(new ImportLibraryEvent(this, getTestSuite(), 0));
	}
	private void removeLogfile() {
		// The suite is changed directly here, and the TestSuiteTreeChangedEvent is fired only
		// after that change.
		getTestSuite().removeLogfile();
		EventController.fire(new TestSuiteTreeChangedEvent(this, getTestSuite()));
	}	
	private void addLogfile() {
		getTestSuite().addLogfile();
		EventController.fire(new TestSuiteTreeChangedEvent(this, getTestSuite()));
	}	
}
