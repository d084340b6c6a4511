/*
 * Stand-in for the trace viewer's result compare "TestcaseCompare": compares every file of the
 * reference folder with the same file of the test folder, XML with XMLUnit.
 */
package ch.e2e.builder.traceviewer.execute.test;

import ch.e2e.test.E2ETest;
import ch.e2e.test.ErrorDetail;
import ch.e2e.test.ErrorElement;
import ch.e2e.test.ResultCompare;
import ch.e2e.test.Utilities;
import ch.e2e.test.XMLDiffErrorDetail;
import ch.e2e.test.options.FileOption;
import ch.e2e.test.options.Option;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.AssertionFailedError;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xmlunit.XMLUnitException;
import org.xmlunit.builder.DiffBuilder;
import org.xmlunit.builder.Input;
import org.xmlunit.diff.Comparison;
import org.xmlunit.diff.Difference;

/**
 * Options: the reference folder {@code xml.compare.reference.file}, the test folder
 * {@code xml.compare.test.file} (either may also be a single file) and, as advanced option,
 * {@code xml.compare.ignored.xpaths}: XPaths (as XMLUnit writes them, e.g.
 * {@code /Envelope[1]/Body[1]/time[1]}; a step without [n] matches every index), separated by
 * line breaks, blanks or ';'. A difference at or below an ignored XPath is no failure.
 */
public class TestcaseCompare extends ResultCompare {
    public static final String REFERENCE = "xml.compare.reference.file";
    public static final String TEST = "xml.compare.test.file";
    public static final String IGNORED_XPATHS = "xml.compare.ignored.xpaths";
    private final Map<String, String> dataCache = new HashMap<>();

    public TestcaseCompare() {
        addOption(new FileOption(REFERENCE, true));
        addOption(new FileOption(TEST, true));
        addIgnoredDifferencesOption(new Option(IGNORED_XPATHS, String.class, false));
    }

    @Override
    public List<ErrorElement> compare() throws Exception {
        File reference = getFile(REFERENCE);
        File test = getFile(TEST);
        if (!reference.exists())
            throw new FileNotFoundException("Reference data not found: " + reference);
        List<String> ignored = getIgnoredXPaths();
        List<ErrorElement> errors = new ArrayList<>();
        for (String file : listFiles(reference)) {
            File referenceFile = resolve(reference, file);
            File testFile = resolve(test, file.isEmpty() ? reference.getName() : file);
            List<ErrorDetail> details = new ArrayList<>();
            if (!testFile.isFile())
                details.add(new ErrorDetail("Missing in the test data: " + testFile.getName(), getName()));
            else
                details.addAll(diff(referenceFile, testFile, file, ignored));
            if (!details.isEmpty()) {
                String message = (file.isEmpty() ? reference.getName() : file) + " differs from the reference data ("
                        + details.size() + (details.size() == 1 ? " difference)" : " differences)");
                errors.add(new ErrorElement(getTest(), new AssertionFailedError(message), details));
            }
        }
        return errors;
    }

    private E2ETest getTest() {
        return getTestcase() == null ? null : getTestcase().getTest();
    }

    private List<ErrorDetail> diff(File referenceFile, File testFile, String file, List<String> ignored) throws IOException {
        List<ErrorDetail> details = new ArrayList<>();
        try {
            Iterable<Difference> differences = DiffBuilder.compare(Input.fromFile(referenceFile)).withTest(Input.fromFile(testFile))
                    .ignoreWhitespace().checkForSimilar().build().getDifferences();
            for (Difference difference : differences) {
                Comparison comparison = difference.getComparison();
                String controlXPath = comparison.getControlDetails().getXPath();
                String testXPath = comparison.getTestDetails().getXPath();
                if (isIgnored(controlXPath, ignored) || isIgnored(testXPath, ignored)
                        || (controlXPath == null && testXPath == null && isIgnored(comparison.getControlDetails().getParentXPath(), ignored)))
                    continue;
                details.add(new XMLDiffErrorDetail(describe(comparison), getName(),
                        controlXPath != null ? controlXPath : comparison.getControlDetails().getParentXPath(),
                        testXPath != null ? testXPath : comparison.getTestDetails().getParentXPath(), file));
            }
        } catch (XMLUnitException e) {
            if (!Arrays.equals(Files.readAllBytes(referenceFile.toPath()), Files.readAllBytes(testFile.toPath())))
                details.add(new ErrorDetail(testFile.getName() + " differs from the reference data", getName()));
        }
        return details;
    }

