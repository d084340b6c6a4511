/* Stand-in for the maker's test library (ch.e2e.test): the registry of test types. */
package ch.e2e.test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the test types registered from type properties. Format of the properties, one block per
 * type name T:
 * <pre>
 * T.class=fully.qualified.ClassName   (required: an E2ETest, ResultCompare or other OptionContainer)
 * T.icon=classpath/path/of/icon.gif   (optional)
 * T.create=true|false                 (a test action offered on "create test case"; E2ETest classes only)
 * T.options=true|false                (offered by "add options" of a test suite)
 * </pre>
 */
public final class TypeFactory {
    private static final TypeFactory INSTANCE = new TypeFactory();
    private final Map<String, TestType> types = new LinkedHashMap<>();

    private TypeFactory() {
    }

    public static TypeFactory getInstance() {
        return INSTANCE;
    }

    public synchronized TestType getType(String name) {
        return types.get(name);
    }

    /** The type registered for exactly this class, or null. */
    public synchronized TestType getType(Class<?> testClass) {
        for (TestType type : types.values())
            if (type.getTestClass() == testClass)
                return type;
        return null;
    }

    /**
     * Registers (or re-registers) the types named in the properties.
     *
     * @param ignoreCreateFlag  every E2ETest type is a test action, whatever its create flag says
     * @param ignoreOptionsFlag every type is offered as option container, whatever its options flag says
     */
    public synchronized void addTypes(Properties typeProperties, boolean ignoreCreateFlag, boolean ignoreOptionsFlag) {
        for (String key : typeProperties.stringPropertyNames()) {
            if (!key.endsWith(".class"))
                continue;
            String name = key.substring(0, key.length() - ".class".length());
            String className = typeProperties.getProperty(key).trim();
            try {
                Class<?> testClass = Class.forName(className, true, TypeFactory.class.getClassLoader());
                if (!OptionContainer.class.isAssignableFrom(testClass))
                    throw new ClassCastException(className + " is no " + OptionContainer.class.getName());
                boolean testAction = E2ETest.class.isAssignableFrom(testClass)
                        && (ignoreCreateFlag || Boolean.parseBoolean(typeProperties.getProperty(name + ".create", "false").trim()));
                boolean optionContainer = ignoreOptionsFlag
                        || Boolean.parseBoolean(typeProperties.getProperty(name + ".options", "false").trim());
                String icon = typeProperties.getProperty(name + ".icon");
                types.put(name, new TestType(name, testClass, icon == null ? null : icon.trim(), testAction, optionContainer));
            } catch (ClassNotFoundException | ClassCastException e) {
                System.err.println("Test type '" + name + "' not registered: " + e);
            }
        }
    }
}
