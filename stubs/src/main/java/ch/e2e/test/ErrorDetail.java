/* Stand-in for the maker's test library (ch.e2e.test): one detail of an error, e.g. one difference. */
package ch.e2e.test;

import ch.e2e.swing.TreeObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A detail of an {@link ErrorElement}: a text and the name of the compare that produced it (so the
 * diff pane can ask just that compare for its data). Persisted as {@code <Detail text= compare=/>}.
 */
public class ErrorDetail implements TreeObject {
    public static final int TYPE_ERROR_DETAIL = -20;
    private final String text;
    private final String compareName;

    public ErrorDetail(String text, String compareName) {
        this.text = text;
        this.compareName = compareName;
    }

    ErrorDetail(Element detailElement) {
        this(detailElement.getAttribute("text"), attribute(detailElement, "compare"));
    }

    static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    static ErrorDetail fromXml(Element detailElement) {
        return detailElement.hasAttribute("xpath") || detailElement.hasAttribute("testXPath")
                ? new XMLDiffErrorDetail(detailElement) : new ErrorDetail(detailElement);
    }

    Element toXml(Document document) {
        Element detailElement = document.createElement("Detail");
        detailElement.setAttribute("text", text);
        if (compareName != null)
            detailElement.setAttribute("compare", compareName);
        return detailElement;
    }

    /** Whether the detail points at a part of the compared data (an XPath). */
    public boolean hasDiffInfo() {
        return false;
    }

    public String getText() {
        return text;
    }

    /** Name of the compare that produced this detail, or null. */
    String getCompareName() {
        return compareName;
    }

    public int getType() {
        return TYPE_ERROR_DETAIL;
    }

    @Override
    public String toString() {
        return text;
    }
}
