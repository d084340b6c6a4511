/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): text field that takes only input matching a pattern. */
package ch.e2e.swing;

import ch.e2e.gui.event.InputFieldEvent;
import ch.e2e.gui.event.InputFieldListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that takes typed or pasted input only when the resulting text matches the pattern or can still
 * grow into a match (so an empty field is allowed while typing); other input is refused with a beep.
 * {@link #setText(String)} sets any text. Its {@link InputFieldListener}s hear of every change of the text.
 */
public class RegexTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    private Pattern pattern;

    private boolean settingText;

    /**
     * @param pattern regular expression the text has to match, null for any text
     * @param columns width in columns
     */
    public RegexTextField(String pattern, int columns) {
        super(columns);
        setPattern(pattern);
        ((AbstractDocument) getDocument()).setDocumentFilter(new PatternFilter());
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                InputFieldEvent.fireInputFieldChanged(RegexTextField.this);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                InputFieldEvent.fireInputFieldChanged(RegexTextField.this);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // attributes only
            }
        });
    }

    /**
     * @param regex regular expression the text has to match from now on, null for any text
     */
    public void setPattern(String regex) {
        this.pattern = regex == null ? null : Pattern.compile(regex);
    }

    @Override
    public void setText(String text) {
        settingText = true;
        try {
            super.setText(text);
        } finally {
            settingText = false;
        }
    }

    public void addInputFieldListener(InputFieldListener listener) {
        listenerList.add(InputFieldListener.class, listener);
    }

    private boolean accepts(String text) {
        if (pattern == null || settingText) {
            return true;
        }
        Matcher matcher = pattern.matcher(text);
        return matcher.matches() || matcher.hitEnd();
    }

    private class PatternFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributes)
                throws BadLocationException {
            replace(bypass, offset, 0, text, attributes);
        }

        @Override
        public void remove(FilterBypass bypass, int offset, int length) throws BadLocationException {
            replace(bypass, offset, length, "", null);
        }

        @Override
        public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributes)
                throws BadLocationException {
            String current = bypass.getDocument().getText(0, bypass.getDocument().getLength());
            String next = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
            if (accepts(next)) {
                if (text == null || text.isEmpty()) {
                    super.remove(bypass, offset, length);
                } else {
                    super.replace(bypass, offset, length, text, attributes);
                }
            } else {
                UIManager.getLookAndFeel().provideErrorFeedback(RegexTextField.this);
            }
        }
    }
}
