/*
 * Renders the video-only cell. The base renderer draws the value through
 * VideoAccessCpuTransformer, then the finally block clears icon and tooltip and applies the
 * video-access colour when the row's console is video-only and has a CPU.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.VideoAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class VideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    public VideoAccessTableCellRenderer() {
        super();
        setObjectTransformer(new VideoAccessCpuTransformer());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // The CPU comes from getCpuData, falling back to getRdCpuData.
            CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            if (cpuData == null) {
                cpuData = null == consoleData ? null : consoleData.getRdCpuData();                
            }

            if (this instanceof JLabel) { 
                setIcon(null);
                setHorizontalTextPosition(JLabel.LEFT);
                setToolTipText(null);
            }

            // Only the video-access colour is set here. Unlike the other two renderers there is no
            // red case for a console without a CPU, so such cells keep the base colours.
            if (null != cpuData && consoleData != null && consoleData.isStatusVideoOnly()) {
               setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
            }
        }
    }
}
