/* Stand-in for the maker's test library (ch.e2e.test): a kind of test, compare or option container. */
package ch.e2e.test;

import ch.e2e.resource.ImageLoader;

import javax.swing.Icon;

/**
 * A test type as registered from type properties (see {@link TypeFactory#addTypes}): its name, the
 * class it creates and where the GUI offers it.
 */
public class TestType implements Comparable<TestType> {
    private final String name;
    private final Class<?> testClass;
    private final String iconPath;
    private final boolean testAction;
    private final boolean optionContainer;

    TestType(String name, Class<?> testClass, String iconPath, boolean testAction, boolean optionContainer) {
        this.name = name;
        this.testClass = testClass;
        this.iconPath = iconPath;
        this.testAction = testAction;
        this.optionContainer = optionContainer;
    }

    public String getName() {
        return name;
    }

    public Class<?> getTestClass() {
        return testClass;
    }

    public Icon getIcon() {
        return iconPath == null ? null : ImageLoader.loadIcon(iconPath, true);
    }

    /** A new, empty instance of the type's class. */
    public OptionContainer newInstance() throws Exception {
        return (OptionContainer) testClass.getDeclaredConstructor().newInstance();
    }

    /** A test action (E2ETest), offered when a test case is created. */
    public boolean isTestAction() {
        return testAction;
    }

    /** Offered by "add options" of a test suite. */
    public boolean isOptionContainer() {
        return optionContainer;
    }

    public boolean isResultCompare() {
        return ResultCompare.class.isAssignableFrom(testClass);
    }

    @Override
    public int compareTo(TestType other) {
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TestType && ((TestType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
