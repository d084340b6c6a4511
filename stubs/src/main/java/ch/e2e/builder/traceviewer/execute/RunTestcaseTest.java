/*
 * Stand-in for the trace viewer's test action "TestcaseTest": runs a recorded test case again by
 * sending its copied request to the integration server (here the in-process IntegrationServer)
 * and writes the answer as response.xml into the output folder.
 */
package ch.e2e.builder.traceviewer.execute;

import ch.e2e.test.E2ETest;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RunTestcaseTest extends E2ETest {
    public static final String OPERATION = "run.testcase.test.operation";
    public static final String TESTCASE = "run.testcase.test.testcase";
    public static final String TESTCASE_HOME = "run.testcase.test.testcase.home";
    public static final String OUTPUT_FOLDER = "run.testcase.test.output.folder";
    public static final String HOST = "run.testcase.test.host";
    public static final String RESPONSE_FILE = "response.xml";

    public RunTestcaseTest() {
        addOption(new Option(OPERATION, String.class, true));
        Option testcase = new Option(TESTCASE, String.class, true);
        testcase.addDependency(OPERATION);
        addOption(testcase);
        addOption(new FileOption(TESTCASE_HOME, true));
        addOption(new FileOption(OUTPUT_FOLDER, true));
        addAdvancedOption(new Option(HOST, String.class, false));
    }

    /** The request {@code <home>/<operation>/<testcase>.request} goes to the server, its answer to {@code <output>/response.xml}. */
    @Override
    protected void runTest() throws Exception {
        File response = new File(getFile(OUTPUT_FOLDER), RESPONSE_FILE);
        Files.deleteIfExists(response.toPath());
        File request = new File(new File(getFile(TESTCASE_HOME), value(OPERATION)), value(TESTCASE) + ".request");
        if (!request.isFile())
            throw new IOException("Request not found: " + request);
        Object host = findOption(HOST).getEffectiveValue();
        byte[] answer = new IntegrationServer(host == null ? null : host.toString()).execute(Files.readAllBytes(request.toPath()));
        response.getParentFile().mkdirs();
        Files.write(response.toPath(), answer);
    }

    private String value(String key) throws IOException {
        Object value = findOption(key).getEffectiveValue();
        if (value == null || value.toString().isEmpty())
            throw new IOException("Option '" + key + "' is not set.");
        return value.toString();
    }

    @Override
    protected String getOutputFolderKey() {
        return OUTPUT_FOLDER;
    }

    /**
     * A compare of this test's result compares its output folder with the reference folder of the
     * test case ({@code ${reference.folder}/<operation>/<testcase>}), unless set otherwise.
     */
    @Override
    public void prepareCompareType(ResultCompare compare) {
        setIfUnset(compare.getOptions().get("xml.compare.test.file"), findOption(OUTPUT_FOLDER).getValue());
        Object operation = findOption(OPERATION).getValue();
        Object testcase = findOption(TESTCASE).getValue();
        if (operation != null && testcase != null)
            setIfUnset(compare.getOptions().get("xml.compare.reference.file"), "${reference.folder}/" + operation + '/' + testcase);
    }

    private static void setIfUnset(Option option, Object value) {
        if (option != null && option.getValue() == null && value != null)
            option.setValueWithoutNotification(option.toValue(value instanceof File ? option.toText(value) : value.toString()));
    }
}
