/* Stand-in for the maker's library ch.e2e (ch.e2e.gui.event): the value of an input field has changed. */
package ch.e2e.gui.event;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * The value of an input field (e.g. {@code RegexTextField}, {@code InputCheckBox}) has changed; the source is the field.
 */
public class InputFieldEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public InputFieldEvent(Object source) {
        super(source);
    }

    /**
     * Tells the {@link InputFieldListener}s added to the field that its value has changed.
     *
     * @param field the input field, source of the event
     */
    public static void fireInputFieldChanged(JComponent field) {
        InputFieldEvent event = new InputFieldEvent(field);
        for (InputFieldListener listener : field.getListeners(InputFieldListener.class)) {
            listener.inputFieldChanged(event);
        }
    }
}
