/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, the translations of a
 * module, found by the module's name. */
package ch.e2e.builder.base.resource;

import ch.e2e.builder.base.module.E2EBuilderModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class E2EBuilderTranslator {

    private static final Map<String, E2EBuilderTranslator> TRANSLATORS = new LinkedHashMap<>();

    /** The module translating, or null for a translator over all registered modules. */
    private final E2EBuilderModule module;

    private E2EBuilderTranslator(E2EBuilderModule module) {
        this.module = module;
    }

    /** Called by each module when it is created. */
    public static synchronized void register(E2EBuilderModule module) {
        TRANSLATORS.put(module.getName(), new E2EBuilderTranslator(module));
    }

    /** Returns the translator of the module (for an unknown name the one over all modules). */
    public static synchronized E2EBuilderTranslator getTranslator(String moduleName) {
        E2EBuilderTranslator translator = TRANSLATORS.get(moduleName);
        return translator != null ? translator : getTranslator();
    }

    /** Returns a translator over all registered modules: the first module that translates a key wins. */
    public static E2EBuilderTranslator getTranslator() {
        return new E2EBuilderTranslator(null);
    }

    /** Returns the translation of key, or key itself when there is none. */
    public String getTranslation(String key) {
        if (module != null) {
            return module.getTranslation(key);
        }
        List<E2EBuilderTranslator> translators;
        synchronized (E2EBuilderTranslator.class) {
            translators = new ArrayList<>(TRANSLATORS.values());
        }
        for (E2EBuilderTranslator translator : translators) {
            String translation = translator.module.getTranslation(key, null);
            if (translation != null) {
                return translation;
            }
        }
        return key;
    }
}
