package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.testsuite.TestableSettings;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;

/**
 * Where a test suite goes (parent and index) and its name.
 */
public class TestSuiteSettings extends TestableSettings {
    private String name;

    public TestSuiteSettings(TreeTestSuite parent, int index) {
        super(parent, index);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
