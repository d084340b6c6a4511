/*
 * Context menu that runs tests: its run item fires a DoTransactionEvent carrying a new
 * TestSelectionRunTransaction and the current TestSelection. Callers choose the target with
 * setTest, which empties the held selection and adds one test, or with setTests, which replaces
 * the selection by reference. The icon of the run item switches between the test case and suite
 * icons to match. Subclasses extend addItems and read the target through getTest and getModule.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.application.abstracts.DoTransactionEvent;
import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.testsuite.TestSelectionRunTransaction;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;
import ch.e2e.test.Testable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RunPopupMenu
    extends JPopupMenu {
    /**
     * After setTests this is the caller's own selection object, so a later setTest clears and
     * refills that caller's selection as well.
     */
    private TestSelection testables = new TestSelection();
    private Icon runTestcaseIcon;
    private Icon runTestsuiteIcon;
    private JMenuItem runItem;
    private E2EBuilderModule module;

    public RunPopupMenu(E2EBuilderModule module) {
        runTestcaseIcon = ImageLoader.loadIcon(
            "ch/e2e/builder/regtest/images/run.testcase.icon.gif", true);
        runTestsuiteIcon = ImageLoader.loadIcon(
            "ch/e2e/builder/regtest/images/run.testsuite.icon.gif", true);
        this.module = module;
        // runItem exists only after addItems has run, so setTest and setTests need a fully
        // constructed menu.
        addItems(module);
    }

    public void setTest(Testable test) {
        testables.clear();
        testables.add(test);
        // A TreeTestSuite gets the suite icon and any other test gets the test case icon.
        if(test instanceof TreeTestSuite) {
            runItem.setIcon(runTestsuiteIcon);
        } else {
        	runItem.setIcon(runTestcaseIcon);
        }
    }

    public E2EBuilderModule getModule() {
		return module;
	}

	public Testable getTest() {
        // Returns the first element; after setTests this is the first test of the whole selection.
        return testables.get(0);
    }

    protected void addItems(E2EBuilderModule module) {
        runItem = ComponentFactory.createMenuItem("popup.menu.item.test.run",
            module);
        runItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runTest();
            }
        });

        add(runItem);
    }

    private void runTest() {
    	// A fresh transaction is created for each click, and it receives the selection held at
    	// that moment.
    	EventController.fire(new DoTransactionEvent(this,
    	new TestSelectionRunTransaction(), testables));
    }

    public TestSelection getTests() {
        return testables;
    }

    public void setTests(TestSelection testables) {
        this.testables = testables;
        // The suite icon is always set here because the selection may contain several tests.
        runItem.setIcon(runTestsuiteIcon);
    }

}
