package de.welberen.draco.common.table;

import java.lang.reflect.Field;

import javax.swing.JTable;

import org.openide.explorer.propertysheet.PropertySheet;

/**
 * This class uses reflection to get specified access to the private
 * {code}org.openide.explorer.propertysheet.PropertySheet.table{code} field
 * in order to adjust the width of the first column of the property
 * sheet.
 *
 */
public class ExtPropertySheet extends PropertySheet {

    private JTable table;

    public ExtPropertySheet() {
        try {
            // Reads PropertySheet's private field by name. If the field is missing or cannot be
            // accessed, the error is ignored and table stays null.
            Field tableField = PropertySheet.class.getDeclaredField("table");
            tableField.setAccessible(true);
            table = (JTable) tableField.get(this);
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException ignore) {
        }
    }

    /**
     * Provide all modifications in the {code}table{code} member here.
     * @param widht Specifies the preferred and maximum width of the first column (name of properties).
     */
    public void setPropertyNameColumnWidth(int widht) {
        // Does nothing while table is null or has no columns. The first column gets the same
        // preferred and maximum width, and resizing goes to the last column.
        if(table != null && table.getColumnCount() > 0) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.getColumnModel().getColumn(0).setPreferredWidth(widht);
            table.getColumnModel().getColumn(0).setMaxWidth(widht);
        }
    }
}
