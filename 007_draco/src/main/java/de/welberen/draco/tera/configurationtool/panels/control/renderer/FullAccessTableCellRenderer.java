/*
 * Renders the full-access column of a table backed by an ExtendedSwitchTableModel. The superclass
 * prepares the cell first, then the finally block marks the console's CPU state. A console that
 * owns its CPU gets FullAccessColor, plus the full-shared icon when the model reports full shared
 * access. A console using another console's CPU gets the shared icon and VideoAccessColor. A
 * console without a CPU is red.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.ExtendedSwitchTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.openide.util.ImageUtilities;

public class FullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    private static Icon sharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_shared.png", false);
    private static Icon fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);

    
    /**
     * lm is only used to build the FullAccessCpuTransformer handed to the superclass.
     */
    public FullAccessTableCellRenderer(LookupModifiable lm) {
        super();
        setObjectTransformer(new FullAccessCpuTransformer(lm));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The finally block runs after the superclass call returns, so the icon, tooltip and
        // foreground set there replace what the superclass set on this renderer for the current
        // cell.
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            TableModel model = table.getModel();
            // For any other table model, the cell keeps exactly what the superclass rendered.
            if (model instanceof ExtendedSwitchTableModel) {
                // Swing reuses one renderer for every cell, so the previous cell's icon and
                // tooltip must be cleared first.
                if(this instanceof JLabel) {
                    setIcon(null);
                    setHorizontalTextPosition(SwingConstants.LEFT);
                    setToolTipText(null);
                }
                
                // A private CPU gets no marking beyond the reset. A missing CPU, including a value
                // that is not a ConsoleData, falls to the red branch.
                if (null != cpuData && !cpuData.isStatusPrivate()) {                    
                    if (consoleData != null && !consoleData.isVirtual()) {
                        // True when this console is the one the CPU records as its own.
                        if (consoleData.equals(cpuData.getConsoleData())) {
                            if(((ExtendedSwitchTableModel)model).hasFullSharedAccess(consoleData, cpuData)) {
                                if(this instanceof JLabel) {
                                    setIcon(fullSharedImage);
                                    setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                                }
                                // Selected rows use the brighter shade; UIManager must define
                                // FullAccessColor or brighter() is called on null.
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            } else if(!consoleData.isStatusPrivate()) {
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            }
                        } else if(consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                            if(this instanceof JLabel) {
                                setIcon(sharedImage);
                                setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                            }
                            setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                        }
                    }
                } else if (cpuData == null) {
                    setForeground(Color.RED);
                }
            }
        }
    }
}
