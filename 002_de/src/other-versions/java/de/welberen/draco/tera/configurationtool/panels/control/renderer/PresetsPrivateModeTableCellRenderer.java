/*
 * Renders the private-mode column of the presets table from the PresetsTableModel wrapper of each
 * console, with text from a PresetsCpuTransformer for private access. After the superclass
 * returns, a wrapper without a CPU is painted red and a private entry gets the full-access colour,
 * brighter when selected, but only while the cell is editable.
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

public class PresetsPrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    final PresetsTableModel model;

    public PresetsPrivateModeTableCellRenderer(PresetsTableModel model) {
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.PRIVATE));
        this.model = model;
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // Values that are not consoles, and consoles without an entry, keep the superclass
            // colours.
            if (consoleData != null) {
                final CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if (cdsw.isPrivateAccess()) {
                        // When the table reports the cell as not editable, private entries keep
                        // the colour the superclass set.
                        if (table.isCellEditable(row, column)) {
                            setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                        }
                    }
                }

            }
        }
    }

}
