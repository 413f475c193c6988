/*
 * Renders the full-access column of the presets table, reading each console's access state from
 * the PresetsTableModel rather than from the console. After the superclass prepares the cell, the
 * finally block clears the icon and tooltip and paints consoles without a CPU red. Full-access
 * consoles get FullAccessColor, plus the full-shared icon when another non-private entry of the
 * preset uses the same CPU.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class PresetsFullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    private static Icon fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);
    /**
     * Used on every render, both to find this console's wrapper and to scan all wrappers for
     * sharing.
     */
    private final PresetsTableModel model;
    public PresetsFullAccessTableCellRenderer(final PresetsTableModel model) {
        super();
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
        this.model = model;
        
        // Disabled cells use the superclass's disabled background constants for plain and
        // alternate rows.
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            
            // One renderer paints every cell, so the icon and tooltip left by the previous cell
            // are cleared.
            if(this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(SwingConstants.LEFT);
                setToolTipText(null);
            }
            
            if(consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);

                // Values that are not a ConsoleData, consoles without a wrapper, and wrappers with
                // neither a missing CPU nor full access keep the superclass rendering.
                if(cdsw != null) {
                    if(cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if(cdsw.isFullAccess()) {
                        // shared when another non-private entry uses the same CPU
                        boolean hasSharedAccess = false;
                        final Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();
                        for(CpuDataStateWrapper wrapper : cdsws) {
                            // This is a linear scan on every render of a full-access cell.
                            // Example: wrapper A (CPU X, full) and wrapper B (CPU X, video) mark A
                            // as shared. If B were private, A would not be shared.
                            if(!wrapper.equals(cdsw) && cdsw.getCpuData().equals(wrapper.getCpuData()) && !wrapper.isPrivateAccess()) {
                                hasSharedAccess = true;                        
                                break;
                            }
                        }
                        
                        if(this instanceof JLabel && hasSharedAccess) {
                            setIcon(fullSharedImage);
                            setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                        }
                        
                        
                        // Selected rows get the brighter shade of FullAccessColor.
                        setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                    }
                }
            }
        }
    }
}
