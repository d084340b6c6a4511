/* Stand-in for the maker's test library (ch.e2e.test): the <property> values of a test suite. */
package ch.e2e.test;

import java.util.LinkedHashMap;

/**
 * The properties of a test suite (name -> value, in file order). It is a node of the suite tree,
 * so equality is identity: two suites with the same values are still two nodes.
 */
public class TestProperties extends LinkedHashMap<String, String> {

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "Properties";
    }
}
