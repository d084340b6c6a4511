/* Stand-in for the maker's library ch.e2e (ch.e2e.dom): DOM helpers (parse, create, select by XPath, serialize). */
package ch.e2e.dom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers.
 */
public final class DomUtilities {

    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();

    private DomUtilities() {
    }

    /**
     * Parses an XML file.
     *
     * @param file             the file
     * @param validating       validate against the DTD
     * @param namespaceAware   parse with namespaces
     * @param ignoringComments leave comments out of the document
     * @return the document
     */
    public static Document parse(File file, boolean validating, boolean namespaceAware, boolean ignoringComments)
            throws ParserConfigurationException, SAXException, IOException {
        return newBuilder(validating, namespaceAware, ignoringComments).parse(file);
    }

    /**
     * Parses an XML resource of the class path (path with '/', no leading '/').
     *
     * @throws FileNotFoundException when the resource does not exist
     */
    public static Document parseFromClasspath(String resource, boolean validating, boolean namespaceAware,
            boolean ignoringComments) throws ParserConfigurationException, SAXException, IOException {
        String name = resource.startsWith("/") ? resource.substring(1) : resource;
        ClassLoader loader = DomUtilities.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(name);
        if (in == null && Thread.currentThread().getContextClassLoader() != null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        }
        if (in == null) {
            throw new FileNotFoundException("Resource not found on the class path: " + name);
        }
        try (InputStream stream = in) {
            return newBuilder(validating, namespaceAware, ignoringComments).parse(stream);
        }
    }

    /**
     * Creates an empty document with a root element.
     *
     * @param rootName name of the root element
     * @return the document
     */
    public static Document newDocument(String rootName) {
        try {
            Document document = newBuilder(false, false, false).newDocument();
            document.appendChild(document.createElement(rootName));
            return document;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Selects the first node (in document order) that the XPath expression finds from the context node.
     * Besides XPath 1.0 the XPath 2 form of a quote doubled inside a string literal is understood, e.g.
     * {@code 'O''Brien'} (see {@code StringTools.escapeXpath}).
     *
     * @param context the context node
     * @param xpath   the expression
     * @return the node, or null when nothing matches
     */
    public static Node selectNode(Node context, String xpath) throws XPathExpressionException {
        NodeList nodes;
        synchronized (XPATH_FACTORY) {
            nodes = (NodeList) XPATH_FACTORY.newXPath().evaluate(rewriteLiterals(xpath), context, XPathConstants.NODESET);
        }
        return nodes.getLength() == 0 ? null : nodes.item(0);
    }

    /**
     * Writes a document into a file (UTF-8), creating missing parent folders.
     *
     * @param file     the file
     * @param document the document
     * @param indent   indent the elements
     */
    public static void serialize(File file, Document document, boolean indent) throws IOException, TransformerException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            serialize(out, document, indent, false);
        }
    }

    /**
     * Writes a document into a stream (UTF-8).
     *
     * @param out         the stream
     * @param document    the document
     * @param indent      indent the elements
     * @param closeStream close the stream afterwards (false e.g. for an entry of a zip stream)
     */
    public static void serialize(OutputStream out, Document document, boolean indent, boolean closeStream)
            throws IOException, TransformerException {
        try {
            Node source = document;
            if (indent) {
                // whitespace text nodes would be indented again by the JDK's serializer (blank lines)
                Document copy = (Document) document.cloneNode(true);
                if (copy.getDocumentElement() != null) {
                    removeAllNotElementEmptyNodes(copy.getDocumentElement());
                }
                source = copy;
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            if (indent) {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            if (indent) {
                writer.write(System.lineSeparator());
            }
            transformer.transform(new DOMSource(source), new StreamResult(writer));
            writer.flush();
        } finally {
            if (closeStream) {
                out.close();
            }
        }
    }

    /**
     * Removes, in the element and all its descendants, the child nodes that are not elements and hold no
     * text but whitespace (the indentation of a parsed file).
     *
     * @param element the element
     */
    public static void removeAllNotElementEmptyNodes(Element element) {
        Node child = element.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeAllNotElementEmptyNodes((Element) child);
            } else if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                element.removeChild(child);
            }
            child = next;
        }
    }

    private static DocumentBuilder newBuilder(boolean validating, boolean namespaceAware, boolean ignoringComments)
            throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        factory.setNamespaceAware(namespaceAware);
        factory.setIgnoringComments(ignoringComments);
        return factory.newDocumentBuilder();
    }

    /** String literals with a doubled quote ('O''Brien') become XPath 1.0 literals or concat(...). */
    private static String rewriteLiterals(String xpath) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < xpath.length()) {
            char c = xpath.charAt(i);
            if (c != '\'' && c != '"') {
                result.append(c);
                i++;
                continue;
            }
            StringBuilder value = new StringBuilder();
            int j = i + 1;
            while (j < xpath.length()) {
                char d = xpath.charAt(j);
                if (d == c) {
                    if (j + 1 < xpath.length() && xpath.charAt(j + 1) == c) {
                        value.append(c);
                        j += 2;
                        continue;
                    }
                    break;
                }
                value.append(d);
                j++;
            }
            result.append(literal(value.toString()));
            i = j + 1;
        }
        return result.toString();
    }

    private static String literal(String value) {
        if (value.indexOf('\'') < 0) {
            return '\'' + value + '\'';
        }
        if (value.indexOf('"') < 0) {
            return '"' + value + '"';
        }
        StringBuilder concat = new StringBuilder("concat(");
        String[] parts = value.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                concat.append(", \"'\", ");
            }
            concat.append('\'').append(parts[i]).append('\'');
        }
        return concat.append(')').toString();
    }
}
