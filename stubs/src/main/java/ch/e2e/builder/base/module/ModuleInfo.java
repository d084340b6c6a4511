/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, the name of a loaded module. */
package ch.e2e.builder.base.module;

public class ModuleInfo {

    private final String name;

    public ModuleInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
