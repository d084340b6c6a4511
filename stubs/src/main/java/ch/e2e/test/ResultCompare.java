/* Stand-in for the maker's test library (ch.e2e.test): compares the result of a test action with reference data. */
package ch.e2e.test;

import ch.e2e.test.options.Option;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A compare of a test case's result. Its name is the option "key.option.result.compare.name";
 * subclasses register the advanced option(s) listing ignored differences with
 * {@link #addIgnoredDifferencesOption(Option)}.
 */
public abstract class ResultCompare extends OptionContainer {
    public static final String NAME_KEY = "key.option.result.compare.name";
    private final Map<String, Option> ignoredDifferences = new LinkedHashMap<>();

    protected ResultCompare() {
        super(NAME_KEY);
    }

    public void setName(String name) {
        getNameOption().setValueWithoutNotification(name);
    }

    /** Adds an advanced option whose value lists ignored differences. */
    protected void addIgnoredDifferencesOption(Option option) {
        addAdvancedOption(option);
        ignoredDifferences.put(option.getKey(), option);
    }

    /** The advanced options listing ignored differences (edited from the diff pane). */
    public Map<String, Option> getIgnoredDifferences() {
        return ignoredDifferences;
    }

    /** Whether any ignored difference is set (own or inherited value). */
    public boolean hasIgnoredDifferences() {
        for (Option option : ignoredDifferences.values()) {
            Object value = option.getEffectiveValue();
            if (value != null && !value.toString().trim().isEmpty())
                return true;
        }
        return false;
    }

    /** The differences that are not ignored, each an ErrorElement with its details (empty: no difference). */
    public abstract List<ErrorElement> compare() throws Exception;

    /**
     * The reference data as text; with a detail that has diff info only the part it points at;
     * without showIgnored the ignored parts are left out. ${...} in the compare's options are
     * resolved with the given properties.
     */
    public abstract String getReferenceData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties);

    /** The test data, like {@link #getReferenceData}. */
    public abstract String getTestData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties);

    /** Makes the test data the new reference data. */
    public abstract void acceptChanges() throws IOException;

    /** Drops data kept from earlier calls of getReferenceData/getTestData. */
    protected abstract void clearData();
}
