package ch.e2e.builder.regtest.gui.swing;

import java.util.EventObject;

/**
 * The input of an option has been changed: the key of the option and its new value.
 */
public class OptionInputChangedEvent extends EventObject {
    private String key;
    private Object value;

    public OptionInputChangedEvent(Object source, String key, Object value) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
