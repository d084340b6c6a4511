/* Stand-in for the maker's test library (ch.e2e.test): marks tests that are tasks, not counted as runs. */
package ch.e2e.test;

public interface E2ETask extends junit.framework.Test {
}
