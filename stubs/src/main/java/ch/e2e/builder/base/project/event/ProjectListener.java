/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, listener of a module
 * on project changes (E2EBuilder.openProject calls it). */
package ch.e2e.builder.base.project.event;

import ch.e2e.event.EventExecutionVetoException;

import java.util.EventListener;

public interface ProjectListener extends EventListener {

    /** Called before another project replaces the open one; throwing keeps the open project. */
    void doBeforeChanging(ProjectEvent event) throws EventExecutionVetoException;

    void projectSettingsChange(ProjectEvent event);

    void doBeforeProjectOpen(ProjectEvent event);

    void projectOpened(ProjectEvent event);

    void doAfterProjectOpen(ProjectEvent event);
}
