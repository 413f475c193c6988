/*
 * Renders the integer status column centred, with a background colour chosen by testing the status
 * against three bit masks in turn.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

import de.welberen.draco.common.ui.table.renderer.RowTableCellRenderer;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class StatusTableCellRenderer extends RowTableCellRenderer {
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // isSelected is passed on as false whatever the table's selection; the status colour set below
    // then applies to the returned component.
    final Component comp = super.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
    setHorizontalAlignment(SwingConstants.CENTER);
    if (value instanceof Integer) {
      final Integer status = (Integer) value;
      // background colour chosen by the status bit masks
      if (Utilities.areBitsSet(status, false, 48)) {
        comp.setBackground(UIManager.getColor("State.Warning"));
      }
      else if(Utilities.areBitsSet(status, false, 8)) {
        comp.setBackground(UIManager.getColor("State.Ok"));  
      }
      else if(Utilities.areBitsSet(status, false, 16320)) {
        comp.setBackground(UIManager.getColor("State.Critical"));
      }
    }
    return comp;
  }
}
