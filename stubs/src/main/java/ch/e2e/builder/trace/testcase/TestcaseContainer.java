/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): a node of the tree of
 * recorded test cases. Small working replacement, not the original. */
package ch.e2e.builder.trace.testcase;

/**
 * A node of the tree of recorded test cases: the root, a wsdl, service, port, operation or a test case.
 */
public interface TestcaseContainer {

    /** Base node types of the levels of the recorded test cases. */
    public static final int TESTCASE = 1000;
    public static final int WSDL = 2000;
    public static final int SERVICE = 3003;
    public static final int PORT = 3004;
    public static final int OPERATION = 4000;
    public static final int ROOT = 5000;

    /**
     * @return the node above this one, null for the root
     */
    public TestcaseContainer getParent();

    /**
     * @return the node type (one of the base types, possibly with a state added)
     */
    public int getType();

    /**
     * @return the name of the node (the name of its folder)
     */
    public String getName();
}
