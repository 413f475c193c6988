/*
 * Presents a control group as a fixed four-row PDF table, one row per numbered screen slot. The
 * columns are screen number, name, enabled flag, control flag, owner name and frame value.
 * getValueAt first copies the five fields of the slot chosen by the row into locals. The column
 * index then picks which one to return, turning null into an empty string and flags into Enabled
 * or Disabled text. Headers, widths, alignment and header orientation come from ColumnDescriptor
 * in declaration order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;

public class MscPdfTableModel implements PdfTableModel {

    public enum ColumnDescriptor {

        /**
         * ENABLED and CONTROL use alignment code 1, while the other columns use 0.
         */
        SCREEN(Bundle.MscPdfTableModel_column_screen(), 0, false, 20),
        NAME(Bundle.MscPdfTableModel_column_name(), 0, false, 100),
        ENABLED(Bundle.MscPdfTableModel_column_enabled(), 1, false, 20),
        CONTROL(Bundle.MscPdfTableModel_column_control(), 1, false, 20),
        OWNER(Bundle.MscPdfTableModel_column_owner(), 0, false, 50),
        FRAME(Bundle.MscPdfTableModel_column_frame(), 0, false, 50);
        private String name;
        private int alignment;
        private boolean vertical;
        private int width;

        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public boolean isVertical() {
            return vertical;
        }

        public int getWidth() {
            return width;
        }
    }
    private ControlGroupData controlGroupData;

    public MscPdfTableModel(ControlGroupData controlGroupData) {
        this.controlGroupData = controlGroupData;
    }

    @Override
    public int getRowCount() {
        // Matches the four numbered groups of slot getters on ControlGroupData that getValueAt
        // reads.
        return 4;
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        // Unlike the other report models here, the screen-number column is also reported as
        // enabled.
        return true;
    }

    @Override
    public int[] getWidths() {
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // These defaults are overwritten by every branch of the row switch; a null name or owner
        // is turned into an empty string further down.
        String name = null;
        boolean enabled = false;
        boolean control = false;
        TeraConstants.CONTROLGROUP.Owner owner = null;
        int frame = 0;
        switch (row) {
            case 0:
                name = controlGroupData.getName1();
                enabled = controlGroupData.isEnabled1();
                control = controlGroupData.isControl1();
                owner = controlGroupData.getOwner1();
                frame = controlGroupData.getFrame1();
                break;
            case 1:
                name = controlGroupData.getName2();
                enabled = controlGroupData.isEnabled2();
                control = controlGroupData.isControl2();
                owner = controlGroupData.getOwner2();
                frame = controlGroupData.getFrame2();
                break;
            case 2:
                name = controlGroupData.getName3();
                enabled = controlGroupData.isEnabled3();
                control = controlGroupData.isControl3();
                owner = controlGroupData.getOwner3();
                frame = controlGroupData.getFrame3();
                break;
            // Row 3 and any row index outside 0 to 2 read the fourth slot, so an out-of-range row
            // repeats slot 4 rather than failing.
            default:
                name = controlGroupData.getName4();
                enabled = controlGroupData.isEnabled4();
                control = controlGroupData.isControl4();
                owner = controlGroupData.getOwner4();
                frame = controlGroupData.getFrame4();
                break;
        }

        switch (column) {
            case 0:
                // Screen numbers are shown 1-based, so row 0 reads as 1.
                return row + 1;
            case 1:
                return name != null ? name : "";
            case 2:
                return stateToString(enabled);
            case 3:
                return stateToString(control);
            case 4:
                return owner != null ? owner.getName() : "";
            case 5:
                // The frame goes out as an int, not as formatted text.
                return frame;
        }
        // Column indexes outside 0 to 5 give a single space.
        return " ";
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }

    protected String stateToString(boolean value) {
        return value ? "Enabled" : "Disabled";
    }
}
