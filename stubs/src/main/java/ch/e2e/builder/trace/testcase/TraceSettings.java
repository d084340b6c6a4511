/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): the trace settings of a
 * recorded test case, kept in its properties. Small working replacement, not the original. */
package ch.e2e.builder.trace.testcase;

import java.util.Properties;

/**
 * Whether and how detailed a test case is traced when it runs. The values are stored in the
 * properties of the test case ("trace.enabled", "trace.level"), which an import saves with the test case.
 */
public class TraceSettings {

    public enum TraceLevel { None, Error, Info, Debug }

    public static final String ENABLED = "trace.enabled";
    public static final String LEVEL = "trace.level";

    private final Properties properties;

    /**
     * @param properties the properties of the test case
     */
    public TraceSettings(Properties properties) {
        this.properties = properties;
    }

    public void setEnabled(boolean enabled) {
        properties.setProperty(ENABLED, String.valueOf(enabled));
    }

    public void setTraceLevel(TraceLevel traceLevel) {
        properties.setProperty(LEVEL, traceLevel.name());
    }
}
