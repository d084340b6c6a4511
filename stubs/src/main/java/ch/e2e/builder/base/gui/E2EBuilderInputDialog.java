/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, a dialog asking for one
 * line of text that has to match a pattern (ch.e2e.swing.RegexTextField). */
package ch.e2e.builder.base.gui;

import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;
import ch.e2e.swing.RegexTextField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class E2EBuilderInputDialog extends E2EBuilderDialog {

    private RegexTextField userInput;
    private boolean emptyAllowed;

    public E2EBuilderInputDialog(JFrame owner) {
        super(owner, "", "", "", OK_BUTTON | CANCEL_BUTTON);
    }

    public void setTitles(String title, String internalTitle, String subtitle) {
        setTitle(title);
        setInternalTitle(internalTitle);
        setSubtitle(subtitle);
    }

    /**
     * Fills the dialog: the message above the input field.
     *
     * @param pattern      regular expression the input has to match
     * @param emptyAllowed false keeps OK disabled while the input is empty
     */
    public void createGui(String message, String initialValue, String pattern, boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 4, 10));
        userInput = new RegexTextField(pattern, 30);
        userInput.setName("input");
        userInput.setText(initialValue);
        userInput.addInputFieldListener(new InputFieldListener() {
            public void inputFieldChanged(InputFieldEvent e) {
                checkInput();
            }
        });
        userInput.addActionListener(e -> okDialog());
        add(messageLabel, BorderLayout.NORTH);
        add(userInput, BorderLayout.CENTER);
        checkInput();
    }

    public RegexTextField getUserInput() {
        return userInput;
    }

    private void checkInput() {
        setOkButtonEnabled(emptyAllowed || userInput.getText().length() > 0);
    }
}
