/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, shows folders and
 * *.xml files in a file chooser. */
package ch.e2e.builder.base.io;

import java.io.File;

public class XMLFileFilter extends E2EFileFilter {

    private final String description;

    public XMLFileFilter(String description) {
        this.description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + getDefaultExtension());
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultExtension() {
        return "xml";
    }
}