    private static String describe(Comparison comparison) {
        return "Expected " + comparison.getType().getDescription() + " '" + comparison.getControlDetails().getValue()
                + "' but was '" + comparison.getTestDetails().getValue() + "'";
    }

    @Override
    public String getReferenceData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties) {
        return getData(true, detail, showIgnored, properties);
    }

    @Override
    public String getTestData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties) {
        return getData(false, detail, showIgnored, properties);
    }

    private synchronized String getData(boolean reference, ErrorDetail detail, boolean showIgnored, Map<String, String> properties) {
        try {
            File referenceRoot = resolveFile(REFERENCE, properties);
            File root = reference ? referenceRoot : resolveFile(TEST, properties);
            XMLDiffErrorDetail diff = detail != null && detail.hasDiffInfo() && detail instanceof XMLDiffErrorDetail
                    ? (XMLDiffErrorDetail) detail : null;
            String key = root + "|" + showIgnored + (diff == null ? "" : "|" + diff.getFile() + "|" + diff.getXPath() + "|" + diff.getTestXPath());
            String data = dataCache.get(key);
            if (data == null) {
                data = diff == null ? readAll(referenceRoot, root, showIgnored) : readPart(root, diff, reference, showIgnored);
                dataCache.put(key, data);
            }
            return data;
        } catch (Exception e) {
            return "";
        }
    }

    /** The files (of the reference folder, else the given one) one after the other; with several files each under a header. */
    private String readAll(File referenceRoot, File root, boolean showIgnored) throws Exception {
        List<String> files = listFiles(referenceRoot.exists() ? referenceRoot : root);
        StringBuilder data = new StringBuilder();
        for (String file : files) {
            File dataFile = resolve(root, file.isEmpty() ? referenceRoot.getName() : file);
            if (files.size() > 1)
                data.append("<!-- ").append(file).append(" -->\n");
            if (dataFile.isFile())
                data.append(read(dataFile, showIgnored));
            if (files.size() > 1 && data.length() > 0 && data.charAt(data.length() - 1) != '\n')
                data.append('\n');
        }
        return data.toString();
    }

    private String read(File file, boolean showIgnored) throws Exception {
        List<String> ignored = getIgnoredXPaths();
        if (showIgnored || ignored.isEmpty())
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        try {
            Document document = parse(file);
            removeIgnored(document, ignored);
            return serialize(document);
        } catch (Exception notXml) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
    }

    /** Just the node the difference points at (in the reference or the test data). */
    private String readPart(File root, XMLDiffErrorDetail diff, boolean reference, boolean showIgnored) throws Exception {
        String xpath = reference ? diff.getXPath() : diff.getTestXPath();
        File file = diff.getFile() == null || diff.getFile().isEmpty() ? (root.isDirectory() ? null : root) : resolve(root, diff.getFile());
        if (xpath == null || file == null || !file.isFile())
            return "";
        Document document = parse(file);
        if (!showIgnored)
            removeIgnored(document, getIgnoredXPaths());
        List<Node> nodes = select(document, xpath);
        return nodes.isEmpty() ? "" : serialize(nodes.get(0));
    }

    /** Copies the files of the test folder over those of the reference folder. */
    @Override
    public void acceptChanges() throws IOException {
        File reference = getFile(REFERENCE);
        File test = getFile(TEST);
        if (!test.exists())
            throw new FileNotFoundException("No test data to accept: " + test);
        if (test.isFile()) {
            File target = reference.isDirectory() ? new File(reference, test.getName()) : reference;
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(test.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            for (String file : listFiles(test)) {
                File target = new File(reference, file);
                target.getParentFile().mkdirs();
                Files.copy(new File(test, file).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        clearData();
    }

    @Override
    protected synchronized void clearData() {
        dataCache.clear();
    }

    private File resolveFile(String key, Map<String, String> properties) throws IOException {
        Option option = getOptions().get(key);
        Object value = option.getEffectiveValue();
        String path = Utilities.replaceProperties(value == null ? "" : option.toText(value), properties == null ? Collections.emptyMap() : properties);
        if (path.isEmpty() || path.contains("${"))
            throw new IOException("Option '" + key + "' is not resolved: " + path);
        return new File(path);
    }

    /** The ignored XPaths of the (own or inherited) advanced option. */
    private List<String> getIgnoredXPaths() {
        Object value = getAdvancedOptions().get(IGNORED_XPATHS).getEffectiveValue();
        List<String> xpaths = new ArrayList<>();
        if (value != null)
            for (String xpath : value.toString().trim().split("[\\s;]+"))
                if (!xpath.isEmpty())
                    xpaths.add(xpath);
        return xpaths;
    }

    /** Whether the XPath is an ignored XPath or lies below one (step by step; an ignored step without [n] matches any index). */
    static boolean isIgnored(String xpath, List<String> ignoredXPaths) {
        if (xpath == null)
            return false;
        List<String> steps = steps(xpath);
        for (String ignored : ignoredXPaths) {
            List<String> ignoredSteps = steps(ignored);
            boolean match = !ignoredSteps.isEmpty() && ignoredSteps.size() <= steps.size();
            for (int i = 0; match && i < ignoredSteps.size(); i++)
                match = stepMatches(ignoredSteps.get(i), steps.get(i));
            if (match)
                return true;
        }
        return false;
    }

    private static boolean stepMatches(String pattern, String step) {
        if (pattern.contains("["))
            return localName(pattern).equals(localName(step)) && index(pattern) == index(step);
        return localName(pattern).equals(localName(step));
    }

    private static List<String> steps(String xpath) {
        return Arrays.stream(xpath.split("/")).filter(step -> !step.isEmpty()).collect(Collectors.toList());
    }

    /** The step's name without index and namespace prefix ("@" kept for attributes). */
    private static String localName(String step) {
        String name = step.contains("[") ? step.substring(0, step.indexOf('[')) : step;
        boolean attribute = name.startsWith("@");
        if (attribute)
            name = name.substring(1);
        if (name.contains(":"))
            name = name.substring(name.indexOf(':') + 1);
        return attribute ? '@' + name : name;
    }

    /** The [n] of the step, 0 if there is none. */
    private static int index(String step) {
        int open = step.indexOf('[');
        return open < 0 ? 0 : Integer.parseInt(step.substring(open + 1, step.indexOf(']', open)).trim());
    }

    /** The nodes an XMLUnit-style XPath points at. */
    static List<Node> select(Document document, String xpath) {
        List<Node> current = new ArrayList<>(List.of(document));
        for (String step : steps(xpath)) {
            String name = localName(step);
            int index = index(step);
            List<Node> next = new ArrayList<>();
            for (Node node : current) {
                if (name.startsWith("@")) {
                    if (node instanceof Element) {
                        NamedNodeMap attributes = node.getAttributes();
                        for (int i = 0; i < attributes.getLength(); i++)
                            if (name.substring(1).equals(nameOf(attributes.item(i))))
                                next.add(attributes.item(i));
                    }
                    continue;
                }
                int count = 0;
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                    if (matches(child, name) && (++count == index || index == 0))
                        next.add(child);
            }
            current = next;
        }
        return current;
    }

    private static boolean matches(Node node, String name) {
        switch (name) {
            case "text()":
                return node instanceof Text && !((CharacterData) node).getData().trim().isEmpty();
            case "comment()":
                return node instanceof Comment;
            case "processing-instruction()":
                return node instanceof ProcessingInstruction;
            default:
                return node instanceof Element && name.equals(nameOf(node));
        }
    }

    private static String nameOf(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static void removeIgnored(Document document, List<String> ignored) {
        for (String xpath : ignored)
            for (Node node : select(document, xpath)) {
                if (node instanceof Attr)
                    ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
                else if (node.getParentNode() != null)
                    node.getParentNode().removeChild(node);
            }
    }

    /** Relative paths of the files below root, sorted; "" if root is a file. */
    private static List<String> listFiles(File root) throws IOException {
        if (root.isFile())
            return List.of("");
        if (!root.isDirectory())
            return List.of();
        Path base = root.toPath();
        try (Stream<Path> paths = Files.walk(base)) {
            return paths.filter(Files::isRegularFile).map(path -> base.relativize(path).toString().replace('\\', '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** The file of that relative path below root (root itself if root is a file). */
    private static File resolve(File root, String file) {
        return root.isFile() || file.isEmpty() ? root : new File(root, file);
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(file);
    }

    private static String serialize(Node node) throws Exception {
        if (node instanceof Attr)
            return ((Attr) node).getName() + "=\"" + ((Attr) node).getValue() + '"';
        if (node instanceof CharacterData)
            return ((CharacterData) node).getData();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(text));
        return text.toString();
    }
}
