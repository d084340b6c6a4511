/* Stand-in for the maker's test library (ch.e2e.test): the compares of a test case's result. */
package ch.e2e.test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class E2ETestResult {
    private final List<ResultCompare> resultCompares = new ArrayList<>();

    public List<ResultCompare> getResultCompares() {
        return resultCompares;
    }

    /** Replaces the compares; each gets the test case as owner. */
    public void setResultCompares(List<ResultCompare> compares, E2ETestcase owner) {
        resultCompares.clear();
        resultCompares.addAll(compares);
        for (ResultCompare compare : compares)
            compare.setOwner(owner);
    }

    /** The reference data of all compares, one after the other. */
    public String getReferenceData(boolean showIgnored, Map<String, String> properties) {
        return getReferenceData(null, showIgnored, properties);
    }

    public String getTestData(boolean showIgnored, Map<String, String> properties) {
        return getTestData(null, showIgnored, properties);
    }

    /** The reference data of the compare that produced the detail (all compares if none is known). */
    public String getReferenceData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties) {
        StringBuilder data = new StringBuilder();
        for (ResultCompare compare : comparesFor(detail))
            append(data, compare.getReferenceData(detail, showIgnored, properties));
        return data.toString();
    }

    public String getTestData(ErrorDetail detail, boolean showIgnored, Map<String, String> properties) {
        StringBuilder data = new StringBuilder();
        for (ResultCompare compare : comparesFor(detail))
            append(data, compare.getTestData(detail, showIgnored, properties));
        return data.toString();
    }

    /** Drops the data the compares keep, so the next call reads it again. */
    public void clearReferenceAndTestData() {
        for (ResultCompare compare : resultCompares)
            compare.clearData();
    }

    private List<ResultCompare> comparesFor(ErrorDetail detail) {
        if (detail != null && detail.getCompareName() != null)
            for (ResultCompare compare : resultCompares)
                if (detail.getCompareName().equals(compare.getName()))
                    return List.of(compare);
        return resultCompares;
    }

    private static void append(StringBuilder data, String part) {
        if (part == null || part.isEmpty())
            return;
        if (data.length() > 0 && data.charAt(data.length() - 1) != '\n')
            data.append('\n');
        data.append(part);
    }
}
