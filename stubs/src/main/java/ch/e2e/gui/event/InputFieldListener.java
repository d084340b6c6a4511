/* Stand-in for the maker's library ch.e2e (ch.e2e.gui.event): listener on value changes of input fields. */
package ch.e2e.gui.event;

import java.util.EventListener;

/**
 * Listener on value changes of an input field.
 */
public interface InputFieldListener extends EventListener {

    void inputFieldChanged(InputFieldEvent e);
}
