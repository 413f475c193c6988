/*
 * Renders integer status cells centred and colours their background by testing status bit masks in
 * a fixed order, where the first matching mask wins.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.table.renderer.RowTableCellRenderer;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class StatusTableCellRenderer extends RowTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Passes false for isSelected, so the superclass never paints selection highlighting on
        // these cells.
        Component comp = super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.CENTER);

        if (value instanceof Integer) {
            Integer status = (Integer)value;
            // Mask 0b110000 covers bits 4 and 5, and a match here skips the tests for bit 3 and
            // for bits 6 to 12. Non-Integer values and unmatched statuses keep the superclass
            // background.
            if (Utilities.areBitsSet(status, false, 0b110000)) {
                comp.setBackground(UIManager.getColor("State.Warning"));
            } else if (Utilities.areBitsSet(status, false, 0b000000001000)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            } else if (Utilities.areBitsSet(status, false, 0b1111111000000)) {
                comp.setBackground(UIManager.getColor("State.Critical"));
            }
        }

        return comp;
    }

}
