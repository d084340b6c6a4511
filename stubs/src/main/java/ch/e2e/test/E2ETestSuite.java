/* Stand-in for the maker's test library (ch.e2e.test): a test suite loaded from its XML file. */
package ch.e2e.test;

import ch.e2e.swing.TreeObject;
import ch.e2e.test.options.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.AssertionFailedError;
import junit.framework.TestResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A test suite. Its document: root {@code testcases} (a library: {@code library}) with attribute
 * {@code name}; children {@code <logfile name=>}, {@code <property name= value=>},
 * {@code <options type=>} (see {@link OptionContainer#optionsToXml}), {@code <testcase ...>} (read
 * by {@link #createTestcase}) and {@code <include file=>} (a child suite file, relative to this
 * suite's folder, read by {@link #createTestSuite}). Loading writes nothing.
 */
public abstract class E2ETestSuite implements Testable, TreeObject {
    private final List<Testable> testcases = new ArrayList<>();
    private final TestProperties properties = new TestProperties();
    private final Map<TestType, OptionContainer> options = new LinkedHashMap<>();
    private String name;
    private String id;
    private File testSuiteFile;
    private E2ETestSuiteTemplate template;
    private E2ETestSuite parent;
    private boolean library;
    private boolean inLibrary;
    private TestLogfile logfile;

    /** An empty suite; name, file and parent are set afterwards. */
    protected E2ETestSuite() {
    }

    protected E2ETestSuite(String name, boolean library) {
        this.name = name;
        this.library = library;
    }

    protected E2ETestSuite(E2ETestSuiteTemplate template, E2ETestSuite parent, boolean inLibrary) throws Exception {
        load(template, parent, inLibrary);
    }

    protected E2ETestSuite(File testSuiteFile, E2ETestSuite parent, boolean inLibrary) throws Exception {
        load(E2ETestSuiteTemplateFactory.getInstance().getTemplate(testSuiteFile, false), parent, inLibrary);
    }

    protected E2ETestSuite(Document document, File testSuiteFile, E2ETestSuite parent, boolean inLibrary) throws Exception {
        load(E2ETestSuiteTemplateFactory.getInstance().putTemplate(testSuiteFile, document), parent, inLibrary);
    }

    private void load(E2ETestSuiteTemplate template, E2ETestSuite parent, boolean inLibrary) throws Exception {
        template.reloadIfChanged();
        this.template = template;
        this.inLibrary = inLibrary;
        setTestSuiteFile(template.getTestSuiteFile());
        setParent(parent);
        read(template.getDocument());
    }

    /** Reads name, logfile, properties, options, test cases and included suites from the document. */
    private void read(Document document) throws Exception {
        Element root = document.getDocumentElement();
        library = "library".equals(root.getNodeName());
        name = root.getAttribute("name");
        File suiteFile = getTestSuiteFile();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element))
                continue;
            Element element = (Element) node;
            switch (element.getNodeName()) {
                case "logfile":
                    logfile = new TestLogfile(new File(element.getAttribute("name")), true);
                    break;
                case "property":
                    properties.put(element.getAttribute("name"), element.getAttribute("value"));
                    break;
                case "options":
                    readOptions(element);
                    break;
                case "testcase":
                    Testable testcase = createTestcase(element, suiteFile);
                    if (testcase != null)
                        addTest(testcase);
                    break;
                case "include":
                    File childFile = new File(suiteFile.getParentFile(), element.getAttribute("file"));
                    E2ETestSuiteTemplate childTemplate = E2ETestSuiteTemplateFactory.getInstance().getTemplate(childFile, false);
                    addTest(createTestSuite(childTemplate, isLibrary() || isInLibrary() || childTemplate.isLibrary()));
                    break;
                default:
                    break;
            }
        }
    }

    private void readOptions(Element optionsElement) throws Exception {
        TestType type = TypeFactory.getInstance().getType(optionsElement.getAttribute("type"));
        if (type == null) {
            System.err.println("Unknown option type '" + optionsElement.getAttribute("type") + "' in " + getTestSuiteFile());
            return;
        }
        OptionContainer container = type.newInstance();
        container.setOwner(this);
        container.optionsFromXml(optionsElement);
        options.put(type, container);
    }

    /** Reads the file again: name, properties, options, logfile and children are rebuilt. */
    public void reload() throws Exception {
        template = E2ETestSuiteTemplateFactory.getInstance().getTemplate(getTestSuiteFile(), true);
        id = getTestSuiteFile().getParentFile().getName();
        testcases.clear();
        properties.clear();
        options.clear();
        logfile = null;
        read(template.getDocument());
    }

    public abstract E2ETestSuite createTestSuite(E2ETestSuiteTemplate template, boolean inLibrary) throws Exception;

    public abstract Testable createTestcase(Element testcaseElement, File parentFile) throws Exception;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name of the folder holding the suite file, as of loading or the last {@link #idChanged}. */
    public String getId() {
        return id != null ? id : name;
    }

    /** The folder of the suite was renamed from oldId (the file already points to the new folder). */
    public void idChanged(String oldId) {
        id = getTestSuiteFile().getParentFile().getName();
    }

    public File getTestSuiteFile() {
        return template != null ? template.getTestSuiteFile() : testSuiteFile;
    }

    /** Points the suite (and every suite sharing its file) to a new file. */
    public void setTestSuiteFile(File file) {
        File normalized = E2ETestSuiteTemplateFactory.normalize(file);
        if (template != null && !normalized.equals(template.getTestSuiteFile()))
            E2ETestSuiteTemplateFactory.getInstance().moveTemplate(template, normalized);
        testSuiteFile = normalized;
        id = normalized.getParentFile().getName();
    }

    /** The template of the suite file (read on demand for suites created without one). */
    public E2ETestSuiteTemplate getTemplate() {
        if (template == null && testSuiteFile != null && testSuiteFile.exists()) {
            try {
                template = E2ETestSuiteTemplateFactory.getInstance().getTemplate(testSuiteFile, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return template;
    }

    public E2ETestSuite getParent() {
        return parent;
    }

    public void setParent(E2ETestSuite parent) {
        this.parent = parent;
    }

    public boolean isLibrary() {
        return library;
    }

    public boolean isInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        this.inLibrary = inLibrary;
    }

    public boolean canWrite() {
        File file = getTestSuiteFile();
        return file == null || !file.exists() || file.canWrite();
    }

    public List<Testable> getTestcases() {
        return testcases;
    }

    /** The child with this name; a child suite is also found by its id. */
    public Testable getTest(String name) {
        if (name == null)
            return null;
        for (Testable test : testcases)
            if (name.equals(test.getName()))
                return test;
        for (Testable test : testcases)
            if (test instanceof E2ETestSuite && name.equals(((E2ETestSuite) test).getId()))
                return test;
        return null;
    }

    public void addTest(Testable test) {
        addTest(test, testcases.size());
    }

    public void addTest(Testable test, int index) {
        testcases.add(Math.max(0, Math.min(index, testcases.size())), test);
        test.setParent(this);
    }

    protected void removeInternal(Testable test) {
        testcases.remove(test);
    }

    /** Puts the child at index (index counted without the child itself). */
    protected void moveInternal(Testable test, int index) {
        testcases.remove(test);
        testcases.add(Math.max(0, Math.min(index, testcases.size())), test);
    }

    public void replaceTestcase(E2ETestcase oldTestcase, E2ETestcase newTestcase) {
        int index = testcases.indexOf(oldTestcase);
        if (index == -1)
            testcases.add(newTestcase);
        else
            testcases.set(index, newTestcase);
        newTestcase.setParent(this);
    }

    public void sortByName() {
        testcases.sort(Comparator.comparing(Testable::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
    }

    /** The suite's own properties (raw values, ${...} resolved when used). */
    public TestProperties getProperties() {
        return properties;
    }

    /** The suite's own option containers, owned by the suite. */
    public Map<TestType, OptionContainer> getOptions() {
        return options;
    }

    /**
     * A new container of the type whose option values are the nearest values set on the suites from
     * this one (if includeOwn, else from the parent) up to the root.
     */
    public OptionContainer getInheritedOptions(TestType type, boolean includeOwn) {
        OptionContainer inherited;
        try {
            inherited = type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create options of type " + type, e);
        }
        inherited.setOwner(this);
        for (E2ETestSuite suite = includeOwn ? this : parent; suite != null; suite = suite.getParent()) {
            OptionContainer set = suite.getOptions().get(type);
            if (set != null) {
                takeUnsetValues(set.getOptions(), inherited);
                takeUnsetValues(set.getAdvancedOptions(), inherited);
            }
        }
        return inherited;
    }

    private static void takeUnsetValues(Map<String, Option> from, OptionContainer to) {
        for (Option source : from.values()) {
            Option target = to.findOption(source.getKey());
            if (target != null && target.getValue() == null && source.getValue() != null)
                target.setValueWithoutNotification(source.getValue());
        }
    }

    /** The suite's log file; a suite without one of its own logs into its parent's. */
    public TestLogfile getLogfile() {
        if (logfile == null && parent != null)
            return parent.getLogfile();
        return logfile;
    }

    public void setLogfile(TestLogfile logfile) {
        this.logfile = logfile;
    }

    /** Deletes the log file and those of the suites below that have their own, so a run starts each log anew. */
    public void deleteLogfile() {
        TestLogfile log = getLogfile();
        if (log != null && log.exists())
            log.delete();
        for (Testable test : testcases)
            if (test instanceof E2ETestSuite)
                ((E2ETestSuite) test).deleteLogfile();
    }

    public int countTestCases() {
        int count = 0;
        for (Testable test : testcases)
            count += test.countTestCases();
        return count;
    }

    /** Runs the children in order until the result says stop; each test case's outcome goes to the log file. */
    public void run(TestResult result) {
        for (Testable test : new ArrayList<>(testcases)) {
            if (result.shouldStop())
                break;
            test.run(result);
            TestLogfile log = getLogfile();
            if (log != null && test instanceof E2ETestcase)
                log.log(outcome((E2ETestcase) test));
        }
    }

    private String outcome(E2ETestcase testcase) {
        List<ErrorElement> errors = testcase.getErrors();
        String line = getName() + '/' + testcase.getName() + ": ";
        if (errors.isEmpty())
            return line + "passed";
        boolean failure = true;
        for (ErrorElement error : errors)
            failure &= AssertionFailedError.class.getName().equals(error.getClassname());
        return line + (failure ? "failed" : "error") + " - " + errors.get(0);
    }

    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        return name;
    }
}
