/*
 * Marks rows whose node offers newer firmware. When Utilities.hasNewerFirmware, given the current
 * and update versions and dates from BaseNodeData, reports true, the cell gets the State.Ok
 * colour. Otherwise, and for nodes without BaseNodeData, the component keeps its background.
 * Unlike the other adapters it does not extend the matrix colouring, so matrix nodes get no online
 * or offline colour here.
 */
package de.welberen.draco.tera.firmware.renderer.adapter;

import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;

import java.awt.Component;
import java.time.LocalDate;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.openide.nodes.Node;

public class StatusColoredCellRendererAdapter implements CellRendererAdapter  {
    
    @Override
    public Component format(JTable table, Node node, Component comp, boolean isSelected, int row, int column) {
        final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
        if (baseData != null) {
            final LocalDate currentDate = baseData.getCurrentDate();
            final LocalDate updateDate = baseData.getUpdateDate();
            final String currentVersion = baseData.getCurrentVersion();
            final String updateVersion = baseData.getUpdateVersion();

            comp.setBackground(comp.getBackground());
            if (Utilities.hasNewerFirmware(currentVersion, currentDate, updateVersion, updateDate)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            }
            
        }
        return comp;
    }

}
