/* Stand-in for the maker's test library (ch.e2e.test.options): one option of a test, compare or option container. */
package ch.e2e.test.options;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An option: its own value, a default value (the type's default or the value inherited from the
 * suites above) and the effective value (own value if set, else the default). The key is also the
 * translation key of its label.
 */
public class Option {
    private final String key;
    private final Class<?> valueClass;
    private final boolean required;
    private final List<String> dependencies = new ArrayList<>();
    private Object value;
    private Object defaultValue;
    private boolean visible = true;

    /**
     * @param valueClass String or File
     */
    public Option(String key, Class<?> valueClass, boolean required) {
        this.key = key;
        this.valueClass = valueClass;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValueWithoutNotification(Object value) {
        this.value = value;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The own value if set, else the default value. */
    public Object getEffectiveValue() {
        return value != null ? value : defaultValue;
    }

    /** Keys of the options that must be set for this one to be enabled. */
    public List<String> getDependencies() {
        return dependencies;
    }

    public void addDependency(String optionKey) {
        dependencies.add(optionKey);
    }

    public void clearDependencies() {
        dependencies.clear();
    }

    /** Converts a text (as written in XML or typed in a field) into a value of this option's class; blank -> null. */
    public Object toValue(String text) {
        if (text == null || text.isEmpty())
            return null;
        if (valueClass == File.class)
            return new File(text);
        return text;
    }

    /** The text form of a value of this option (inverse of {@link #toValue(String)}). */
    public String toText(Object value) {
        if (value == null)
            return "";
        if (value instanceof File)
            return ((File) value).getPath().replace('\\', '/');
        return value.toString();
    }
}
