package ch.e2e.builder.regtest.tools;

import ch.e2e.resource.Properties;
import ch.e2e.test.TestType;
import ch.e2e.test.TypeFactory;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The test types of this module (resource properties/testtypes.properties): registers them with
 * the TypeFactory and sorts them into test actions, option containers and result compares.
 */
public final class TestClassFactory {
	private static final String TYPE_PROPERTIES = "ch.e2e.builder.regtest.properties.testtypes";
	private static final TestClassFactory INSTANCE = new TestClassFactory();
	private final Map<String, TestType> testActions = new TreeMap<>();
	private final Map<String, TestType> optionContainer = new TreeMap<>();
	private final Map<String, TestType> resultCompares = new TreeMap<>();

	private TestClassFactory() {
	}

	public static TestClassFactory getInstance() {
		return INSTANCE;
	}

	/** Loads and registers the module's test types (again, if called twice). */
	public synchronized void init() {
		Properties typeProperties = new Properties(TYPE_PROPERTIES);
		TypeFactory.getInstance().addTypes(typeProperties,
				Boolean.getBoolean("ch.e2e.builder.regtest.ignoreCreateFlag"),
				Boolean.getBoolean("ch.e2e.builder.regtest.ignoreOptionsFlag"));
		testActions.clear();
		optionContainer.clear();
		resultCompares.clear();
		for (String key : typeProperties.stringPropertyNames()) {
			if (!key.endsWith(".class"))
				continue;
			TestType type = TypeFactory.getInstance().getType(key.substring(0, key.length() - ".class".length()));
			if (type == null)
				continue;
			if (type.isTestAction())
				testActions.put(type.getName(), type);
			if (type.isOptionContainer())
				optionContainer.put(type.getName(), type);
			if (type.isResultCompare())
				resultCompares.put(type.getName(), type);
		}
	}

	/** Test actions offered when a test case is created, by name. */
	public synchronized Map<String, TestType> getTestActions() {
		return Collections.unmodifiableMap(new TreeMap<>(testActions));
	}

	/** Types offered by "add options" of a test suite, by name. */
	public synchronized Map<String, TestType> getOptionContainer() {
		return Collections.unmodifiableMap(new TreeMap<>(optionContainer));
	}

	/** Result compares a test case can use, by name. */
	public synchronized Map<String, TestType> getResultCompares() {
		return Collections.unmodifiableMap(new TreeMap<>(resultCompares));
	}
}
