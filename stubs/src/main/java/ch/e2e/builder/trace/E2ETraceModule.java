/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): the module base class
 * that modules working on recorded test cases extend. Small working replacement, not the original. */
package ch.e2e.builder.trace;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.base.module.ModuleInfo;
import ch.e2e.resource.Properties;

/**
 * Base of the modules that work on the test cases recorded by the trace module.
 */
public abstract class E2ETraceModule extends E2EBuilderModule {

    protected E2ETraceModule(ModuleInfo moduleInfo, Properties properties, String modulePackagePrefix) {
        super(moduleInfo, properties, modulePackagePrefix);
    }
}
