/*
 * Renders the full-access column of the presets table from the PresetsTableModel's wrapper map
 * rather than from live connections. The text comes from a PresetsCpuTransformer for full access;
 * after the superclass returns, the finally block clears the icon and tooltip, paints red a
 * console whose wrapper has no CPU, and gives full-access entries the full-access colour plus the
 * full-shared icon when another non-private entry uses the same CPU.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.configurationtool.panels.control.PresetsTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.transformer.PresetsCpuTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class PresetsFullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Loaded once for the class and shared by all instances.
     */
    private static Icon fullSharedImage;

    static {
        fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);
    }
    final TeraConfigDataModel configDataModel;
    final PresetsTableModel model;

    public PresetsFullAccessTableCellRenderer(TeraConfigDataModel configDataModel, PresetsTableModel model) {
        setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
        this.configDataModel = configDataModel;
        this.model = model;
        // Disabled rows take the base class's disabled background constants, for both plain and
        // alternating rows.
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
            // The renderer is reused for every cell, so the previous cell's icon and tooltip are
            // cleared first.
            if (this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(JLabel.LEFT);
                setToolTipText(null);
            }
            if (consoleData != null) {
                CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                // A console with no entry in the preset gets no extra colouring.
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if (cdsw.isFullAccess()) {
                        // Example: console A full on CPU 3 and console B video on CPU 3 gives A
                        // the full-shared icon; if B held CPU 3 in private mode instead, A would
                        // get no icon. A wrapper equal to A's own is skipped.
                        boolean hasSharedAccess = false;
                        final Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();
                        for (CpuDataStateWrapper wrapper : cdsws) {
                            if (!wrapper.equals(cdsw) && cdsw.getCpuData().equals(wrapper.getCpuData())) {
                                if (!wrapper.isPrivateAccess()) {
                                    hasSharedAccess = true;
                                    break;
                                }
                            }
                        }
                        if (this instanceof JLabel && hasSharedAccess) {
                            setIcon(fullSharedImage);
                            setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                        }
                        setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                    }
                }

            }
        }

    }

}
