/*
 * Renders the video-access column of the extended switch table from the ConsoleData itself. After
 * the superclass prepares the cell, the finally block clears icon and tooltip, then gives
 * video-only consoles that have a CPU the VideoAccessColor, brighter when selected.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.VideoAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class VideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * The superclass's disabled background colours are left as they are.
     */
    public VideoAccessTableCellRenderer() {
        super();
        setObjectTransformer(new VideoAccessCpuTransformer());
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // There is no red branch, so a missing CPU or a value that is not a ConsoleData keeps
            // the superclass foreground.
            CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            
            if(this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(SwingConstants.LEFT);
                setToolTipText(null);
            }
            // Only the video-only status counts; editability is not checked.
            if(null != cpuData && consoleData != null && consoleData.isStatusVideoOnly()) {
                setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
            }
        }
    }
}
