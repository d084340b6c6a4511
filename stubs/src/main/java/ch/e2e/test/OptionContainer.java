/* Stand-in for the maker's test library (ch.e2e.test): a set of options (test action, compare, or options of a suite). */
package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Options and advanced options, keyed by option key, in definition order. Persisted as
 * {@code <options type="TypeName"><option name="key" value="text"/>...</options>} (advanced options
 * in the same element; keys are unique across both maps).
 */
public abstract class OptionContainer {
    private final Map<String, Option> options = new LinkedHashMap<>();
    private final Map<String, Option> advancedOptions = new LinkedHashMap<>();
    private final String nameKey;
    private Testable owner;

    /**
     * @param nameKey key of the (required) option holding the name of the test or compare
     */
    protected OptionContainer(String nameKey) {
        this.nameKey = nameKey;
        addOption(new Option(nameKey, String.class, true));
    }

    protected void addOption(Option option) {
        options.put(option.getKey(), option);
    }

    protected void addAdvancedOption(Option option) {
        advancedOptions.put(option.getKey(), option);
    }

    /** The type registered for this class in the TypeFactory (null if none is). */
    public TestType getType() {
        return TypeFactory.getInstance().getType(getClass());
    }

    public Map<String, Option> getOptions() {
        return Collections.unmodifiableMap(options);
    }

    public Map<String, Option> getAdvancedOptions() {
        return Collections.unmodifiableMap(advancedOptions);
    }

    /** Takes over the values of the given options, by key. */
    public void setOptions(Map<String, Option> values) {
        copyValues(values, options);
    }

    /** Takes over the values of the given advanced options, by key. */
    public void setAdvancedOptions(Map<String, Option> values) {
        copyValues(values, advancedOptions);
    }

    private static void copyValues(Map<String, Option> from, Map<String, Option> to) {
        for (Option source : from.values()) {
            Option target = to.get(source.getKey());
            if (target != null)
                target.setValueWithoutNotification(source.getValue());
        }
    }

    /** The option holding the name of the test or compare. */
    public Option getNameOption() {
        return findOption(nameKey);
    }

    public String getName() {
        Object name = getNameOption().getEffectiveValue();
        return name == null ? null : name.toString();
    }

    public Testable getOwner() {
        return owner;
    }

    public void setOwner(Testable owner) {
        this.owner = owner;
    }

    /** The option with this key, among the options or the advanced options; null if there is none. */
    protected Option findOption(String key) {
        Option option = options.get(key);
        return option != null ? option : advancedOptions.get(key);
    }

    /** Sets the value of the option {@code key}; a String given for another value class is converted. */
    public void setOption(String key, Object value) {
        Option option = findOption(key);
        if (option == null)
            throw new IllegalArgumentException("No option '" + key + "' in " + getClass().getName());
        option.setValue(value instanceof String && option.getValueClass() != String.class ? option.toValue((String) value) : value);
    }

    public Element optionsToXml(boolean onlySet, Document document) {
        Element optionsElement = document.createElement("options");
        TestType type = getType();
        optionsElement.setAttribute("type", type == null ? getClass().getName() : type.getName());
        appendOptions(options, onlySet, optionsElement);
        appendOptions(advancedOptions, onlySet, optionsElement);
        return optionsElement;
    }

    private static void appendOptions(Map<String, Option> options, boolean onlySet, Element optionsElement) {
        for (Option option : options.values()) {
            if (onlySet && option.getValue() == null)
                continue;
            Element optionElement = optionsElement.getOwnerDocument().createElement("option");
            optionElement.setAttribute("name", option.getKey());
            optionElement.setAttribute("value", option.toText(option.getValue()));
            optionsElement.appendChild(optionElement);
        }
    }

    /** Reads the values written by {@link #optionsToXml}; options not named there keep their values. */
    public void optionsFromXml(Element optionsElement) {
        for (Node node = optionsElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "option".equals(node.getNodeName())) {
                Element optionElement = (Element) node;
                Option option = findOption(optionElement.getAttribute("name"));
                if (option != null)
                    option.setValueWithoutNotification(option.toValue(optionElement.getAttribute("value")));
            }
        }
    }

    /**
     * The effective value of option {@code key} as a file, its ${...} properties resolved from the
     * suites above the owning test case and the system properties.
     *
     * @throws IOException if the option is empty or a property cannot be resolved
     */
    protected File getFile(String key) throws IOException {
        Option option = findOption(key);
        Object value = option == null ? null : option.getEffectiveValue();
        if (value == null || value.toString().isEmpty())
            throw new IOException("Option '" + key + "' is not set.");
        String path = option.toText(value);
        if (path.contains("${") && getTestcase() != null)
            path = Utilities.replaceProperties(path, Utilities.collectProperties(getTestcase()));
        if (path.contains("${"))
            throw new IOException("Option '" + key + "' has unresolved properties: " + path);
        return new File(path);
    }

    /** The test case this container belongs to (directly or through its test), or null. */
    protected E2ETestcase getTestcase() {
        return owner instanceof E2ETestcase ? (E2ETestcase) owner : null;
    }

    @Override
    public String toString() {
        String name = getName();
        if (name != null)
            return name;
        TestType type = getType();
        return type == null ? getClass().getSimpleName() : type.getName();
    }
}
