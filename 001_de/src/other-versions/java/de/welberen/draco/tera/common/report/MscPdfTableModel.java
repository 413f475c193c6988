/*
 * Produces a six-column PDF table with one row per screen of a control group. For each row,
 * getValueAt fetches the screen data once, then returns the column's piece: number, name, enabled
 * and control states, owner, and frame. Which owner field is read depends on the configuration
 * version, older configurations supplying an owner constant and newer ones a console record.
 * Column metadata comes from ColumnDescriptor in declaration order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

public class MscPdfTableModel implements PdfTableModel{

    private final ControlGroupData controlGroupData;

   /**
    * Ordinal order is the column index; the enabled and control columns use alignment 1, the rest
    * 0.
    */
   public static enum ColumnDescriptor{
            SCREEN(Bundle.MscPdfTableModel_column_screen(), 0, false, 20),
            NAME(Bundle.MscPdfTableModel_column_name(), 0, false, 100),
            ENABLED(Bundle.MscPdfTableModel_column_enabled(), 1, false, 20),
            CONTROL(Bundle.MscPdfTableModel_column_control(), 1, false, 20),
            OWNER(Bundle.MscPdfTableModel_column_owner(), 0, false, 50),
            FRAME(Bundle.MscPdfTableModel_column_frame(), 0, false, 50);

            private final String name;
            private final int alignment;
            private final boolean vertical;
            private final int width;

            private ColumnDescriptor(String name, int alignment, boolean vertical, int width){
                this.name = name;
                this.alignment = alignment;
                this.vertical = vertical;
                this.width = width;
            }

            public String getName(){
                return name;
            }

            public int getAlignment(){
                return alignment;
            }

            public boolean isVertical(){
                return vertical;
            }

            public int getWidth(){
                return width;
            }
    }

    public MscPdfTableModel(ControlGroupData controlGroupData){
        this.controlGroupData = controlGroupData;
    }

    @Override
    public int getRowCount() {
        // The row count is the length of the screen array, while values are fetched through
        // getDisplay(row).
        return controlGroupData.getMscScreenDatas().length;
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
        // Every cell, including the screen number column, is reported as enabled.
        return true;
    }

    @Override
    public int[] getWidths() {
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for(ColumnDescriptor c : ColumnDescriptor.values()){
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
        String name;
        boolean enabled = false;
        boolean control = false;

        final MscScreenData screenData;
        int frame;
        TeraConstants.CONTROLGROUP.Owner owner = null;
        ConsoleData consoleDataOwner = null;
        // All fields are read before the switch, so every column lookup fetches the full screen
        // data.
        screenData = controlGroupData.getDisplay(row);
        name = screenData.getName();
        enabled = screenData.isEnabled();
        control = screenData.isControl();
        // Below version 0x00030005 only the owner constant is set; at or above it only the console
        // owner is set, so at most one of the two is non-null.
        if (controlGroupData.getConfigDataManager().getConfigMetaData().getVersion() < 0x00030005) {
            owner = screenData.getOwner();
        } else {
            consoleDataOwner = screenData.getConsoleDataOwner();
        }
        frame = screenData.getFrame();

        switch (column) {
            case 0: return row + 1;
            case 1: return name != null ? name : ""; // NOI18N
            case 2: return stateToString(enabled);
            case 3: return stateToString(control);
            // An owner constant takes priority, then a console shown as id, three spaces and name,
            // and otherwise the bundle's default owner text.
            case 4: if (owner != null) {
                        return owner.getName();
                    } else {
                        if (consoleDataOwner != null) {
                            return consoleDataOwner.getId() + "   " + consoleDataOwner.getName();
                        } else {
                        return Bundle.MscPdfTableModel_column_owner_default();
                    }
                }
            // The frame is returned as an int, not text.
            case 5: return frame;
            default: return " "; // NOI18N
        }
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
       return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }

     /**
      * Produces fixed English words rather than bundle text.
      */
     protected String stateToString(boolean state) {
        return state ? "Enabled" : "Disabled"; // NOI18N
    }

}
