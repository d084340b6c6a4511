/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, makes folder ids
 * that do not clash with the existing ones. */
package ch.e2e.builder.base.io;

import java.util.Map;

public class UniqueIdService {

    private UniqueIdService() {
    }

    /**
     * Returns the id for <code>name</code>: its existing id when <code>existing</code> (name -> id) holds the
     * name, else <code>prefix</code>, or <code>prefix</code> with a number appended, that no existing id
     * equals (ignoring case, as folder names on some file systems do).
     */
    public static String createUniqueId(String name, String prefix, Map<String, String> existing) {
        String id = existing.get(name);
        if (id == null) {
            id = prefix;
            for (int i = 2; containsIgnoreCase(existing, id); i++) {
                id = prefix + "_" + i;
            }
        }
        return id;
    }

    private static boolean containsIgnoreCase(Map<String, String> existing, String id) {
        for (String existingId : existing.values()) {
            if (existingId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }
}
