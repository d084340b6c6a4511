package ch.e2e.builder.regtest.event;

import java.util.EventObject;

/**
 * Event that is produced if a library should be created.
 */
public class CreateLibraryEvent extends EventObject {

    public CreateLibraryEvent(Object source) {
        super(source);
    }
}
