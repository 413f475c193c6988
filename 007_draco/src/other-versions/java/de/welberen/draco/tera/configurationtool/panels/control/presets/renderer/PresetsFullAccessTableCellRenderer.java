/*
 * Renders a preset table cell for full access. The transformer produces text only when the
 * console's wrapper grants full access, and the renderer sets the text colour. A wrapper without a
 * CPU turns red. A full-access wrapper gets the full access colour, plus a shared icon and tooltip
 * when another non-private wrapper uses the same CPU.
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
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class PresetsFullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    private static final Icon fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);
    private final PresetsTableModel model;

    public PresetsFullAccessTableCellRenderer(PresetsTableModel model) {
        // The same table model serves both the transformer and the wrapper lookups. FULL makes
        // only full-access CPUs produce text.
        this.setObjectTransformer(new PresetsCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
        this.model = model;
        setBackgroundColorDisabled(AlternatingRowTableCellRenderer.BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(AlternatingRowTableCellRenderer.BACKGROUND_ALTERNATE_DISABLED);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Values that are not ConsoleData get only the base rendering and the reset below.
        ConsoleData consoleData = (value instanceof ConsoleData) ? ConsoleData.class.cast(value) : null;

        // Icon, text position and tooltip are reset on every call, because the component is reused
        // across cells.
        if (this instanceof JLabel) {
            setIcon(null);
            setHorizontalTextPosition(JLabel.LEFT);
            setToolTipText(null); // Reset ToolTipText
        }

        if (consoleData != null) {
            CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);

            if (cdsw != null) {
                // Red marks a console whose wrapper has no CPU; no icon or tooltip is set in that
                // case.
                if (cdsw.getCpuData() == null) {
                    setForeground(Color.RED);
                } else if (cdsw.isFullAccess()) {
                    // check if this cpu is also used by another, non-private access

                    boolean hasSharedAccess = false;

                    // Scans all of the model's wrappers for one that is not equal to this one,
                    // references an equal CPU and is not private. The first such match ends the
                    // search.
                    Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();

                    for (CpuDataStateWrapper wrapper : cdsws) {
                        if (!wrapper.equals(cdsw) && cdsw.getCpuData().equals(wrapper.getCpuData())) {
                            if (!wrapper.isPrivateAccess()) {
                                hasSharedAccess = true;
                                break;
                            }
                        }
                    }

                    if (this instanceof JLabel) {
                        if (hasSharedAccess) {
                            setIcon(fullSharedImage);
                            setToolTipText(Bundle.PresetsFullAccessTableCellRenderer_shared_tooltip());
                        }
                    }
                    // Selected rows get a brighter shade of the UIManager colour.
                    setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                }
            }
        }

        return ret;
    }
}
