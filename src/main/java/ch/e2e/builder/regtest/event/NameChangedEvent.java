package ch.e2e.builder.regtest.event;

import java.util.EventObject;

/**
 * The name of a test (e.g. a compare test in the preferences dialog) has been changed.
 */
public class NameChangedEvent extends EventObject {
    private String newName;

    public NameChangedEvent(Object source, String newName) {
        super(source);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
