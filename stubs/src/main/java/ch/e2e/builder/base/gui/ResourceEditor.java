/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, edits key/value
 * properties in a table; OK writes the rows back into the map. */
package ch.e2e.builder.base.gui;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class ResourceEditor extends E2EBuilderDialog {

    private final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Key", "Value"}, 0);
    private final JTable table = new JTable(rows);

    private ResourceEditor(Map<?, ?> resources) {
        super("Edit Properties", "Properties", "Edit, add or remove properties.", OK_BUTTON | CANCEL_BUTTON);
        for (Map.Entry<?, ?> entry : resources.entrySet()) {
            rows.addRow(new Object[] {String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
        }
        table.setName("resources");
        add(new JScrollPane(table), BorderLayout.CENTER);

        JButton addButton = new JButton("Add");
        addButton.setName("add");
        addButton.addActionListener(e -> rows.addRow(new Object[] {"", ""}));
        addButton(addButton, SwingConstants.LEFT, false);
        JButton removeButton = new JButton("Remove");
        removeButton.setName("remove");
        removeButton.addActionListener(e -> removeSelectedRows());
        addButton(removeButton, SwingConstants.LEFT, false);
    }

    /**
     * Lets the user edit the properties; on OK the map holds the rows of the table (rows without key are dropped).
     *
     * @return true when the user pressed OK
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean editResources(Map resources) {
        ResourceEditor editor = new ResourceEditor(resources);
        try {
            if (editor.showDialog() != 1) {
                return false;
            }
            resources.clear();
            for (int row = 0; row < editor.rows.getRowCount(); row++) {
                String key = String.valueOf(editor.rows.getValueAt(row, 0)).trim();
                if (key.length() > 0) {
                    resources.put(key, String.valueOf(editor.rows.getValueAt(row, 1)));
                }
            }
            return true;
        } finally {
            editor.dispose();
        }
    }

    protected boolean doOnOk() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        return true;
    }

    public int getMinimumWidth() {
        return 450;
    }

    public int getMinimumHeight() {
        return 300;
    }

    private void removeSelectedRows() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        int[] selected = table.getSelectedRows();
        for (int i = selected.length - 1; i >= 0; i--) {
            rows.removeRow(selected[i]);
        }
    }
}
