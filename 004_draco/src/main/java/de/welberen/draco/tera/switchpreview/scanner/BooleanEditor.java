/*
 * Supplies one JCheckBox that the table shows while a Boolean cell is edited.
 * getTableCellEditorComponent loads the cell's value and colours into it, the box's action
 * listener calls stopCellEditing, and the table then reads getCellEditorValue to store the result.
 */
package de.welberen.draco.tera.switchpreview.scanner;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits the scan flag of a CPU column with a centred check box. A click toggles the box and ends
 * the edit at once, so the new value goes straight to the model.
 */
public class BooleanEditor extends AbstractCellEditor implements TableCellEditor {

    private final JCheckBox checkBox;

    public BooleanEditor() {
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setOpaque(true);
        checkBox.setBorderPainted(false);
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // stopCellEditing from AbstractCellEditor notifies the editor listeners; for a
                // JTable this makes it fetch getCellEditorValue and write it to the model.
                stopCellEditing();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (isSelected) {
            checkBox.setBackground(table.getSelectionBackground());
            checkBox.setForeground(table.getSelectionForeground());
        } else {
            checkBox.setBackground(Color.WHITE);
            checkBox.setForeground(table.getForeground());
        }
        // Boolean.TRUE.equals treats null and any non-Boolean value as unchecked.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        return checkBox;
    }

    @Override
    public Object getCellEditorValue() {
        // Always a Boolean, never null, whatever the cell held before.
        return Boolean.valueOf(checkBox.isSelected());
    }
}
