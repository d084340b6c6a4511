/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, the base of a module
 * that the host loads: its translations, its project listeners, its two windows. */
package ch.e2e.builder.base.module;

import ch.e2e.builder.base.application.E2EBuilder;
import ch.e2e.builder.base.project.ProjectPool;
import ch.e2e.builder.base.project.event.ProjectListener;
import ch.e2e.builder.base.resource.E2EBuilderTranslator;
import ch.e2e.resource.Properties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class E2EBuilderModule {

    private final ModuleInfo moduleInfo;
    private final Properties properties;
    private final List<ProjectListener> projectListeners = new ArrayList<>();

    /**
     * @param moduleInfo          name of the module
     * @param properties          the module's translations
     * @param modulePackagePrefix package of the module (the real host finds the module's resources by it)
     */
    protected E2EBuilderModule(ModuleInfo moduleInfo, Properties properties, String modulePackagePrefix) {
        this.moduleInfo = moduleInfo;
        this.properties = properties;
        E2EBuilder.getInstance(); // a module lives in the host: makes sure the host handles the module's events
        E2EBuilderTranslator.register(this);
    }

    public String getName() {
        return moduleInfo.getName();
    }

    /** Returns the translation of key, or key itself when there is none. */
    public String getTranslation(String key) {
        return getTranslation(key, key);
    }

    public String getTranslation(String key, String defaultValue) {
        String value = properties == null ? null : properties.getProperty(key);
        return value != null ? value : defaultValue;
    }

    /** Title of the messages the module sends to the host. */
    public String getDefaultMessageViewTitle() {
        return getName();
    }

    public void addProjectListener(ProjectListener listener) {
        projectListeners.add(listener);
    }

    public List<ProjectListener> getProjectListeners() {
        return new ArrayList<>(projectListeners);
    }

    public ProjectPool getProjectPool() {
        return ProjectPool.getInstance();
    }

    public abstract JComponent getMainWindow();

    public abstract JComponent getOverviewWindow();
}
