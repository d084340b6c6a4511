/* Stand-in for the maker's library ch.e2e (ch.e2e.resource): properties loaded from a class path resource. */
package ch.e2e.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;

/**
 * Properties read from the class path resource named like a resource bundle:
 * {@code new Properties("a.b.tree")} reads {@code a/b/tree.properties} (UTF-8).
 */
public class Properties extends java.util.Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Loads the resource.
     *
     * @param resourceBaseName dotted name without ".properties"
     * @throws MissingResourceException when the resource does not exist or cannot be read
     */
    public Properties(String resourceBaseName) {
        load(this, resourceBaseName);
    }

    /**
     * Loads the resource {@code <resourceBaseName with '/'>.properties} into the target.
     */
    static void load(java.util.Properties target, String resourceBaseName) {
        String name = resourceBaseName.replace('.', '/') + ".properties";
        ClassLoader loader = Properties.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(name);
        if (in == null && Thread.currentThread().getContextClassLoader() != null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        }
        if (in == null) {
            throw new MissingResourceException("Properties not found on the class path: " + name,
                    resourceBaseName, "");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            target.load(reader);
        } catch (IOException e) {
            MissingResourceException missing = new MissingResourceException("Cannot read " + name, resourceBaseName, "");
            missing.initCause(e);
            throw missing;
        }
    }
}
