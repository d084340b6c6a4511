/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, the host's icons,
 * taken from the look and feel. */
package ch.e2e.builder.base.resource;

import javax.swing.Icon;
import javax.swing.UIManager;

public class E2EBuilderIcons {

    public static final Icon FILE_OPEN_ICON = UIManager.getIcon("Tree.openIcon");

    public static final Icon PROJECT_ICON = UIManager.getIcon("FileView.directoryIcon");

    private E2EBuilderIcons() {
    }
}
