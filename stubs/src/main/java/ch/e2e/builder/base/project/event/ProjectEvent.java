/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, tells the
 * ProjectListeners of a module about the project being opened. */
package ch.e2e.builder.base.project.event;

import ch.e2e.builder.base.project.E2EBuilderProject;

import java.util.EventObject;

public class ProjectEvent extends EventObject {

    private final E2EBuilderProject project;

    public ProjectEvent(Object source, E2EBuilderProject project) {
        super(source);
        this.project = project;
    }

    public E2EBuilderProject getProject() {
        return project;
    }
}
