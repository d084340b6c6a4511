/*
 * Renders the nodes of a test suite tree as labels. The superclass draws each cell first, then
 * this code adjusts the label by node kind: OptionContainer nodes get an icon from their type and,
 * when owned by a nested library suite, an italic font. Testcase nodes get the icon of their
 * test's type.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.swing.model.AbstractTreeModel;
import ch.e2e.swing.renderer.CellRenderer;
import ch.e2e.swing.renderer.RendererPreferences;
import ch.e2e.test.OptionContainer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * <dl><dt><b>Source code information:</b></dt><dd>
 * Class {@code ch.e2e.builder.regtest.gui.TestSuiteTreeCellRenderer.java}<br>
 * Tree cell renderer for the testsuites.
 * </dd></dl>
 */
public class TestSuiteTreeCellRenderer extends CellRenderer {

    /**
     * Builds default renderer preferences from the given tree model.
     */
    public TestSuiteTreeCellRenderer (AbstractTreeModel treeModel) {
       super( new RendererPreferences (treeModel));
    }

    public TestSuiteTreeCellRenderer(RendererPreferences preferences) {
        super (preferences);
    }
    
    @Override
    public Component getTreeCellRendererComponent (JTree tree,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean expanded,
                                                   boolean leaf,
                                                   int row,
                                                   boolean hasFocus) {
        // The cast requires the superclass to return a JLabel; that label is changed in place and
        // returned.
        var component = (JLabel) super.getTreeCellRendererComponent( tree
                                                                   , value
                                                                   , isSelected
                                                                   , expanded
                                                                   , leaf
                                                                   , row
                                                                   , hasFocus);
        Icon icon = null;
        if (value instanceof OptionContainer) {
            var optionContainer = (OptionContainer) value;
            if (optionContainer.getOwner() instanceof TreeTestSuite) {
            	var testSuite = (TreeTestSuite) optionContainer.getOwner();
            	// Only nested library suites are italic; a library suite with no parent keeps the
            	// default font.
            	if (testSuite.isLibrary() && (testSuite.getParent() != null)) {
            		// Keeps the current font name and size; Font.ITALIC replaces the whole style,
            		// so a bold font becomes plain italic.
            		var font = new Font( component.getFont().getName()
            						   , Font.ITALIC
            						   , component.getFont().getSize());
            		component.setFont (font);
            	}
            }
            // Set for every OptionContainer, whether or not its owner is a library suite.
            icon = ((OptionContainer) value).getType().getIcon();
        } else if (value instanceof Testcase) {
        	icon = ((Testcase) value).getTest().getType().getIcon();
        }
        // With a null icon, the label keeps whatever icon the superclass set.
        if (icon != null) {
        	component.setIcon (icon);
        }
        return component;
    }
} // TestSuiteTreeCellRenderer
