/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, a file chooser filter
 * that knows the extension of the files it shows. */
package ch.e2e.builder.base.io;

import javax.swing.filechooser.FileFilter;

public abstract class E2EFileFilter extends FileFilter {

    /** Extension (without dot) of the files this filter shows. */
    public abstract String getDefaultExtension();
}
