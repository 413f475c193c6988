package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

/**
 * Cell renderer adapter that acts like the
 * {@link StatusColoredCellRendererAdapter} but evaluates
 * {@link BaseNodeData#getCurrentDate()} and
 * {@link BaseNodeData#getUpdateDate()} to define the backgroud color of the
 * label managed by the given cell renderer.
 */
public class ExtenderStatusColoredCellRendererAdapter extends StatusColoredCellRendererAdapter {

    private Date currentDate;
    private Date updateDate;

    /**
     * Works like the parent class, but reads the dates only from BaseNodeData and never from
     * SlotItemNodeData.
     */
    @Override
    public Component format(final JTable table, final Node node, final Component comp, final boolean isSelected, final int row, final int column) {
        // try to determine the data from the BaseNodeData instance
        BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);

        if (baseData != null) {
            currentDate = baseData.getCurrentDate();
            updateDate = baseData.getUpdateDate();
            comp.setBackground(comp.getBackground());
        }

        // When a newer firmware exists, State.Ok replaces any background set above.
        if (hasNewerFirmware(currentDate, updateDate)) {
            comp.setBackground(UIManager.getColor("State.Ok"));
        }
        return comp;
    }

}
