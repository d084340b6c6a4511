/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, a project is a folder;
 * the current one is kept by the ProjectPool. */
package ch.e2e.builder.base.project;

import java.io.File;

public class E2EBuilderProject {

    private final File projectHome;

    public E2EBuilderProject(File projectHome) {
        this.projectHome = projectHome.getAbsoluteFile();
    }

    public File getProjectHome() {
        return projectHome;
    }

    /** Returns the absolute folder of the current project, or null when none is open. */
    public static String getProjectFolderName() {
        File home = ProjectPool.getInstance().getProjectHome();
        return home == null ? null : home.getAbsolutePath();
    }
}
