/*
 * Renders a console cell of an extended-switch table, the text coming from
 * FullAccessCpuTransformer and the decoration from the console's live CPU connection. After the
 * superclass builds the component, the finally block resets icon and tooltip, then picks icon,
 * tooltip and foreground: the full-access colour and, if the model reports full shared access, the
 * full-shared icon when this console is the CPU's own console; the shared icon and video-access
 * colour when another console holds it; red when the console has no CPU. Selected rows use a
 * brighter shade.
 */
package de.welberen.draco.tera.configurationtool.panels.control.renderer;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.ExtendedSwitchTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.openide.util.ImageUtilities;

public class FullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    /**
     * Loaded once per class in the static block and shared by every instance.
     */
    private static Icon sharedImage;
    private static Icon fullSharedImage;

    static {
        sharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_shared.png", false);
        fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);
    }

    public FullAccessTableCellRenderer(TeraConfigDataModel configDataModel) {
        setObjectTransformer(new FullAccessCpuTransformer(configDataModel));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            // Runs after super returns, so these changes apply to the component being returned;
            // values that are not consoles get nothing beyond the reset below.
            final ConsoleData consoleData = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            final CpuData cpuData = null == consoleData ? null : consoleData.getCpuData();
            final TableModel model = table.getModel();
            if (model instanceof ExtendedSwitchTableModel) {
                // The same renderer paints every cell, so the previous cell's icon and tooltip
                // must be cleared first.
                if (this instanceof JLabel) {
                    setIcon(null);
                    setHorizontalTextPosition(JLabel.LEFT);
                    setToolTipText(null);
                }
                // A CPU in private status, or a virtual console, keeps the colours set by the
                // superclass.
                if (null != cpuData && !cpuData.isStatusPrivate()) {
                    if (consoleData !=null && !consoleData.isVirtual()) {                        
                        // This console is the one the CPU records as its own; the model then
                        // decides whether that full access is also shared.
                        if (consoleData.equals(cpuData.getConsoleData())) {
                            if (((ExtendedSwitchTableModel) model).hasFullSharedAccess(consoleData, cpuData)) {
                                if (this instanceof JLabel) {
                                   setIcon(fullSharedImage);
                                   setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                                }                                
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            } else if (!consoleData.isStatusPrivate()) {
                                setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                            }
                        } else {
                            // Otherwise the CPU records another console as its own; unless this
                            // console is video-only, it is shown as sharing that CPU.
                            if (consoleData.getCpuData() != null && !consoleData.isStatusVideoOnly()) {
                                if (this instanceof JLabel) {
                                   setIcon(sharedImage);
                                   setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                                }
                                setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                            }
                        }
                    }
                } else if (cpuData == null) {
                    setForeground(Color.RED);
                }
            }
        }
    }

}
