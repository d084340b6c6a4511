/* Stand-in for the maker's test library (ch.e2e.test): an error or failure of a test, with its details. */
package ch.e2e.test;

import ch.e2e.swing.TreeObject;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An error of a test run: the class name of the throwable (AssertionFailedError for a failure),
 * its message and its details. Persisted as {@code <Error classname= message=><Detail .../>...</Error>}.
 */
public class ErrorElement implements TreeObject {
    private final String classname;
    private final String message;
    private final List<ErrorDetail> details = new ArrayList<>();
    private E2ETest owner;

    /** Reads what {@link #toXml(Document)} wrote. */
    public ErrorElement(Element errorElement) {
        classname = errorElement.getAttribute("classname");
        message = errorElement.getAttribute("message");
        for (Node node = errorElement.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && "Detail".equals(node.getNodeName()))
                details.add(ErrorDetail.fromXml((Element) node));
    }

    public ErrorElement(E2ETest owner, Throwable t, List<ErrorDetail> details) {
        this.owner = owner;
        this.classname = t.getClass().getName();
        this.message = t.getMessage() == null ? "" : t.getMessage();
        if (details != null)
            this.details.addAll(details);
    }

    public Element toXml(Document document) {
        Element errorElement = document.createElement("Error");
        errorElement.setAttribute("classname", classname);
        errorElement.setAttribute("message", message);
        for (ErrorDetail detail : details)
            errorElement.appendChild(detail.toXml(document));
        return errorElement;
    }

    public String getClassname() {
        return classname;
    }

    public String getMessage() {
        return message;
    }

    public E2ETest getOwner() {
        return owner;
    }

    public void setOwner(E2ETest owner) {
        this.owner = owner;
    }

    @Override
    public List<ErrorDetail> getChildList() {
        return details;
    }

    /** -10 for a failure, -11 for an error (the types of ErrorViewTreeModel). */
    public int getType() {
        return AssertionFailedError.class.getName().equals(classname) ? -10 : -11;
    }

    @Override
    public String toString() {
        return message.isEmpty() ? classname : message;
    }
}
