/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, creates components whose
 * text is the module's translation of a key; the key is also the component's name. */
package ch.e2e.builder.base.gui;

import ch.e2e.builder.base.module.E2EBuilderModule;
import ch.e2e.swing.InputCheckBox;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

public class ComponentFactory {

    private ComponentFactory() {
    }

    public static JButton createButton(String key, E2EBuilderModule module) {
        return named(new JButton(translate(key, module)), key);
    }

    public static JLabel createLabel(String key, E2EBuilderModule module) {
        return named(new JLabel(translate(key, module)), key);
    }

    public static JMenuItem createMenuItem(String key, E2EBuilderModule module) {
        return named(new JMenuItem(translate(key, module)), key);
    }

    public static InputCheckBox createCheckBox(String key, E2EBuilderModule module) {
        return named(new InputCheckBox(translate(key, module)), key);
    }

    private static <T extends JComponent> T named(T component, String key) {
        component.setName(key);
        return component;
    }

    /** module may be null (a component made before its owner knows the module): the key is the text then. */
    private static String translate(String key, E2EBuilderModule module) {
        return module == null ? key : module.getTranslation(key);
    }
}
