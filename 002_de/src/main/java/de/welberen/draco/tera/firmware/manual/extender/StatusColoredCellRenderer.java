/*
 * Renders table cells with the inherited alternating-row style, then adds two things. In the two
 * update columns it compares the row's current and update version strings and colors the cell with
 * the "State.Ok" look-and-feel color when the update is newer. In both date columns it shows
 * LocalDate values as yyyy-MM-dd.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.firmware.Utilities;

import java.awt.Component;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class StatusColoredCellRenderer extends AlternatingRowTableCellRenderer {

     private final int currentVersionCol;
     private final int currentDateCol;
     private final int updateVersionCol;
     private final int updateDateCol;
     private final DateTimeFormatter df;

     public StatusColoredCellRenderer(final int currentVersionCol, final int currentDateCol, final int updateVersionCol, final int updateDateCol) {
          this.currentVersionCol = currentVersionCol;
          this.currentDateCol = currentDateCol;
          this.updateVersionCol = updateVersionCol;
          this.updateDateCol = updateDateCol;
          df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
     }

     @Override
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          if (column == updateVersionCol || column == updateDateCol) {
               // Both versions are read for either update column, so the version cell and the date
               // cell of a row get the same coloring.
               String currentVersion = (String) table.getModel().getValueAt(row, currentVersionCol);
               String updateVersion = (String) table.getModel().getValueAt(row, updateVersionCol);
               // A leading character above '9', such as a letter, is dropped, so "V2.10" becomes
               // "2.10". A one-character string is kept whole.
               if (currentVersion.length() > 1 && currentVersion.charAt(0) > '9') {
                    currentVersion = currentVersion.substring(1);
               }
               if (updateVersion.length() > 1 && updateVersion.charAt(0) > '9') {
                    updateVersion = updateVersion.substring(1);
               }
               if (Utilities.hasNewerFirmware(currentVersion, updateVersion)) {
                    // The background is only changed when the update is newer. Otherwise the
                    // background set by the superclass stays.
                    comp.setBackground(UIManager.getColor("State.Ok"));
               }
          }
          // Values of other types keep the text set by the superclass.
          if ((column == updateDateCol || column == currentDateCol) && value instanceof LocalDate
              && comp instanceof JLabel) {
               ((JLabel)comp).setText(((LocalDate)value).format(df));
          }
          return comp;
     }
     
}
