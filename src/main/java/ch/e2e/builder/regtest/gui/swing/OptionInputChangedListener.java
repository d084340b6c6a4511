package ch.e2e.builder.regtest.gui.swing;

import java.util.EventListener;

/**
 * Listens to changes of option inputs.
 */
public interface OptionInputChangedListener extends EventListener {
    public void optionChanged(OptionInputChangedEvent event);
}
