package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.PrivateModeCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * TableCellRenderer for the private mode column of the extended switch table.
 * The cell value is transformed by the {@link PrivateModeCpuTransformer}.
 * @see AlternatingRowTableCellRenderer
 */
public class PrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Creates the renderer.
     */
    public PrivateModeTableCellRenderer() {
        // Uses the base class's disabled background colours for this column.
        setObjectTransformer(new PrivateModeCpuTransformer());
        setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    }

    /**
     * This method specifies the appearance of the TableCell.
     * @param table the <code>JTable</code>
     * @param value the value to assign to the cell at <code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param column the column of the cell to render
     * @return the configured component
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Styling runs in finally, after the base renderer, so it overrides the colours that were
        // set there.
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData data = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            final CpuData cpuData = null == data ? null : data.getCpuData();
            // The instance is reused for all cells, so the icon and tooltip state is cleared on
            // every call.
            if (this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(SwingConstants.LEFT);
                setToolTipText(null);
            }
            // The colour depends on the console's private status and on whether the cell is
            // editable. The text depends on the CPU's private status, so a cell can show text
            // without the colour.
            if (null != cpuData && data != null && data.isStatusPrivate() && table.isCellEditable(row, column)) {
                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
            } else if (cpuData == null) {
                setForeground(Color.RED);
            }
        }
    }

}
