/*
 * Context menu for a test log file with one item that clears it. setLogfile must be called before
 * the menu is used, because it stores the file the action acts on and enables the item only when
 * that file exists. Clearing deletes the underlying file and fires an UpdateLogViewEvent so views
 * of that log refresh.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.UpdateLogViewEvent;
import ch.e2e.event.EventController;
import ch.e2e.test.TestLogfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LogfilePopupMenu
    extends JPopupMenu {
    private TestLogfile logfile;
    private JMenuItem clearLogfileItem;

    public LogfilePopupMenu(E2EBuilderModule module) {
        addItems(module);
    }

    public void setLogfile(TestLogfile logfile) {
        this.logfile = logfile;
        // When no file exists the clear item is disabled, so clearing is offered only for a log
        // present on disk.
        clearLogfileItem.setEnabled(logfile.exists());
    }

    private void addItems(E2EBuilderModule module) {
        clearLogfileItem = ComponentFactory.createMenuItem(
            "popup.menu.item.clear.logfile", module);
        clearLogfileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLogfile();
            }
        });

        add(clearLogfileItem);
    }

    private void clearLogfile() {
        // File.delete reports failure only through its return value; the update event below is
        // fired either way.
        logfile.getLogfile().delete();
        EventController.fire(new UpdateLogViewEvent(this, logfile));
    }

}
