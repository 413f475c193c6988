/*
 * Renders the cells of the private-access column in the presets table. A PresetsCpuTransformer
 * limited to private access turns each ConsoleData into the displayed value. After the base
 * renderer has run, the foreground is recoloured from the model's wrapper for that console. Red
 * marks a wrapper with no CPU data, and the FullAccessColor UI key marks private access in an
 * editable cell, brightened when the cell is selected.
 */
package de.welberen.draco.tera.configurationtool.panels.control.presets.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.presets.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public class PresetsPrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    private final PresetsTableModel model;

    public PresetsPrivateModeTableCellRenderer(PresetsTableModel model) {
        super();
        
        // The transformer gives null for consoles whose wrapper lacks private access, so those
        // cells show no CPU here.
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.PRIVATE));
        
        this.model = model;
        
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            // Non-ConsoleData values, including null, skip all recolouring and keep the superclass
            // colours.
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            
            if (consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else {
                        // Cells with private access that the table reports as not editable keep
                        // the superclass foreground.
                        if (cdsw.isPrivateAccess() && table.isCellEditable(row, column)) {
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
