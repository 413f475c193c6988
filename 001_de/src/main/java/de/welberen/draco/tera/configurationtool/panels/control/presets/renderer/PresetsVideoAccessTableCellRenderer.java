/*
 * Renders the cells of the video-access column in the presets table. A PresetsCpuTransformer
 * limited to video access supplies the shown value. Once the base renderer has run, the foreground
 * is reset from the model's CpuDataStateWrapper for the row's console. A wrapper without CPU data
 * turns the text red, and video access uses the VideoAccessColor UI key, brighter for selected
 * rows.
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

public class PresetsVideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    private final PresetsTableModel model;

    public PresetsVideoAccessTableCellRenderer(PresetsTableModel model) {
        super();
        
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.VIDEO));
        
        this.model = model;
        
        // Disabled rows take the inherited disabled backgrounds for both the plain and the
        // alternate row colour.
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            
            if (consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else {
                        // Unlike the private-access renderer, this check does not look at whether
                        // the cell is editable.
                        if (cdsw.isVideoAccess()) {
                            setForeground(
                                isSelected 
                                        ? UIManager.getColor("VideoAccessColor").brighter()  //NOI18N
                                        : UIManager.getColor("VideoAccessColor")); //NOI18N
                        } 
                    }
                }
            }
        }
    }
    
}
