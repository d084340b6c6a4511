/* Stand-in for the maker's test library (ch.e2e.test): the cache of suite templates, one per file. */
package ch.e2e.test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public final class E2ETestSuiteTemplateFactory {
    private static final E2ETestSuiteTemplateFactory INSTANCE = new E2ETestSuiteTemplateFactory();
    private final Map<File, E2ETestSuiteTemplate> templates = new HashMap<>();

    private E2ETestSuiteTemplateFactory() {
    }

    public static E2ETestSuiteTemplateFactory getInstance() {
        return INSTANCE;
    }

    static File normalize(File file) {
        return file.getAbsoluteFile().toPath().normalize().toFile();
    }

    /**
     * The template of the file, parsed on first use and again when the file was written since.
     *
     * @param reload parse the file again in any case (the template object stays the same)
     */
    public synchronized E2ETestSuiteTemplate getTemplate(File file, boolean reload) throws Exception {
        File key = normalize(file);
        E2ETestSuiteTemplate template = templates.get(key);
        if (template == null) {
            template = new E2ETestSuiteTemplate(key);
            templates.put(key, template);
        } else if (reload) {
            template.reload();
        } else {
            template.reloadIfChanged();
        }
        return template;
    }

    /** The template of a suite given as document (its file may not exist yet). */
    synchronized E2ETestSuiteTemplate putTemplate(File file, Document document) {
        File key = normalize(file);
        E2ETestSuiteTemplate template = templates.get(key);
        if (template == null) {
            template = new E2ETestSuiteTemplate(key, document);
            templates.put(key, template);
        } else {
            template.setDocument(document);
        }
        return template;
    }

    /** The file of the template moved. */
    synchronized void moveTemplate(E2ETestSuiteTemplate template, File newFile) {
        File key = normalize(newFile);
        templates.remove(template.getTestSuiteFile(), template);
        template.setTestSuiteFile(key);
        templates.put(key, template);
    }

    public synchronized void removeTemplate(File file) {
        templates.remove(normalize(file));
    }

    public synchronized void clear() {
        templates.clear();
    }
}
