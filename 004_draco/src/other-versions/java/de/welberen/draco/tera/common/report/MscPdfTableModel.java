/*
 * Lists the screens of a control group as six-column PDF rows: number, device name, enabled,
 * control, owner and frame. The row count is the length of the group's MscScreenData array, while
 * each cell fetches its screen through controlGroupData.getDisplay(row). Each getValueAt call
 * reads all fields of that screen before choosing the one for the requested column. Which source
 * supplies the owner depends on the configuration version.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

public class MscPdfTableModel implements PdfTableModel {
    
    /**
     * The declaration order is the column order: SCREEN through FRAME match cases 0 to 5 in
     * getValueAt.
     */
    public enum ColumnDescriptor {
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

        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, final int width) {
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
    
    private final ControlGroupData controlGroupData;

    public MscPdfTableModel(final ControlGroupData controlGroupData) {
        this.controlGroupData = controlGroupData;
    }
    
    @Override
    public int getRowCount() {
        return controlGroupData.getMscScreenDatas().length;
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }
    
    @Override
    public boolean isEnabled(final int row, final int column) {
        // Every cell is reported enabled, including the screen number.
        return(true);
    }
    
    @Override
    public int[] getWidths() {
        final int[] widths = new int[ColumnDescriptor.values().length];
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
        String name = null;
        boolean enabled = false;
        boolean control = false;
        TeraConstants.CONTROLGROUP.Owner owner = null;
        ConsoleData consoleDataOwner = null;
        int frame;
        
        // All values for the row are read before the switch, so every cell request fetches the
        // screen again.
        MscScreenData screenData = controlGroupData.getDisplay(row);
        name = screenData.getDeviceName();
        enabled = screenData.isEnabled();
        control = screenData.isControl();
        
        // Below version 196613 the owner is an Owner constant; later versions link a ConsoleData.
        // Only one of owner and consoleDataOwner is filled on each call, and the other stays null.
        if (controlGroupData.getConfigDataManager().getConfigMetaData().getVersion() < 196613) {
            owner = screenData.getOwner();
        } else {
            consoleDataOwner = screenData.getConsoleDataOwner();
        }
        
        frame = screenData.getFrame();
        
        switch(column) {
            // One-based screen number: row 0 prints as 1.
            case 0: return(row+1);
            case 1: return(name != null ? name : "");
            case 2: return(stateToString(enabled));
            case 3: return(stateToString(control));
            case 4: 
                // The Owner constant is checked first, then the console. The default owner text is
                // shown when neither is set.
                if (owner != null) {
                    return(owner.getName());
                } else if (consoleDataOwner != null) {
                    // A console owner prints as its id, three spaces and its name.
                    return(consoleDataOwner.getId() + "   " + consoleDataOwner.getName());
                }
                return(Bundle.MscPdfTableModel_column_owner_default());
            case 5: return(frame);
        }
        // Columns past 5 render as a single space.
        return(" ");
    }
    
    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }
    
    @Override
    public boolean hasCustomRowHeader() {
        return true;
    }
    
    protected String stateToString(final boolean state) {
        // Maps a flag to the localized enabled or disabled text through the
        // AbstractSystemTableModel bundle keys.
        return state ? Bundle.AbstractSystemTableModel_enabled() : Bundle.AbstractSystemTableModel_disabled();
    }   
}
