/*
 * Provides the regression-test trace module: it prepares the test class factory on construction,
 * then builds its main view and test-suite tree view lazily on first request. It registers the
 * main view as the tree's selection listener, so tree selections reach the main view. Call
 * getOverviewWindow before refresh, because refresh uses the tree view that getOverviewWindow
 * creates.
 */
package ch.e2e.builder.regtest;

import ch.e2e.builder.base.module.ModuleInfo;
import ch.e2e.builder.regtest.gui.RegtestMainView;
import ch.e2e.builder.regtest.gui.TestSuiteTreeView;
import ch.e2e.builder.regtest.tools.TestClassFactory;
import ch.e2e.builder.trace.E2ETraceModule;
import ch.e2e.resource.Properties;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionListener;

/**
 * Trace module that loads test suites for regression tests.
 */
public class RegressionTestSuite extends E2ETraceModule {

    private RegtestMainView mainView;

    private TestSuiteTreeView treeView;

    public RegressionTestSuite(ModuleInfo moduleInfo, Properties properties, String modulePackagePrefix) {
        super(moduleInfo, properties, modulePackagePrefix);
        TestClassFactory.getInstance().init();
    }

    public JComponent getMainWindow() {
        if (mainView == null) {
            mainView = new RegtestMainView(this);
        }
        return mainView;
    }

    public JComponent getOverviewWindow() {
        if (treeView == null) {
            treeView = new TestSuiteTreeView(this);
            // Going through getMainWindow creates the main view if it does not exist yet; the cast
            // requires that view to be a TreeSelectionListener.
            treeView.addTreeSelectionListener((TreeSelectionListener) getMainWindow());
        }
        return treeView;
    }

    /** Refreshes the tree view. */
    public void refresh() {
        treeView.refresh();
    }
}
