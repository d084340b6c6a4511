/* Stand-in for the maker's library ch.e2e (ch.e2e.resource): properties merged from several class path resources. */
package ch.e2e.resource;

import java.util.Map;

/**
 * Properties of a class path resource (see {@link Properties}) merged with further resources: the value of
 * the maps key lists their dotted base names (separated by commas or whitespace); their entries are added
 * where the base resource does not set the key itself (an earlier listed resource wins over a later one).
 */
public class MultiMapProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * @param resourceBaseName dotted name of the base resource without ".properties"
     * @param mapsKey          key whose value lists the resources merged in
     */
    public MultiMapProperties(String resourceBaseName, String mapsKey) {
        super(resourceBaseName);
        String maps = getProperty(mapsKey);
        if (maps != null) {
            for (String map : maps.trim().split("[,\\s]+")) {
                if (!map.isEmpty()) {
                    java.util.Properties merged = new java.util.Properties();
                    load(merged, map);
                    for (Map.Entry<Object, Object> entry : merged.entrySet()) {
                        putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }
}
