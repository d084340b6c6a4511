/* Stand-in for the maker's test library (ch.e2e.test): one XML difference, with the XPaths of both sides. */
package ch.e2e.test;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML difference: the XPath in the reference data ({@link #getXPath()}), the XPath in the test
 * data ({@link #getTestXPath()}) and the compared file (relative to the compared folders).
 * Persisted as {@code <Detail text= compare= xpath= testXPath= file=/>}.
 */
public class XMLDiffErrorDetail extends ErrorDetail {
    public static final int TYPE_XML_DIFF_ERROR_DETAIL = -21;
    private final String xpath;
    private final String testXPath;
    private final String file;

    public XMLDiffErrorDetail(String text, String compareName, String xpath, String testXPath, String file) {
        super(text, compareName);
        this.xpath = xpath;
        this.testXPath = testXPath;
        this.file = file;
    }

    XMLDiffErrorDetail(Element detailElement) {
        this(detailElement.getAttribute("text"), attribute(detailElement, "compare"), attribute(detailElement, "xpath"),
                attribute(detailElement, "testXPath"), attribute(detailElement, "file"));
    }

    @Override
    Element toXml(Document document) {
        Element detailElement = super.toXml(document);
        if (xpath != null)
            detailElement.setAttribute("xpath", xpath);
        if (testXPath != null)
            detailElement.setAttribute("testXPath", testXPath);
        if (file != null)
            detailElement.setAttribute("file", file);
        return detailElement;
    }

    @Override
    public boolean hasDiffInfo() {
        return xpath != null || testXPath != null;
    }

    /** XPath of the difference in the reference data (null if the node is missing there). */
    public String getXPath() {
        return xpath;
    }

    /** XPath of the difference in the test data (null if the node is missing there). */
    public String getTestXPath() {
        return testXPath;
    }

    /** The compared file, relative to the reference and test folders. */
    public String getFile() {
        return file;
    }

    @Override
    public int getType() {
        return TYPE_XML_DIFF_ERROR_DETAIL;
    }

    @Override
    public String toString() {
        String at = xpath != null ? xpath : testXPath;
        return at == null ? getText() : getText() + " at " + at;
    }
}
