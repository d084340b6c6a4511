/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, asks the host
 * (E2EBuilder) to show an error message: the module's translation of key with ${param} replaced. */
package ch.e2e.builder.base.message;

import java.util.EventObject;
import java.util.Map;

public class SendErrorEvent extends EventObject {

    private final String key;
    private final Map<String, String> params;
    private final String moduleName;
    private final String title;

    public SendErrorEvent(Object source, String key, Map<String, String> params, String moduleName, String title) {
        super(source);
        this.key = key;
        this.params = params;
        this.moduleName = moduleName;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getTitle() {
        return title;
    }
}
