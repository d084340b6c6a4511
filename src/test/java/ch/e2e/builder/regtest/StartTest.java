/*
 * Opens an empty folder as a project and checks that the module creates the test suite files and
 * shows the expected tree and a translated popup.
 */
package ch.e2e.builder.regtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.e2e.builder.regtest.model.TestSuiteRootTreeModel;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.test.TestProperties;

import java.awt.Component;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host opens a project folder and the module shows it. */
public class StartTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void openingAProjectBuildsTheTestSuiteTreeFromThatFolder() throws Exception {
        File project = temp.newFolder();
        TestSuiteRootTreeModel model = Fixture.open(project);

        assertTrue(new File(project, "regressiontest/testsuite/testsuite.xml").exists());
        assertTrue(new File(project, "regressiontest/testsuite/libraries").isDirectory());
        Object root = model.getRoot();
        TestSuiteRoot suite = model.getTestSuiteRoot();
        // The model root's first child is the test suite root and its second the libraries node.
        assertSame(suite, model.getChild(root, 0));
        assertSame(model.getLibraries(), model.getChild(root, 1));
        assertEquals("Testsuites", suite.getName());
        // Under the suite root, the properties node comes first and the options node second.
        assertTrue(model.getChild(suite, 0) instanceof TestProperties);
        assertTrue(model.getChild(suite, 1) instanceof TestSuiteOptions);

        JPopupMenu popup = model.getPopupMenu(new TreePath[] {new TreePath(new Object[] {root, suite})});
        for (Component item : popup.getComponents()) {
            if (item instanceof JMenuItem) {
                // Menu text starting with the key prefix would mean a translation lookup returned
                // its key.
                assertFalse(((JMenuItem) item).getText().startsWith("popup.menu"));
            }
        }
    }
}
