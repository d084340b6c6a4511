/* Stand-in for the maker's test library (ch.e2e.test): the parsed file of a test suite, shared by all suites loaded from it. */
package ch.e2e.test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A suite file and its document. Suites loaded from the same file (a library and the includes of
 * it) share one template, so when the file moves (rename) all of them follow it. A file written
 * since it was parsed is parsed again when a suite is loaded from the template.
 */
public class E2ETestSuiteTemplate {
    private File testSuiteFile;
    private Document document;
    private FileTime parsedModified;
    private long parsedLength = -1;

    E2ETestSuiteTemplate(File testSuiteFile, Document document) {
        this.testSuiteFile = testSuiteFile;
        this.document = document;
        remember();
    }

    E2ETestSuiteTemplate(File testSuiteFile) throws Exception {
        this.testSuiteFile = testSuiteFile;
        reload();
    }

    /** Parses the file again. */
    void reload() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        document = factory.newDocumentBuilder().parse(testSuiteFile);
        remember();
    }

    /** Parses the file again if it was written since it was read. */
    void reloadIfChanged() throws Exception {
        if (testSuiteFile.isFile() && (parsedLength != testSuiteFile.length()
                || !Files.getLastModifiedTime(testSuiteFile.toPath()).equals(parsedModified)))
            reload();
    }

    private void remember() {
        try {
            parsedModified = testSuiteFile.isFile() ? Files.getLastModifiedTime(testSuiteFile.toPath()) : null;
            parsedLength = testSuiteFile.isFile() ? testSuiteFile.length() : -1;
        } catch (IOException e) {
            parsedModified = null;
        }
    }

    public File getTestSuiteFile() {
        return testSuiteFile;
    }

    /** The file moved: its content there is read again on the next load. */
    void setTestSuiteFile(File testSuiteFile) {
        this.testSuiteFile = testSuiteFile;
        parsedModified = null;
        parsedLength = -1;
    }

    public Document getDocument() {
        return document;
    }

    void setDocument(Document document) {
        this.document = document;
        remember();
    }

    /** Whether the file is a library (root element {@code library}). */
    public boolean isLibrary() {
        return "library".equals(document.getDocumentElement().getNodeName());
    }
}
