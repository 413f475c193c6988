/*
 * Renders the video-access column of the presets table from the CpuDataStateWrapper that the
 * PresetsTableModel holds for each console. After the superclass prepares the cell, consoles with
 * no CPU turn red. Video-access consoles turn VideoAccessColor, brighter when selected.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.presets.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public class PresetsVideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {
    private final PresetsTableModel model;
    
    public PresetsVideoAccessTableCellRenderer(final PresetsTableModel model) {
        super();
        // The transformer gets the same model this renderer later queries, together with the video
        // access kind.
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.VIDEO));
        this.model = model;
        
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            
            // Values that are not a ConsoleData, and consoles without a wrapper, keep the
            // superclass rendering.
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            if(consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
            
                if(cdsw != null) {
                    // The missing-CPU check comes first, so red wins over any recorded access.
                    if(cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if(cdsw.isVideoAccess()) {
                        // Unlike the private-mode renderer, this colour is applied whether or not
                        // the cell is editable.
                        setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                    }
                }
            }
        }
    }
}
