/*
 * Renders firmware table cells. In the two update columns it tints the background with the UI
 * colour "State.Ok" when Utilities.hasNewerFirmware reports the update as newer than the current
 * firmware. LocalDate values in the two date columns are shown as yyyy-MM-dd text, and all other
 * cells keep the alternating-row rendering from the superclass.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.tera.firmware.Utilities;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class StatusColoredCellRenderer extends AlternatingRowTableCellRenderer {

    private final int currentVersionCol;
    private final int currentDateCol;
    private final int updateVersionCol;
    private final int updateDateCol;
    private final DateTimeFormatter df;
    
    /**
     * The indexes are compared with the rendered column and also used to read values straight from
     * the table model for the same row.
     */
    public StatusColoredCellRenderer(int currentVersionCol, int currentDateCol, int updateVersionCol, int updateDateCol) {
        this.currentVersionCol = currentVersionCol;
        this.currentDateCol = currentDateCol;
        this.updateVersionCol = updateVersionCol;
        this.updateDateCol = updateDateCol;
        this.df = DateTimeFormat.forPattern("yyyy-MM-dd");
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only the update columns are tinted; when the update is not newer, the background set by
        // the superclass stays.
        if (column == updateVersionCol || column == updateDateCol) {
            String currentVersion = (String) table.getModel().getValueAt(row, currentVersionCol);
            LocalDate currentDate = (LocalDate) table.getModel().getValueAt(row, currentDateCol);
            String updateVersion = (String) table.getModel().getValueAt(row, updateVersionCol);
            LocalDate updateDate = (LocalDate) table.getModel().getValueAt(row, updateDateCol);
            if (Utilities.hasNewerFirmware(currentVersion, currentDate, updateVersion, updateDate)) {
                comp.setBackground(UIManager.getColor("State.Ok"));
            } 
        }
        // Only LocalDate values in JLabel components are reformatted, with the month and day
        // padded to two digits. Anything else keeps the text the superclass set.
        if ((column == updateDateCol || column == currentDateCol) && value instanceof LocalDate && comp instanceof JLabel) {
            ((JLabel)comp).setText(((LocalDate)value).toString(df));
        }
        return comp;
    }
}
