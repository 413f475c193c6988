/*
 * Highlights any row whose node data reports a firmware update newer than the installed one, using
 * the OK state colour; rows without BaseNodeData, or with nothing newer, keep their incoming
 * background.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.joda.time.LocalDate;
import org.openide.nodes.Node;

public class StatusColoredCellRendererAdapter implements CellRendererAdapter {

    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
        if ( baseData != null ) {
            LocalDate currentDate = baseData.getCurrentDate();
            LocalDate updateDate = baseData.getUpdateDate();
            String currentVersion = baseData.getCurrentVersion();
            String updateVersion = baseData.getUpdateVersion();

            comp.setBackground(comp.getBackground());
            // The check takes both version strings and both dates, in the order current version,
            // current date, update version, update date.
            if (Utilities.hasNewerFirmware(currentVersion, currentDate, updateVersion, updateDate)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            }
        }
        return comp;
    }

}
