/*
 * Builds a context menu with a single item that asks for a new library by firing a
 * CreateLibraryEvent. The menu creates nothing itself and keeps no state.
 */
package ch.e2e.builder.regtest.model;

import ch.e2e.builder.base.gui.ComponentFactory;
import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.builder.regtest.event.CreateLibraryEvent;
import ch.e2e.event.EventController;
import ch.e2e.resource.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LibrariesRootPopupMenu
    extends JPopupMenu {

    public LibrariesRootPopupMenu(E2EBuilderModule module) {
        addItems(module);
    }

    /**
     * Runs from the constructor, so an override must not rely on field initialisers of its own
     * subclass.
     */
    protected void addItems(E2EBuilderModule module) {
        JMenuItem createItem = ComponentFactory.createMenuItem(
            "popup.menu.item.library.create", module);
        createItem.setIcon(ImageLoader.loadIcon(
            "ch/e2e/builder/regtest/images/create.library.icon.gif", true));
        createItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createLibrary();
            }
        });
        add(createItem);
    }

    private void createLibrary() {
        // The menu is passed as the event source so listeners can see where the request came from.
        EventController.fire(new CreateLibraryEvent(this));
    }
}
