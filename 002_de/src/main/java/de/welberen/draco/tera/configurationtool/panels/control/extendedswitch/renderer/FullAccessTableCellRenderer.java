/*
 * Renders the full-access cell of the console-to-CPU table, using colour and an icon to show how
 * the row's console holds its CPU. The base renderer first draws the value through
 * FullAccessCpuTransformer. The finally block then resets and sets icon, tooltip and foreground,
 * but only when the table's model is an ExtendedSwitchTableModel, whose hasFullSharedAccess
 * chooses between the two icons.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.ExtendedSwitchTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.openide.util.ImageUtilities;

public class FullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * The shared icon marks a console that sees a CPU owned by another console; the full-shared
     * icon marks the owning console when the model reports full shared access.
     */
    private static final Icon SHARED_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/shared.png", false);
    private static final Icon FULL_SHARED_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/full_shared.png", false);
    
    public FullAccessTableCellRenderer(LookupModifiable lm) {
        super();
        setObjectTransformer(new FullAccessCpuTransformer(lm));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The adjustments sit in finally so they run after the base renderer has set up the
        // component, and still run if it throws.
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // The CPU comes from getCpuData, falling back to getRdCpuData, as in the other
            // renderers of this table.
            CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            if (cpuData == null) {
                cpuData = null == consoleData ? null : consoleData.getRdCpuData();                
            }

            TableModel model = table.getModel();
            if (model instanceof ExtendedSwitchTableModel) {
                // Icon, text position and tooltip are reset on each call because these properties
                // stay on this object between calls and would otherwise carry over from the
                // previous cell.
                if (this instanceof JLabel) { 
                    setIcon(null);
                    setHorizontalTextPosition(JLabel.LEFT);
                    setToolTipText(null);
                }

                // a private CPU keeps the default color
                if (null != cpuData && !cpuData.isStatusPrivate()) {
                    if (consoleData != null && !consoleData.isVirtual()) {                        
                        // The console owns the CPU when the CPU's console link points back to it.
                        // With full shared access the owner gets the full-shared icon; otherwise a
                        // non-private owner just gets the full-access colour.
                        if (consoleData.equals(cpuData.getConsoleData())) {
                            if (((ExtendedSwitchTableModel) model).hasFullSharedAccess(consoleData, cpuData)) {
                                if (this instanceof JLabel) {
                                    setIcon(FULL_SHARED_IMAGE);
                                    setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                                }
                                // Selected rows use a brighter variant of the colour taken from
                                // the UIManager.
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            } else if (!consoleData.isStatusPrivate()){
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            }
                        } else if (!consoleData.isStatusVideoOnly()) {
                            if (this instanceof JLabel) { 
                                setIcon(SHARED_IMAGE);
                                setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());                            
                            }
                            setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                        }
                    }
                }
                else if (cpuData == null){
                    // Red marks a console with no CPU at all; a private CPU falls through and
                    // keeps the base colours.
                    setForeground(Color.RED);
                }
            }
        }
    }
}
