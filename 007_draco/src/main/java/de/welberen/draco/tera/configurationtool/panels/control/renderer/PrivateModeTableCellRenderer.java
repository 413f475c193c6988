/*
 * Renders the private-mode column of the extended switch table from the ConsoleData itself rather
 * than from a model. After the superclass prepares the cell, the finally block clears icon and
 * tooltip. It then colours private consoles with a CPU in FullAccessColor while the cell is
 * editable, and paints cells without a CPU red.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.PrivateModeCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    public PrivateModeTableCellRenderer() {
        super();
        setObjectTransformer(new PrivateModeCpuTransformer());

        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // A value that is not a ConsoleData yields a null CPU, so such cells are painted red
            // just like consoles without a CPU.
            CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            
            if(this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(SwingConstants.LEFT);
                setToolTipText(null);
            }
            
            // A private console in a non-editable cell matches neither branch and keeps the
            // superclass foreground.
            if(null != cpuData && consoleData != null && consoleData.isStatusPrivate() && table.isCellEditable(row, column)) {
                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
            } else if(cpuData == null) {
                setForeground(Color.RED);
            }
        }
    }
}
