/* Stand-in for the maker's library ch.e2e (ch.e2e.util): string helpers. */
package ch.e2e.util;

import java.util.Map;

/**
 * String helpers.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * Escapes a value for a string literal in single quotes of an XPath expression given to
     * {@code DomUtilities.selectNode}: each ' is doubled (XPath 2 form, which selectNode understands).
     *
     * @param value the value
     * @return the escaped value
     */
    public static String escapeXpath(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Replaces each {@code ${key}} in the text by the value.
     *
     * @param text  the text, may be null
     * @param key   the property name
     * @param value the value; null leaves the placeholder
     * @return the text with the property replaced
     */
    public static String replaceProperty(String text, String key, String value) {
        if (text == null || key == null || value == null) {
            return text;
        }
        return text.replace("${" + key + "}", value);
    }

    /**
     * Replaces each {@code ${key}} in the text by the property's value; unknown properties stay.
     *
     * @param text       the text, may be null
     * @param properties the properties
     * @return the text with the properties replaced
     */
    public static String replaceProperties(String text, Map<String, String> properties) {
        String result = text;
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                result = replaceProperty(result, property.getKey(), property.getValue());
            }
        }
        return result;
    }
}
