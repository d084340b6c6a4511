/* Stand-in for the commercial JIDE class com.jidesoft.diff.CodeEditorDiffPane (not in jide-oss): two read-only
 * text panes side by side whose differing lines diff() colours, computed with java-diff-utils. */
package com.jidesoft.diff;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import com.github.difflib.patch.Patch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Shows two texts side by side, "from" (left) and "to" (right), each under its title
 * ({@link #createFromTitle()}, {@link #createToTitle()}, called by the constructor). After
 * {@link #diff()} changed lines are coloured in both panes, deleted lines in the left one and inserted
 * lines in the right one. The panes scroll together.
 */
public class CodeEditorDiffPane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea fromPane = createPane();

    private final JTextArea toPane = createPane();

    private final List<Object> fromHighlights = new ArrayList<>();

    private final List<Object> toHighlights = new ArrayList<>();

    private Color changedColor = new Color(255, 200, 200);

    private Color insertedColor = new Color(200, 255, 200);

    private Color deletedColor = new Color(210, 210, 210);

    private boolean ignoreWhitespaces;

    public CodeEditorDiffPane() {
        super(new GridLayout(1, 2, 4, 0));
        JScrollPane fromScroll = new JScrollPane(fromPane);
        JScrollPane toScroll = new JScrollPane(toPane);
        link(fromScroll.getVerticalScrollBar().getModel(), toScroll.getVerticalScrollBar().getModel());
        link(fromScroll.getHorizontalScrollBar().getModel(), toScroll.getHorizontalScrollBar().getModel());
        add(titled(createFromTitle(), fromScroll));
        add(titled(createToTitle(), toScroll));
    }

    /**
     * @return the component above the left pane: a label here
     */
    protected JComponent createFromTitle() {
        return new JLabel();
    }

    /**
     * @return the component above the right pane: a label here
     */
    protected JComponent createToTitle() {
        return new JLabel();
    }

    public void setFromText(String text) {
        setText(fromPane, text);
    }

    public void setToText(String text) {
        setText(toPane, text);
    }

    /**
     * Compares the texts line by line and colours the differences.
     */
    public void diff() {
        clearDiff();
        List<String> from = lines(fromPane.getText());
        List<String> to = lines(toPane.getText());
        Patch<String> patch = ignoreWhitespaces
                ? DiffUtils.diff(from, to, (a, b) -> withoutWhitespace(a).equals(withoutWhitespace(b)))
                : DiffUtils.diff(from, to);
        for (AbstractDelta<String> delta : patch.getDeltas()) {
            switch (delta.getType()) {
            case CHANGE:
                mark(fromPane, fromHighlights, delta.getSource(), changedColor);
                mark(toPane, toHighlights, delta.getTarget(), changedColor);
                break;
            case DELETE:
                mark(fromPane, fromHighlights, delta.getSource(), deletedColor);
                break;
            case INSERT:
                mark(toPane, toHighlights, delta.getTarget(), insertedColor);
                break;
            default:
                break;
            }
        }
        fromPane.repaint();
        toPane.repaint();
    }

    /** Removes the colours of the last {@link #diff()}. */
    public void clearDiff() {
        for (Object tag : fromHighlights) {
            fromPane.getHighlighter().removeHighlight(tag);
        }
        for (Object tag : toHighlights) {
            toPane.getHighlighter().removeHighlight(tag);
        }
        fromHighlights.clear();
        toHighlights.clear();
        fromPane.repaint();
        toPane.repaint();
    }

    public void setReadOnly(boolean readOnly) {
        fromPane.setEditable(!readOnly);
        toPane.setEditable(!readOnly);
    }

    /**
     * @param ignoreWhitespaces lines differing only in whitespace count as equal
     */
    public void setIgnoreWhitespaces(boolean ignoreWhitespaces) {
        this.ignoreWhitespaces = ignoreWhitespaces;
    }

    public void setChangedColor(Color color) {
        this.changedColor = color;
    }

    public void setInsertedColor(Color color) {
        this.insertedColor = color;
    }

    public void setDeletedColor(Color color) {
        this.deletedColor = color;
    }

    private static JTextArea createPane() {
        JTextArea pane = new JTextArea();
        pane.setEditable(false);
        pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        return pane;
    }

    private static JPanel titled(JComponent title, JComponent content) {
        JPanel panel = new JPanel(new BorderLayout(0, 2));
        panel.add(title, BorderLayout.NORTH);
        panel.add(content, BorderLayout.CENTER);
        return panel;
    }

    /** Scroll bars that follow each other. */
    private static void link(BoundedRangeModel a, BoundedRangeModel b) {
        boolean[] adjusting = new boolean[1];
        a.addChangeListener(e -> follow(a, b, adjusting));
        b.addChangeListener(e -> follow(b, a, adjusting));
    }

    private static void follow(BoundedRangeModel source, BoundedRangeModel target, boolean[] adjusting) {
        if (!adjusting[0]) {
            adjusting[0] = true;
            try {
                target.setValue(source.getValue());
            } finally {
                adjusting[0] = false;
            }
        }
    }

    private void setText(JTextArea pane, String text) {
        clearDiff();
        pane.setText(text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n'));
        pane.setCaretPosition(0);
    }

    private static List<String> lines(String text) {
        return Arrays.asList(text.split("\n", -1));
    }

    private static String withoutWhitespace(String line) {
        return line.replaceAll("\\s+", "");
    }

    private static void mark(JTextArea pane, List<Object> highlights, Chunk<String> chunk, Color color) {
        if (chunk.size() == 0) {
            return;
        }
        try {
            int start = pane.getLineStartOffset(chunk.getPosition());
            int end = pane.getLineEndOffset(chunk.getPosition() + chunk.size() - 1);
            highlights.add(pane.getHighlighter().addHighlight(start, end, new LinePainter(color)));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paints whole lines (the full width of the pane) behind the text. */
    private static final class LinePainter implements Highlighter.HighlightPainter {

        private final Color color;

        private LinePainter(Color color) {
            this.color = color;
        }

        @Override
        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
            try {
                int last = p1;
                if (last > p0 && c.getDocument().getText(last - 1, 1).equals("\n")) {
                    last--;
                }
                Rectangle first = c.modelToView2D(p0).getBounds();
                Rectangle end = c.modelToView2D(last).getBounds();
                g.setColor(color);
                g.fillRect(0, first.y, c.getWidth(), end.y + end.height - first.y);
            } catch (BadLocationException e) {
                // the text changed meanwhile: nothing to paint
            }
        }
    }
}
