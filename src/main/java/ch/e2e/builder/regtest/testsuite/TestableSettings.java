package ch.e2e.builder.regtest.testsuite;

/**
 * Where new tests go: the test suite and the index within it, and whether existing reference
 * data is overridden when test cases are imported (default: true).
 */
public class TestableSettings {
    private final TreeTestSuite parent;
    private final int index;
    private boolean overrideReferenceData = true;

    public TestableSettings(TreeTestSuite parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    public TreeTestSuite getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public boolean isOverrideReferenceData() {
        return overrideReferenceData;
    }

    public void setOverrideReferenceData(boolean overrideReferenceData) {
        this.overrideReferenceData = overrideReferenceData;
    }
}
