/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): a folder of the recorded
 * test cases, <project>/trace/testcases/<wsdl>/<service>/<port>/<operation>/<testcase>/.
 * Small working replacement, not the original. */
package ch.e2e.builder.trace.testcase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of the recorded test cases (wsdl, service, port, operation or test case).
 */
public abstract class TestcaseObject implements TestcaseContainer {

    /** Folder of the recorded test cases, relative to the project home. */
    public static final String TESTCASES_FOLDER = "trace/testcases";

    /** Files of a recorded test case. */
    public static final String TESTCASE_PROPERTIES = "testcase.properties";
    public static final String REQUEST = "request.xml";
    public static final String RESPONSE = "response.xml";
    public static final String RESPONSE_LOG = "response.log";
    public static final String HTTP_HEADER = "httpheader";
    public static final String ADAPTERS = "adapters.xml";

    /** File of an operation. */
    public static final String TEMPLATE = "template.xml";

    private final TestcaseContainer parent;
    private final File home;

    protected TestcaseObject(TestcaseContainer parent, File home) {
        this.parent = parent;
        this.home = home;
    }

    public TestcaseContainer getParent() {
        return parent;
    }

    /**
     * @return the folder of this node
     */
    public File getHome() {
        return home;
    }

    public String getName() {
        return home.getName();
    }

    /**
     * @param name name of a file in the folder of this node
     * @return the file (it may not exist)
     */
    protected File getFile(String name) {
        return new File(home, name);
    }

    /**
     * Lists the sub folders of a folder sorted by name, hidden ones (".name") left out.
     *
     * @param folder the folder
     * @return the sub folders, empty if the folder does not exist
     */
    public static List<File> listFolders(File folder) {
        List<File> result = new ArrayList<File>();
        File[] files = folder == null ? null : folder.listFiles(file -> file.isDirectory() && !file.getName().startsWith("."));
        if (files != null) {
            Arrays.sort(files);
            result.addAll(Arrays.asList(files));
        }
        return result;
    }

    public String toString() {
        return getName();
    }
}
