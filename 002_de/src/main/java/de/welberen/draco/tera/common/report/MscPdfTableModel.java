/*
 * Prints one row per screen of a control group, reading each screen's name, enabled and control
 * flags, owner and frame on demand. Each cell request fetches the screen again and computes all
 * fields before it selects the requested column. Whether the owner column shows a fixed owner or a
 * referenced console depends on the version recorded in the configuration's metadata. Column
 * layout comes from ColumnDescriptor in declaration order.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

public class MscPdfTableModel implements PdfTableModel {

    private final ControlGroupData controlGroupData;

    /**
     * getValueAt cases 0 to 5 follow this declaration order.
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
    };

    /**
     * Creates a table model listing the screens of the given control group.
     *
     * @param controlGroupData the control group data
     */
    public MscPdfTableModel(ControlGroupData controlGroupData) {
        this.controlGroupData = controlGroupData;
    }

    @Override
    public int getRowCount() {
        // The row count is the length of the screen array, and getValueAt fetches each row through
        // getDisplay with an index below that length.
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
        return true;
    }

    @Override
    public int[] getWidths() {
        int widths[] = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values())
            widths[i++] = c.getWidth();
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(int row, int column) {

        boolean enabled = false;
        boolean control = false;
        TeraConstants.ControlGroup.Owner owner = null;
        ConsoleData consoleDataOwner = null;

        // All fields are read before the switch, so each cell call does the same lookups whatever
        // the column.
        final MscScreenData screenData = controlGroupData.getDisplay(row);
        final String name = screenData.getDeviceName();

        enabled = screenData.isEnabled();
        control = screenData.isControl();
        // older configurations keep a fixed owner, newer ones reference a console
        if ( controlGroupData.getConfigDataManager().getConfigMetaData().getVersion() < Version.V0305 ) {
            owner = screenData.getOwner();
        } else {
            consoleDataOwner = screenData.getConsoleDataOwner();
        }
        final int frame = screenData.getFrame();

        switch ( column ) {
            case 0:
                // Screens print one-based, so row 0 shows 1.
                return row + 1;
            case 1:
                return name != null ? name : "";
            case 2:
                return stateToString(enabled);
            case 3:
                return stateToString(control);
            case 4:
                // The version branch sets at most one of owner and consoleDataOwner, and the fixed
                // owner is checked first. When neither is set, the default owner label is shown.
                if (owner != null) {
                    return owner.getName();
                } else if (consoleDataOwner != null) {
                    // Example: a console with id 3 and name Desk prints as 3, three spaces, then
                    // Desk.
                    return consoleDataOwner.getId() + "   " + consoleDataOwner.getName();
                } else {
                    return Bundle.MscPdfTableModel_column_owner_default();
                }
            case 5:
                return frame;
            default:
                return " ";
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
     * Flag cells print the bundle's enabled or disabled label rather than the X mark used by the
     * matrix and IP tables.
     */
    protected String stateToString(boolean state) {
        return state ? Bundle.AbstractSystemTableModel_enabled() : Bundle.AbstractSystemTableModel_disabled();
    }

}
