/*
 * Renders a grid status value centered and colors its background by which status bits are set,
 * leaving non-Integer values as the base renderer draws them.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.datamodel.utils.Utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class StatusTableCellRenderer extends RowTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passes false for isSelected, so the base renderer is always asked for the unselected
        // look before the status color is applied.
        Component comp = super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);

        setHorizontalAlignment(SwingConstants.CENTER);
        if (value instanceof Integer) {
            Integer status = (Integer) value;
            // status bit masks, checked in order: warning, ok, critical
            if (Utilities.areBitsSet(status, false, 48)) {
                comp.setBackground(UIManager.getColor("State.Warning"));
            } else if (Utilities.areBitsSet(status, false, 8)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            } else if (Utilities.areBitsSet(status, false, 32704)) {
                comp.setBackground(UIManager.getColor("State.Critical"));
            }
        }
        return comp;
    }
}
