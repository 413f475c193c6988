/*
 * Renders presets table cells with alternating row backgrounds. The cell text comes from a
 * PresetsCpuTransformer set to video access. The renderer then recolours the text of console rows
 * using the CpuDataStateWrapper that the table model returns for each console. A wrapper without a
 * CPU makes the text red. A wrapper with video access uses the look-and-feel colour
 * "VideoAccessColor", brightened on selected rows.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public class PresetsVideoAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Kept so that each console's CPU state can be looked up while rendering.
     */
    final PresetsTableModel model;

    public PresetsVideoAccessTableCellRenderer(final PresetsTableModel model) {
        super();
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.VIDEO));
        this.model = model;
        // Disabled cells use the base class's standard disabled backgrounds for both plain and
        // alternate rows.
        setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // The recolouring sits in finally, so it runs after the superclass has set up the renderer
        // and before its component is returned.
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            // Non-console values, including null, keep the foreground the superclass chose.
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            if (consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                // With no wrapper, or with a CPU but no video access, the superclass foreground
                // stays.
                if (cdsw != null) { 
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    }
                    else if (cdsw.isVideoAccess()) { 
                        // Selected rows use Color.brighter() of the same UIManager colour.
                        setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                    }
                }
            }
        }
    }
}
