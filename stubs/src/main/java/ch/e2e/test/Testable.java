/* Stand-in for the maker's test library (ch.e2e.test): a node of a test suite tree, a suite or a test case. */
package ch.e2e.test;

public interface Testable extends junit.framework.Test {

    String getName();

    E2ETestSuite getParent();

    void setParent(E2ETestSuite parent);

    boolean canWrite();

    boolean isInLibrary();
}
