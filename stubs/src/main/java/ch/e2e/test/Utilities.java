/* Stand-in for the maker's test library (ch.e2e.test): option inheritance and ${...} properties of test cases. */
package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utilities {
    private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

    private Utilities() {
    }

    public static E2ETest createTest(TestType type) throws Exception {
        return (E2ETest) type.newInstance();
    }

    /** Every option of inherited gives the target's option of the same key its value as default (none where it is not set). */
    public static void mergeOptions(OptionContainer inherited, OptionContainer target) {
        if (inherited == null || target == null)
            return;
        for (Option option : options(target)) {
            Option source = inherited.findOption(option.getKey());
            if (source != null) // also unset: a default inherited before (options since removed) must not stay
                option.setDefaultValue(source.getValue());
        }
    }

    /** The properties a test case sees: those of its suites, nearest first, then the system properties; values resolved. */
    public static Map<String, String> collectProperties(E2ETestcase testcase) {
        Map<String, String> properties = new LinkedHashMap<>();
        for (E2ETestSuite suite = testcase.getParent(); suite != null; suite = suite.getParent())
            for (Map.Entry<String, String> property : suite.getProperties().entrySet())
                properties.putIfAbsent(property.getKey(), property.getValue());
        for (String name : System.getProperties().stringPropertyNames())
            properties.putIfAbsent(name, System.getProperty(name));
        return resolve(properties);
    }

    /** Resolves ${...} in the option values and default values of the test case's test and compares. */
    public static void replaceProperties(E2ETestcase testcase) {
        if (testcase.getTest() == null)
            return;
        Map<String, String> properties = collectProperties(testcase);
        for (OptionContainer container : containers(testcase))
            for (Option option : options(container)) {
                option.setValueWithoutNotification(replace(option, option.getValue(), properties));
                option.setDefaultValue(replace(option, option.getDefaultValue(), properties));
            }
    }

    private static Object replace(Option option, Object value, Map<String, String> properties) {
        if (!(value instanceof String || value instanceof File))
            return value;
        String text = option.toText(value);
        return text.contains("${") ? option.toValue(replaceProperties(text, properties)) : value;
    }

    /** Replaces each ${name} whose name is in properties (also nested ones); unknown names stay. */
    public static String replaceProperties(String text, Map<String, String> properties) {
        if (text == null)
            return null;
        String result = text;
        for (int depth = 0; depth < 10 && result.contains("${"); depth++) {
            Matcher matcher = PROPERTY.matcher(result);
            StringBuilder replaced = new StringBuilder();
            boolean changed = false;
            while (matcher.find()) {
                String value = properties.get(matcher.group(1));
                if (value == null)
                    value = System.getProperty(matcher.group(1));
                changed |= value != null;
                matcher.appendReplacement(replaced, Matcher.quoteReplacement(value == null ? matcher.group() : value));
            }
            matcher.appendTail(replaced);
            result = replaced.toString();
            if (!changed)
                break;
        }
        return result;
    }

    public static void insertProperties(E2ETestcase testcase) {
        insertProperties(testcase, collectProperties(testcase));
    }

    /** Writes absolute paths in the test case's option values relative to the folder properties ({@link #insertProperties(Map, Map)}). */
    public static void insertProperties(E2ETestcase testcase, Map<String, String> properties) {
        if (testcase.getTest() == null)
            return;
        for (OptionContainer container : containers(testcase)) {
            insertProperties(container.getOptions(), properties);
            insertProperties(container.getAdvancedOptions(), properties);
        }
    }

    /**
     * The reverse of replacing: an option value that is an absolute path in the folder of a
     * property named *folder (the most specific one) becomes ${property}/rest.
     */
    public static void insertProperties(Map<String, Option> options, Map<String, String> properties) {
        List<Map.Entry<String, String>> folders = new ArrayList<>();
        for (Map.Entry<String, String> property : resolve(properties).entrySet())
            if (property.getKey().endsWith("folder") && !property.getValue().contains("${")
                    && !property.getValue().isEmpty() && new File(property.getValue()).isAbsolute())
                folders.add(Map.entry(property.getKey(), path(new File(property.getValue()))));
        folders.sort(Comparator.comparingInt((Map.Entry<String, String> e) -> e.getValue().length()).reversed());
        for (Option option : options.values()) {
            Object value = option.getValue();
            if (!(value instanceof String || value instanceof File))
                continue;
            String text = option.toText(value);
            if (text.contains("${") || !new File(text).isAbsolute())
                continue;
            String path = path(new File(text));
            for (Map.Entry<String, String> folder : folders) {
                if (path.equals(folder.getValue()) || path.startsWith(folder.getValue() + '/')) {
                    option.setValueWithoutNotification(option.toValue("${" + folder.getKey() + '}' + path.substring(folder.getValue().length())));
                    break;
                }
            }
        }
    }

    /** Deletes the empty folders above the file, up to the data roots of the regression test. */
    public static void deleteEmptyParents(File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        while (folder != null && !isDataRoot(folder)) {
            String[] content = folder.list();
            if (content == null || content.length > 0 || !folder.delete())
                break;
            folder = folder.getParentFile();
        }
    }

    private static boolean isDataRoot(File folder) {
        File parent = folder.getParentFile();
        return folder.getName().equals("regressiontest")
                || parent == null || parent.getName().equals("regressiontest")
                || (folder.getName().equals("libraries") && parent.getName().equals("testsuite"));
    }

    /** Resolves the values against each other and the system properties. */
    private static Map<String, String> resolve(Map<String, String> properties) {
        Map<String, String> resolved = new LinkedHashMap<>();
        for (Map.Entry<String, String> property : properties.entrySet())
            if (property.getValue() != null)
                resolved.put(property.getKey(), replaceProperties(property.getValue(), properties));
        return resolved;
    }

    private static String path(File file) {
        return file.toPath().normalize().toString().replace('\\', '/');
    }

    private static List<OptionContainer> containers(E2ETestcase testcase) {
        List<OptionContainer> containers = new ArrayList<>();
        containers.add(testcase.getTest());
        if (testcase.getResult() != null)
            containers.addAll(testcase.getResult().getResultCompares());
        return containers;
    }

    private static List<Option> options(OptionContainer container) {
        List<Option> options = new ArrayList<>(container.getOptions().values());
        options.addAll(container.getAdvancedOptions().values());
        return options;
    }
}
