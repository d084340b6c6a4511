/* Stand-in for the maker's test library (ch.e2e.test): tests selected in a tree, with their tree paths. */
package ch.e2e.test;

import java.util.EventObject;
import java.util.List;

import javax.swing.tree.TreePath;

public class TestSelectedEvent extends EventObject {
    private final List<Testable> tests;
    private final List<TreePath> paths;

    public TestSelectedEvent(Object source, List<Testable> tests, List<TreePath> paths) {
        super(source);
        this.tests = tests;
        this.paths = paths;
    }

    public List<Testable> getTests() {
        return tests;
    }

    public List<TreePath> getPaths() {
        return paths;
    }
}
