package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.firmware.renderer.adapter.CellRendererAdapter;

import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;

import java.awt.Component;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

/**
 * Cell renderer adapter testig the lookup of the given node for the
 * provided {@link SlotItemNodeData} and {@link BaseNodeData} instance to gather
 * the data needed to evaluate and handle a firmware upgrade relevant status
 * information.
 * The background color is the "State.Ok" UI color when a newer firmware
 * is available for update.
 */
public class StatusColoredCellRendererAdapter implements CellRendererAdapter {

    private Date currentDate;
    private Date updateDate;

    /**
     * Slot data wins over base data when a node holds both in its lookup.
     */
    @Override
    public Component format(final JTable table, final Node node, final Component comp, final boolean isSelected, final int row, final int column) {
        // try to determine the data from the SlotItemNodeData instance
        currentDate = null;
        updateDate = null;
        SlotItemNodeData slotItemData = node.getLookup().lookup(SlotItemNodeData.class);

        if (slotItemData != null) {
            currentDate = toDate(slotItemData.getCurrentDate());
            updateDate = toDate(slotItemData.getUpdateDate());
            comp.setBackground(comp.getBackground());
        } else {
            // try to determine the data from the BaseNodeData instance
            BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);

            if (baseData != null) {
                currentDate = baseData.getCurrentDate();
                updateDate = baseData.getUpdateDate();
                comp.setBackground(comp.getBackground());
            }
        }

        // State.Ok replaces whatever background the cell had before.
        if (hasNewerFirmware(currentDate, updateDate)) {
            comp.setBackground(UIManager.getColor("State.Ok"));
        }
        return comp;
    }

    /**
     * Returns true only when the update date is strictly later than the current date, or when only
     * the update date is known. Equal dates give false. A null current date with a set update date
     * gives true. A null update date always gives false.
     */
    protected boolean hasNewerFirmware(Date currentDate, Date updateDate) {
        if (currentDate != null && updateDate != null) {
            return currentDate.before(updateDate);
        } else if (currentDate == null && updateDate != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slot item data keeps its dates as LocalDate; they are compared here as the start of that day.
     */
    private static Date toDate(final LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
