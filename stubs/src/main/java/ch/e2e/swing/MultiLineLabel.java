/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): label showing text with line breaks. */
package ch.e2e.swing;

import javax.swing.JLabel;

/**
 * Label that shows each line of its text ('\n' separated) on a line of its own.
 */
public class MultiLineLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public MultiLineLabel(String text) {
        super(text);
    }

    @Override
    public void setText(String text) {
        super.setText(toHtml(text));
    }

    private static String toHtml(String text) {
        if (text == null || text.indexOf('\n') < 0 || text.regionMatches(true, 0, "<html>", 0, 6)) {
            return text;
        }
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html>" + escaped.replace("\r\n", "\n").replace("\n", "<br>") + "</html>";
    }
}
