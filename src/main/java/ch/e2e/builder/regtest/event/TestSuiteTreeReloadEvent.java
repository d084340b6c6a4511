/*
 * Signals a tree reload whose options come from the event's own source.
 */
package ch.e2e.builder.regtest.event;

import ch.e2e.test.OptionContainer;

import java.util.EventObject;

public class TestSuiteTreeReloadEvent extends EventObject {

    /** Options which should be reloaded to the source. */
    private OptionContainer optionContainer;

    public TestSuiteTreeReloadEvent(Object source) {
        super(source);
        // The source must be an OptionContainer, because this cast throws ClassCastException for
        // any other source type when the event is created.
        this.optionContainer = (OptionContainer)source;
    }

    public OptionContainer getOptionContainer() {
        return optionContainer;
    }
}
