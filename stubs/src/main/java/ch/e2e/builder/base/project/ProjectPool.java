/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, keeps the current
 * project and lets the user pick a project file. */
package ch.e2e.builder.base.project;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.io.E2EFileFilter;
import ch.e2e.builder.base.project.gui.ProjectFileSystemView;

import java.io.File;

import javax.swing.JFileChooser;

public class ProjectPool {

    private static final ProjectPool INSTANCE = new ProjectPool();

    private volatile E2EBuilderProject currentProject;

    private ProjectPool() {
    }

    public static ProjectPool getInstance() {
        return INSTANCE;
    }

    public E2EBuilderProject getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(E2EBuilderProject project) {
        this.currentProject = project;
    }

    /** Returns the folder of the current project, or null when none is open. */
    public File getProjectHome() {
        E2EBuilderProject project = currentProject;
        return project == null ? null : project.getProjectHome();
    }

    /** Lets the user choose a project file (*.e2ebuilder); returns it, or null when cancelled. */
    public File selectProjectFile() {
        File home = getProjectHome();
        JFileChooser chooser = new JFileChooser(home == null ? null : home.getParentFile());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new E2EFileFilter() {
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().endsWith("." + getDefaultExtension());
            }

            public String getDescription() {
                return "E2E Builder Project (*.e2ebuilder)";
            }

            public String getDefaultExtension() {
                return ProjectFileSystemView.PROJECT_FILE_EXTENSION.substring(1);
            }
        });
        return chooser.showOpenDialog(E2EBuilder.getInstance().getApplicationFrame()) == JFileChooser.APPROVE_OPTION
            ? chooser.getSelectedFile()
            : null;
    }
}
