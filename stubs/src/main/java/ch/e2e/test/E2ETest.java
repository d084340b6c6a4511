/* Stand-in for the maker's test library (ch.e2e.test): the test action of a test case. */
package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import junit.framework.TestResult;

/**
 * The action of a test case (e.g. sending a request), with its options, the compares of its
 * result, and the errors of its last run. Its name is the option "key.option.test.name".
 * A subclass implements {@link #runTest()} and names the option holding its output folder.
 */
public abstract class E2ETest extends OptionContainer implements junit.framework.Test {
    public static final String NAME_KEY = "key.option.test.name";
    private final List<ErrorElement> errors = new ArrayList<>();
    private E2ETestResult result = new E2ETestResult();

    protected E2ETest() {
        super(NAME_KEY);
    }

    /** The action itself; its data goes to the output folder. */
    protected abstract void runTest() throws Exception;

    /** Key of the option holding the folder the action writes its data to. */
    protected abstract String getOutputFolderKey();

    /** Lets the action configure a compare of its result (e.g. compare its output folder). */
    public abstract void prepareCompareType(ResultCompare compare);

    public E2ETestResult getResult() {
        return result;
    }

    public void setResult(E2ETestResult result) {
        this.result = result;
    }

    public List<ErrorElement> getErrors() {
        return errors;
    }

    public void addError(ErrorElement error) {
        error.setOwner(this);
        errors.add(error);
    }

    /** Forgets the errors of the last run and the data the compares keep. */
    public void clear() {
        errors.clear();
        if (result != null)
            result.clearReferenceAndTestData();
    }

    /** Deletes the output folder of the action (and parents left empty). */
    public void removeOutput() {
        try {
            File output = getFile(getOutputFolderKey());
            deleteRecursively(output.toPath());
            Utilities.deleteEmptyParents(output);
        } catch (IOException e) {
            System.err.println("Output of '" + getName() + "' not removed: " + e.getMessage());
        }
    }

    /**
     * The output folder of the suite moved from oldFolder to newFolder: the data of the last run
     * moves along, and an absolute output folder option is pointed at the new place (an option
     * relative to a ${...} property follows the property by itself).
     */
    public void changeOutputFolder(File oldFolder, File newFolder) {
        Option option = findOption(getOutputFolderKey());
        Object value = option == null ? null : option.getEffectiveValue();
        if (value == null)
            return;
        String path = option.toText(value);
        String rest;
        if (path.startsWith("${") && path.indexOf('}') > 0) {
            rest = path.substring(path.indexOf('}') + 1);
        } else {
            String base = oldFolder.getAbsolutePath().replace('\\', '/');
            String absolute = new File(path).getAbsolutePath().replace('\\', '/');
            if (!absolute.startsWith(base + '/'))
                return;
            rest = absolute.substring(base.length());
            option.setValueWithoutNotification(option.toValue(new File(newFolder, rest).getPath()));
        }
        File from = new File(oldFolder, rest);
        File to = new File(newFolder, rest);
        if (from.exists() && !from.equals(to)) {
            to.getParentFile().mkdirs();
            if (from.renameTo(to))
                Utilities.deleteEmptyParents(from);
            else
                System.err.println("Moving '" + from + "' to '" + to + "' failed.");
        }
    }

    static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path))
            return;
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }

    public int countTestCases() {
        return 1;
    }

    /** Runs the test case owning this test (action and compares). */
    public void run(TestResult testResult) {
        getTestcase().run(testResult);
    }
}
