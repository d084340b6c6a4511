package ch.e2e.builder.regtest.event;

import ch.e2e.test.OptionContainer;

import java.util.EventObject;

/**
 * Event that is produced if options should be removed.
 */
public class RemoveOptionsEvent extends EventObject {

    /**
     * Die Optionen.
     */
    private OptionContainer options;

    public RemoveOptionsEvent(Object source, OptionContainer options) {
        super(source);
        this.options = options;
    }

    public OptionContainer getOptions() {
        return options;
    }
}
