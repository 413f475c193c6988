package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.VideoAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * TableCellRenderer for the video access column of the extended switch table.
 * The cell value is transformed by the {@link VideoAccessCpuTransformer}.
 * @see AlternatingRowTableCellRenderer
 */
public class VideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Creates the renderer.
     */
        
    public VideoAccessTableCellRenderer() {
        setObjectTransformer(new VideoAccessCpuTransformer());
    }

    /**
     * This method specifies the appearance of the TableCell whose color indicates if the console
     * has video only access to its CPU.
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

            // Only video only consoles are coloured. Unlike the other columns, a missing CPU is
            // not marked red here.
            if (null != cpuData && data != null && data.isStatusVideoOnly()) {
                setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
            }
        }
    }

}
