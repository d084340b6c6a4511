/* Stand-in for the maker's library ch.e2e (ch.e2e.swing): label that keeps its height when its text is empty. */
package ch.e2e.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Label with a fixed height, so a layout does not jump when its text comes and goes (e.g. an error message).
 * The height is the one set by {@link #setHeight(int)}, else one line of its font plus its insets.
 */
public class FixedHeightLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private int fixedHeight = -1;

    public FixedHeightLabel() {
        super();
    }

    /**
     * @param height the height of the label in pixels, borders included
     */
    public void setHeight(int height) {
        this.fixedHeight = height;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        return withFixedHeight(super.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
        return withFixedHeight(super.getMinimumSize());
    }

    @Override
    public Dimension getMaximumSize() {
        return withFixedHeight(super.getMaximumSize());
    }

    private Dimension withFixedHeight(Dimension size) {
        int height = fixedHeight;
        if (height < 0) {
            Insets insets = getInsets();
            Font font = getFont();
            height = (font == null ? 0 : getFontMetrics(font).getHeight()) + insets.top + insets.bottom;
        }
        return new Dimension(size.width, height);
    }
}
