/*
 * Renders the cells of the full-access column in the presets table. A PresetsCpuTransformer
 * limited to full access supplies the value. After the base renderer runs, the icon, tooltip and
 * foreground are reset and then set again from the console's CpuDataStateWrapper. Missing CPU data
 * turns the text red. Full access takes the FullAccessColor UI key, brighter when selected, and
 * gets an icon with a tooltip when another wrapper in the model uses the same CPU without private
 * access.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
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
    
    /**
     * Loaded once for the class; the false argument asks ImageUtilities for the icon without
     * localized variants.
     */
    private final static Icon FULL_SHARED_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);

    private final PresetsTableModel model;

    public PresetsFullAccessTableCellRenderer(PresetsTableModel model) {
        super();
        
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
        
        this.model = model;
        
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            // The decoration in finally runs after the superclass call, so it replaces whatever
            // icon, tooltip or colour that call left.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;

            // A Swing renderer is reused for many cells, so icon, text position and tooltip are
            // cleared on every call; otherwise one cell's shared marker would appear on later
            // cells.
            if (this instanceof JLabel) {
                ((JLabel)this).setIcon(null);
                ((JLabel)this).setHorizontalTextPosition(SwingConstants.LEFT);
                ((JLabel)this).setToolTipText(null);
            }
            
            
            if (consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else {
                        if (cdsw.isFullAccess()) {
                            // Scans every wrapper in the model for a different one pointing at the
                            // same CPU data; the first such wrapper without private access marks
                            // the CPU as shared and ends the loop. Example: two consoles with full
                            // access to one CPU both get the icon, but if the only other wrapper
                            // on that CPU has private access, no icon is shown.
                            boolean shared = false;

                            final Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();
                            
                            for (CpuDataStateWrapper wrapper : cdsws) {
                                // The current wrapper is excluded by equals, so it never counts as
                                // sharing with itself.
                                if (!wrapper.equals(cdsw)) {
                                    if (cdsw.getCpuData().equals(wrapper.getCpuData())) {
                                        if (!wrapper.isPrivateAccess()) {
                                            shared = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // The icon and tooltip are set only for a shared CPU; the text
                            // position was already set to LEFT, which places the text left of the
                            // icon.
                            if (this instanceof JLabel && shared) {
                                ((JLabel)this).setIcon(FULL_SHARED_IMAGE);
                                ((JLabel)this).setToolTipText(Bundle.PresetsFullAccessTableCellRenderer_shared_tooltip());
                            }
                            
                            setForeground(
                                isSelected 
                                        ? UIManager.getColor("FullAccessColor").brighter()  //NOI18N
                                        : UIManager.getColor("FullAccessColor")); //NOI18N
                        } 
                    }
                }
            }
        }
    }
    
}
