package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.renderer;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.ExtendedSwitchTableModel;
import de.welberen.draco.tera.configurationtool.panels.control.extendedswitch.transformer.FullAccessCpuTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.openide.util.ImageUtilities;

/**
 * TableCellRenderer for the full access column of the {@link ExtendedSwitchTableModel}.
 * The cell value is transformed by the {@link FullAccessCpuTransformer}.
 * @see AlternatingRowTableCellRenderer
 */
public class FullAccessTableCellRenderer extends AlternatingRowTableCellRenderer {

    private static final Icon sharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_shared.png", false);
    private static final Icon fullSharedImage = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_full_shared.png", false);

    /**
     * Creates the renderer.
     * 
     * @param lookupModifiable the lookup
     */
        
    public FullAccessTableCellRenderer(final LookupModifiable lookupModifiable) {
        setObjectTransformer(new FullAccessCpuTransformer(lookupModifiable));
    }

    /**
     * This method specifies the appearance of the TableCell whose color and icon indicate the kind of
     * access the console has to its CPU (full access, full shared or shared access).
     * @param table the <code>JTable</code>
     * @param value the value to assign to the cell at <code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param column the column of the cell to render
     * @return the configured component
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Styling runs in finally, after the base renderer has set text and colours, so the
        // settings below override it. They are also applied if the base call throws.
        try {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } finally {
            final ConsoleData data = value instanceof ConsoleData ? ConsoleData.class.cast(value) : null;
            final CpuData cpuData = null == data ? null : data.getCpuData();
            final TableModel model = table.getModel();
            if (model instanceof ExtendedSwitchTableModel) {
                // A renderer instance is reused for every cell, so icon, text position and tooltip
                // are reset on each call. Otherwise a previous cell's shared icon would carry
                // over.
                if (this instanceof JLabel) {
                    setIcon(null);
                    setHorizontalTextPosition(SwingConstants.LEFT);
                    setToolTipText(null);
                }

                // A CPU in private mode gets no styling in this column. Neither does one whose
                // console is virtual.
                if (null != cpuData && !cpuData.isStatusPrivate()) {
                    if (data == null || data.isVirtual()) {
                    } else if (data.equals(cpuData.getConsoleData())) {
                        // Full shared access gets its own icon on top of the full access colour.
                        if(((ExtendedSwitchTableModel) model).hasFullSharedAccess(data, cpuData)) {
                            if (this instanceof JLabel) {
                                setIcon(fullSharedImage);
                                setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                            }
                            // Selected cells get the brighter shade of the colour.
                            setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                        } else if(!data.isStatusPrivate()) {
                            setForeground(isSelected ? UIManager.getColor("FullAccessColor").brighter() : UIManager.getColor("FullAccessColor"));
                        }
                    } else {
                        // Other consoles switched to this CPU are marked as shared unless they are
                        // video only.
                        if (data.getCpuData() != null && !data.isStatusVideoOnly()) {
                            if (this instanceof JLabel) {
                                setIcon(sharedImage);
                                setToolTipText(Bundle.FullAccessTableCellRenderer_shared_tooltip());
                            }
                            setForeground(isSelected ? UIManager.getColor("VideoAccessColor").brighter() : UIManager.getColor("VideoAccessColor"));
                        }
                    }
                } else if (cpuData == null) {
                    setForeground(Color.RED);
                }
            }
        }
    }

}
