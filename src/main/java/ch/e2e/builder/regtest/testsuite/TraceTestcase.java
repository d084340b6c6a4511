package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.builder.trace.testcase.LogFile;
import ch.e2e.builder.trace.testcase.TraceSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A test case recorded by the trace module: <code>testcase.properties</code> (<code>location</code>
 * = service URL), <code>request.xml</code>, <code>response.xml</code> (present once it has been run),
 * optional <code>response.log</code>, <code>httpheader</code>, <code>adapters.xml</code>.
 * Its template is the operation above it.
 */
public class TraceTestcase extends TraceTestcaseNode {
    /** Type offsets of a run test case by its recorded response. */
    private static final int NOT_RUN = 1;
    /**
     * These offsets are added to TESTCASE by getType. They must stay distinct from each other and
     * from NAME_CONFLICT.
     */
    private static final int RESPONSE_OK = 6;
    private static final int RESPONSE_UNKNOWN = 7;
    private static final int RESPONSE_ERROR = 8;

    private final Properties properties = new Properties();
    /**
     * Read once in the constructor. A response recorded later is only seen by a new instance.
     */
    private final int state;
    private String testName;
    private TraceSettings traceSettings;

    public TraceTestcase(ImportTestcaseContainer operation, File home) {
        super(operation, home);
        // Starts as the recorded name; setTestName changes only the import name.
        this.testName = getName();
        File propertiesFile = getFile(TESTCASE_PROPERTIES);
        // Without a properties file the properties stay empty, so getLocation returns null.
        if (propertiesFile.isFile()) {
            try (InputStream in = new FileInputStream(propertiesFile)) {
                properties.load(in);
            } catch (IOException e) {
                // A read error is only printed. The test case is still built with whatever was
                // loaded.
                e.printStackTrace();
            }
        }
        this.state = readState();
    }

    /**
     * @return the state of the recorded response: not run, ok, a fault (error) or not readable (unknown)
     */
    private int readState() {
        File response = getFile(RESPONSE);
        int result;
        if (!response.isFile()) {
            result = NOT_RUN;
        } else {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // getElementsByTagNameNS only matches elements from a namespace-aware parse.
                factory.setNamespaceAware(true);
                // External entities and the external DTD are not loaded, so parsing a response
                // reads no other files or URLs.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document document = factory.newDocumentBuilder().parse(response);
                // Any element with local name Fault, in any namespace and at any depth, marks the
                // response as an error.
                result = document.getElementsByTagNameNS("*", "Fault").getLength() > 0 ? RESPONSE_ERROR : RESPONSE_OK;
            } catch (Exception e) {
                result = RESPONSE_UNKNOWN;
            }
        }
        return result;
    }

    public ImportTestcaseContainer getParent() {
        return (ImportTestcaseContainer) super.getParent();
    }

    /**
     * @return the name the test case gets on import (its recorded name unless renamed)
     */
    public String getTestName() {
        return testName;
    }

    /**
     * Sets the name the test case gets on import ("import and rename").
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * @return true if the test case has been run (it has a recorded response)
     */
    public boolean isRun() {
        return state != NOT_RUN;
    }

    /**
     * @return the URL of the service the test case was recorded with
     */
    public String getLocation() {
        return properties.getProperty("location");
    }

    /**
     * @return the operation of the test case: its template file and its qualified name
     */
    public ImportTestcaseContainer getTemplate() {
        return getParent();
    }

    public Request getRequest() {
        return new Request(getFile(REQUEST));
    }

    public File getHttpHeadersFile() {
        return getFile(HTTP_HEADER);
    }

    public File getAdapterOutputsFile() {
        return getFile(ADAPTERS);
    }

    public LogFile getResponseLog() {
        return new LogFile(getFile(RESPONSE_LOG));
    }

    public TraceSettings getTraceSettings() {
        if (traceSettings == null) {
            // Built once from the same Properties object and then reused.
            traceSettings = new TraceSettings(properties);
        }
        return traceSettings;
    }

    /**
     * Writes the properties of the test case (with its trace settings).
     *
     * @param folder the folder to write to
     * @param fileName the name of the file
     * @throws IOException if the file cannot be written
     */
    public void saveProperties(File folder, String fileName) throws IOException {
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // The current test name is written as the header comment of the file.
            properties.store(out, testName);
        }
    }

    /**
     * Copies the recorded response as reference data to
     * <code>&lt;project&gt;/regressiontest/reference/&lt;suitePath&gt;/&lt;operation&gt;/&lt;test name&gt;/response.xml</code>.
     *
     * @param suitePath the path of the test suite the test case is imported into
     * @throws IOException if the response cannot be copied
     */
    public void copyReferenceData(String suitePath) throws IOException {
        File referenceRoot = new File(E2EBuilderProject.getProjectFolderName(), "regressiontest/reference");
        // This uses the current test name, so a rename before copying changes the folder. Example:
        // suitePath "s", operation "Orders.wsdl/OrderService/OrderPort/getOrder" and test
        // "changed" give
        // reference/s/Orders.wsdl/OrderService/OrderPort/getOrder/changed/response.xml.
        File referenceFolder = new File(new File(new File(referenceRoot, suitePath), getTemplate().getFullQualifiedName()), testName);
        referenceFolder.mkdirs();
        // An existing reference response is overwritten. Without a recorded response the copy
        // throws.
        Files.copy(getFile(RESPONSE).toPath(), new File(referenceFolder, RESPONSE).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * @return true if the test case has been run and its test name conflicts with the target suite
     */
    public boolean hasNameConflict() {
        return hasNameConflict(testName);
    }

    /**
     * @param name a test name
     * @return true if the test case has been run and the name conflicts with the target suite
     */
    public boolean hasNameConflict(String name) {
        TraceTestcaseRoot root = TraceTestcaseRoot.getRoot(this);
        // isRun is checked first, so a test case that has not run never conflicts and the root is
        // not looked up.
        return isRun() && root != null && root.isNameConflict(this, name);
    }

    public Collection<TraceTestcase> findNameConflicts() {
        // The list holds this test case when it conflicts, and is empty otherwise.
        return hasNameConflict() ? Collections.singletonList(this) : Collections.<TraceTestcase>emptyList();
    }

    /**
     * Only run test cases can be selected, and only when test cases (not suites) are selected.
     */
    public boolean isSelectable() {
        TraceTestcaseRoot root = TraceTestcaseRoot.getRoot(this);
        // A test case without a root is never selectable.
        return isRun() && root != null && !root.isTestSuiteSelectionMode();
    }

    /**
     * 1001 not run, 1006/1007/1008 run with ok/unknown/error response, 1150 name conflict.
     */
    public int getType() {
        // A name conflict hides the response state.
        return hasNameConflict() ? TESTCASE + NAME_CONFLICT : TESTCASE + state;
    }

    public String toString() {
        // The tree shows the import name, which may differ from the recorded one.
        return testName;
    }

    /**
     * The recorded request of a test case.
     */
    public static class Request {
        private final File requestFile;

        Request(File requestFile) {
            this.requestFile = requestFile;
        }

        public File getRequestFile() {
            return requestFile;
        }
    }
}
