/*
 * Renders the private-mode cell. The base renderer draws the value through
 * PrivateModeCpuTransformer, then the finally block clears icon and tooltip and colours the text
 * according to the row's console and CPU. Unlike the full-access renderer, it does not check the
 * model type.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.PrivateModeCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class PrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    public PrivateModeTableCellRenderer() {
        super();
        setObjectTransformer(new PrivateModeCpuTransformer());
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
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

            // The full-access colour needs a connected CPU, a private console and an editable
            // cell. In ExtendedSwitchTableModel, users who may not edit private mode therefore
            // never see it.
            if (null != cpuData && consoleData != null && consoleData.isStatusPrivate() && table.isCellEditable(row, column)) {                
                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
            } else if (cpuData == null){
                setForeground(Color.RED);
            }
        }
    }
}
