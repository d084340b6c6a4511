/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, a modal yes/no question
 * (Yes is the dialog's "ok" button, No its "cancel" button). */
package ch.e2e.builder.base.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class E2EBuilderQuestionDialog extends E2EBuilderDialog {

    private E2EBuilderQuestionDialog(String title, String subtitle, String question) {
        super(title, title, subtitle, OK_BUTTON | CANCEL_BUTTON);
        setOkButtonText("Yes");
        setCancelButtonText("No");
        JLabel questionLabel = new JLabel(question);
        questionLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(questionLabel, BorderLayout.CENTER);
    }

    /** Asks the question; returns true when the user answers Yes. */
    public static boolean doYesNoQuestion(String title, String subtitle, String question) {
        E2EBuilderQuestionDialog dialog = new E2EBuilderQuestionDialog(title, subtitle, question);
        try {
            return dialog.showDialog() == 1;
        } finally {
            dialog.dispose();
        }
    }

    public int getMinimumHeight() {
        return 150;
    }
}
