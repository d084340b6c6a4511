/* Stand-in for the maker's test library (ch.e2e.test): system properties set for tests, and their reset. */
package ch.e2e.test;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * System properties set through {@link #setSystemProperty} remember the value they replaced;
 * {@link #resetSystemProperties()} restores those values (before another project is loaded).
 */
public final class PropertiesHelper {
    private static final Map<String, String> replaced = new LinkedHashMap<>();

    private PropertiesHelper() {
    }

    public static synchronized void setSystemProperty(String key, String value) {
        if (!replaced.containsKey(key))
            replaced.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    public static synchronized void resetSystemProperties() {
        for (Map.Entry<String, String> entry : replaced.entrySet()) {
            if (entry.getValue() == null)
                System.clearProperty(entry.getKey());
            else
                System.setProperty(entry.getKey(), entry.getValue());
        }
        replaced.clear();
    }
}
