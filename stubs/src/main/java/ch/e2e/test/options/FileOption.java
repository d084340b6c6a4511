/* Stand-in for the maker's test library (ch.e2e.test.options): an option whose value is a file or folder. */
package ch.e2e.test.options;

import java.io.File;

public class FileOption extends Option {
    private File defaultStartFolder;

    public FileOption(String key, boolean required) {
        super(key, File.class, required);
    }

    /** Folder a file chooser for this option starts in. */
    public File getDefaultStartFolder() {
        return defaultStartFolder;
    }

    public void setDefaultStartFolder(File defaultStartFolder) {
        this.defaultStartFolder = defaultStartFolder;
    }
}
