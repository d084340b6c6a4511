/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, tells project folders
 * (folders holding a *.e2ebuilder project file) apart. */
package ch.e2e.builder.base.project.gui;

import java.io.File;

public class ProjectFileSystemView {

    public static final String PROJECT_FILE_EXTENSION = ".e2ebuilder";

    private ProjectFileSystemView() {
    }

    public static boolean isProjectFolder(File folder) {
        File[] projectFiles = folder.isDirectory()
            ? folder.listFiles((dir, name) -> name.endsWith(PROJECT_FILE_EXTENSION))
            : null;
        return projectFiles != null && projectFiles.length > 0;
    }
}
