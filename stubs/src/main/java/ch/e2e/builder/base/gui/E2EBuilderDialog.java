/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, the host's modal dialog:
 * a header (internal title, subtitle, logo), a content panel that add(...)/setLayout(...) of subclasses fill, and a
 * button row with OK (named "ok") and Cancel (named "cancel"). showDialog() returns 1 on OK, 0 otherwise. */
package ch.e2e.builder.base.gui;

import ch.e2e.builder.base.application.E2EBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class E2EBuilderDialog extends JDialog {

    /** Button flags of the constructor: OK_BUTTON | CANCEL_BUTTON == 3. */
    public static final int OK_BUTTON = 1;
    public static final int CANCEL_BUTTON = 2;

    private JLabel internalTitleLabel;
    private JLabel subtitleLabel;
    private JPanel leftButtons;
    private JPanel rightButtons;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel contentPanel;
    private volatile int result;
    private boolean packed;

    /**
     * @param buttons OK_BUTTON and/or CANCEL_BUTTON
     */
    public E2EBuilderDialog(String title, String internalTitle, String subtitle, int buttons) {
        this(E2EBuilder.getInstance().getApplicationFrame(), title, internalTitle, subtitle, buttons);
    }

    protected E2EBuilderDialog(Frame owner, String title, String internalTitle, String subtitle, int buttons) {
        super(owner, title, true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog(0);
            }
        });
        getRootPane().registerKeyboardAction(e -> closeDialog(0),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createHeader(internalTitle, subtitle), BorderLayout.NORTH);

        leftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if ((buttons & OK_BUTTON) != 0) {
            okButton = new JButton("OK");
            okButton.setName("ok");
            okButton.addActionListener(e -> okDialog());
            rightButtons.add(okButton);
            getRootPane().setDefaultButton(okButton);
        }
        if ((buttons & CANCEL_BUTTON) != 0) {
            cancelButton = new JButton("Cancel");
            cancelButton.setName("cancel");
            cancelButton.addActionListener(e -> closeDialog(0));
            rightButtons.add(cancelButton);
        }
        JPanel buttonRow = new JPanel(new BorderLayout());
        buttonRow.add(leftButtons, BorderLayout.WEST);
        buttonRow.add(rightButtons, BorderLayout.EAST);
        getContentPane().add(buttonRow, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        contentPanel = content; // from here on add(...) and setLayout(...) go to the content panel
    }

    /** Shows the dialog (modal) and returns 1 when it was closed with OK, else 0. */
    public int showDialog() {
        return showDialog(false);
    }

    /**
     * Shows the dialog (modal) and returns 1 when it was closed with OK, else 0.
     *
     * @param pack true to size the dialog to its (changed) content again; it is sized on the first showing anyway
     */
    public int showDialog(boolean pack) {
        result = 0;
        // sized again also when its content (e.g. a panel shown now) no longer fits
        if (pack || !packed || getPreferredSize().height > getHeight() || getPreferredSize().width > getWidth()) {
            pack();
            setSize(Math.max(getWidth(), getMinimumWidth()), Math.max(getHeight(), getMinimumHeight()));
            setLocationRelativeTo(getOwner());
            packed = true;
        }
        setVisible(true);
        return result;
    }

    /** Closes the dialog with OK when the OK button is enabled and doOnOk() agrees. */
    public void okDialog() {
        if ((okButton == null || okButton.isEnabled()) && doOnOk()) {
            closeDialog(1);
        }
    }

    /** Called when OK is pressed; returns true to let the dialog close. */
    protected boolean doOnOk() {
        return true;
    }

    public void setOkButtonEnabled(boolean enabled) {
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    public void setOkButtonText(String text) {
        if (okButton != null) {
            okButton.setText(text);
        }
    }

    protected void setCancelButtonText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    /**
     * Inserts a button into the row of OK and Cancel.
     *
     * @param index        position in that row (0 = first)
     * @param closesDialog true when pressing it closes the dialog (showDialog() then returns 0)
     */
    public void insertButton(JButton button, int index, boolean closesDialog) {
        addCloseAction(button, closesDialog);
        rightButtons.add(button, Math.min(index, rightButtons.getComponentCount()));
    }

    /**
     * Adds a button at the end of the left (SwingConstants.LEFT) or the right (any other value) button row.
     *
     * @param closesDialog true when pressing it closes the dialog (showDialog() then returns 0)
     */
    public void addButton(JButton button, int alignment, boolean closesDialog) {
        addCloseAction(button, closesDialog);
        (alignment == SwingConstants.LEFT ? leftButtons : rightButtons).add(button);
    }

    public void setInternalTitle(String internalTitle) {
        internalTitleLabel.setText(internalTitle);
    }

    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle);
    }

    public int getMinimumWidth() {
        return 350;
    }

    public int getMinimumHeight() {
        return 200;
    }

    public void setLayout(LayoutManager manager) {
        if (contentPanel != null) {
            contentPanel.setLayout(manager);
        } else {
            super.setLayout(manager);
        }
    }

    protected void addImpl(Component component, Object constraints, int index) {
        if (contentPanel != null) {
            contentPanel.add(component, constraints, index);
        } else {
            super.addImpl(component, constraints, index);
        }
    }

    private void closeDialog(int result) {
        this.result = result;
        setVisible(false);
    }

    private void addCloseAction(JButton button, boolean closesDialog) {
        if (closesDialog) {
            // later, so that the button's own listeners run before showDialog() returns
            button.addActionListener(e -> SwingUtilities.invokeLater(() -> closeDialog(0)));
        }
    }

    private JComponent createHeader(String internalTitle, String subtitle) {
        internalTitleLabel = new JLabel(internalTitle);
        internalTitleLabel.setFont(internalTitleLabel.getFont().deriveFont(Font.BOLD));
        subtitleLabel = new JLabel(subtitle);
        JPanel texts = new JPanel(new BorderLayout(0, 4));
        texts.setOpaque(false);
        texts.add(internalTitleLabel, BorderLayout.NORTH);
        texts.add(subtitleLabel, BorderLayout.CENTER);

        JPanel header = new JPanel(new BorderLayout(10, 0));
        header.setBackground(Color.WHITE);
        header.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
            BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        header.add(texts, BorderLayout.CENTER);
        header.add(new JLabel(E2EBuilder.getInstance().getE2EBuilderLogo()), BorderLayout.EAST);
        return header;
    }
}
