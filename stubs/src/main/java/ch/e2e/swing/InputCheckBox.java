/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): check box telling input field listeners about changes. */
package ch.e2e.swing;

import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;

import javax.swing.JCheckBox;

/**
 * Check box that tells its {@link InputFieldListener}s when it is ticked or unticked (also by setSelected).
 */
public class InputCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    public InputCheckBox(String text) {
        super(text);
        addItemListener(e -> InputFieldEvent.fireInputFieldChanged(this));
    }

    public void addInputFieldListener(InputFieldListener listener) {
        listenerList.add(InputFieldListener.class, listener);
    }
}
