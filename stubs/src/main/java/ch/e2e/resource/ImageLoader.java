/* Stand-in for the maker's library ch.e2e (ch.e2e.resource): icons from the class path. */
package ch.e2e.resource;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public final class ImageLoader {

    private static final Map<String, Icon> CACHE = new HashMap<>();

    /** Paths found missing (reported once). */
    private static final Set<String> MISSING = new HashSet<>();

    private ImageLoader() {
    }

    /**
     * Loads an icon.
     *
     * @param path  class path of the image, e.g. {@code ch/e2e/builder/regtest/images/run.testsuite.icon.gif}
     * @param cache keep the icon and hand out the same one for the path next time
     * @return the icon, or null when the image does not exist
     */
    public static Icon loadIcon(String path, boolean cache) {
        if (path == null) {
            return null;
        }
        String name = path.startsWith("/") ? path.substring(1) : path;
        synchronized (CACHE) {
            Icon icon = CACHE.get(name);
            if (icon != null || MISSING.contains(name)) {
                return icon;
            }
        }
        ClassLoader loader = ImageLoader.class.getClassLoader();
        URL url = loader == null ? null : loader.getResource(name);
        if (url == null && Thread.currentThread().getContextClassLoader() != null) {
            url = Thread.currentThread().getContextClassLoader().getResource(name);
        }
        if (url == null) {
            synchronized (CACHE) {
                if (MISSING.add(name)) {
                    System.err.println("ImageLoader: image not found on the class path: " + name);
                }
            }
            return null;
        }
        Icon icon = new ImageIcon(url);
        if (cache) {
            synchronized (CACHE) {
                CACHE.put(name, icon);
            }
        }
        return icon;
    }
}
