/*
 * Renders a console cell in the full-access column of a preset table. The base renderer draws the
 * cell first. The finally block then recolours this renderer from the console's CPU state wrapper,
 * which comes from the table model. A console whose wrapper has no CPU is shown in red. Full
 * access uses the themed FullAccessColor, brightened when selected. An icon and tooltip are added
 * when some other console uses the same CPU without private access.
 */
package de.welberen.draco.tera.control.web.presets.renderer;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.control.web.presets.PresetItemTableModel;
import de.welberen.draco.tera.control.web.presets.renderer.transformer.PresetCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class PresetFullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Loaded once and shared by every instance.
     */
    private static final Icon FULL_SHARED_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/full_shared.png", false);
    private final PresetItemTableModel model;

    public PresetFullAccessTableCellRenderer(PresetItemTableModel model) {
        setObjectTransformer(new PresetCpuTransformer(model, CpuDataStateWrapper.Access.FULL));
        this.model = model;
        setBackgroundColorDisabled(BACKGROUND_DISABLED);
        setBackgroundColorAlternateDisabled(BACKGROUND_ALTERNATE_DISABLED);
        
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            // The renderer is reused for every cell, so the icon, text position and tooltip are
            // reset on each call; without this, one cell's shared icon would appear on later
            // cells.
            if (this instanceof JLabel) {
                setIcon(null);
                setHorizontalTextPosition(JLabel.LEFT);
                setToolTipText(null);
            }
            if (consoleData != null) {
                CpuDataStateWrapper cdsw = model.getCpuDataStateWrapper(consoleData);
                if (cdsw != null) {
                    if (cdsw.getCpuData() == null) {
                        setForeground(Color.RED);
                    } else if (cdsw.isFullAccess()) {
                        boolean hasSharedAccess = false;
                        // Scans every wrapper in the model for another console on the same CPU.
                        // For example, if console A has full access to CPU X and console B has
                        // video access to X, A gets the icon. If B is in private mode, it does not
                        // count.
                        Collection<CpuDataStateWrapper> cdsws = model.getCpuDataStateWrapper();
                        for (CpuDataStateWrapper wrapper : cdsws) {
                            if (!wrapper.equals(cdsw) && cdsw.getCpuData().equals(wrapper.getCpuData()) && !wrapper.isPrivateAccess()) {
                                hasSharedAccess = true;
                                break;
                            }
                        }
                        
                        if (this instanceof JLabel && hasSharedAccess) {
                            setIcon(FULL_SHARED_IMAGE);
                            setToolTipText(Bundle.PresetFullAccessTableCellRenderer_shared_tooltip());
                        }
                        // Selected rows get a brighter shade of the themed colour.
                        setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                    }
                }
            }
        }
    }
}
