/*
 * Renders a console cell in the private-mode column of a preset table. The base renderer draws the
 * cell, then the foreground is overridden from the console's CPU state wrapper in the model. A
 * console whose wrapper has no CPU is shown in red. Private access is coloured only when the cell
 * is also editable.
 */
package de.welberen.draco.tera.control.web.presets.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.control.web.presets.PresetItemTableModel;
import de.welberen.draco.tera.control.web.presets.renderer.transformer.PresetCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

public class PresetPrivateModeTableCellRenderer extends AlternatingRowTableCellRenderer {

    private final PresetItemTableModel model;

    public PresetPrivateModeTableCellRenderer(PresetItemTableModel model) {
        setObjectTransformer(new PresetCpuTransformer(model, CpuDataStateWrapper.Access.PRIVATE));
        this.model = model;
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            // Values that are not ConsoleData, and consoles without a wrapper, keep the base
            // renderer's colours.
            ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            if (consoleData != null) {
                CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if (cdsw.isPrivateAccess() && table.isCellEditable(row, column)) {
                        setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                    }
                }
            }
        }
    }
}
