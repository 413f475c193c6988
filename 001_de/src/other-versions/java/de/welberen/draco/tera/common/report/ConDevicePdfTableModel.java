/*
 * Builds a 17-column PDF table of console devices, one row per ConsoleData, sorted by ascending
 * ID. ColumnDescriptor holds each column's header, alignment code, header orientation and width,
 * indexed by ordinal. getValueAt maps the same ordinals to cell values. Flags appear as "X" or an
 * empty cell, the fix color as its name unless it is NONE, and the last column as a
 * comma-separated list of the console's extender names.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class ConDevicePdfTableModel implements PdfTableModel {

    /***************************************************************************
     * The order of the enum constants is the order in the table columns.
     */
    public enum ColumnDescriptor {
        /**
         * getValueAt's case numbers are these ordinals, 0 for ID up to 16 for ASSIGNED. Adding or
         * reordering a constant therefore means shifting the switch cases to match, or cells land
         * under the wrong header.
         */
        ID(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ID"), 2, false, 30),
        NAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Name"), 0, false, 85),
        /**
         * PRIORITY and the flag columns after it use vertical headers and a narrow width; only
         * FIXCOLOR and ASSIGNED keep horizontal headers among the later columns.
         */
        PRIORITY(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Priority"), 1, true, 20),
        VIRTUAL(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ConsoleVirtual"), 1, true, 10),
        ALLOWLOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"), 1, true, 10),
        FORCELGOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"), 1, true, 10),
        LOSFRAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"), 1, true, 10),
        ALLOWSCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"), 1, true, 10),
        FORCESCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"), 1, true, 10),
        SCANTIME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"), 1, true, 10),
        PORTMODE(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"), 1, true, 10),
        REDUNDANCY(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"), 1, true, 10),
        FORCEMACRO(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceMacro"), 1, true, 10),
        OSDDISABLED(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.OsdDisabled"), 1, true, 10),
        REFERENCE (NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Reference"), 1, true, 10),
        FIXCOLOR(NbBundle.getMessage(ConsoleData.class, "ConsoleData.FixColor"), 1, false, 30),
        /**
         * This header comes from a Bundle accessor method, not from a ConsoleData key. At 340 it
         * is the widest column, because it holds the joined extender names.
         */
        ASSIGNED(Bundle.ConDevicePdfTableModel_column_assigned(), 0, false, 340);
        
        // ------------------------------
        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;
        
        // ------------------------------
        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }
        
        // ------------------------------
        public String getName() {
            return name;
        }
        
        // ------------------------------
        public int getAlignment() {
            return alignment;
        }

        // -----------------------------
        public boolean isVertical() {
            return vertical;
        }

        // -----------------------------
        public int getWidth() {
            return width;
        }
    }
    
    // ---------------------------------
    private List<ConsoleData> cpuList;

    // ---------------------------------
    public ConDevicePdfTableModel(Collection<ConsoleData> consoleDatas) {
        // The list holds consoles despite the field's name. It is a copy, so sorting leaves the
        // caller's collection unchanged, and a null collection throws NullPointerException.
        cpuList = new ArrayList<>(consoleDatas);

        // order the console devices
        Collections.sort(cpuList, new Comparator<ConsoleData>() {
            @Override
            public int compare(ConsoleData o1, ConsoleData o2) {
                // Orders by ascending ID, and equal IDs return 0. The stable sort keeps input
                // order among duplicates: IDs 7, 3, 7 give 3, 7, 7.
                if (o1.getId() < o2.getId()) {
                    return -1;
                }
                
                if (o1.getId() == o2.getId()) {
                    return 0;
                }
                
                // else
                return 1;
            }
        });
    }

    // ---------------------------------
    @Override
    public int getRowCount() {
        return cpuList.size();
    }

    // ---------------------------------
    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    // ---------------------------------
    @Override
    public String getColumnName(int columnIndex) {
        // Any index outside 0..16 throws ArrayIndexOutOfBoundsException from the values array.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    // ---------------------------------
    @Override
    public boolean isEnabled(int row, int column) {
        // all cells are enabled
        return true;
    }

    // ---------------------------------
    @Override
    public Object getValueAt(int row, int column) {
        // A row outside 0..getRowCount()-1 throws IndexOutOfBoundsException from the list.
        final ConsoleData consoleData = cpuList.get(row);
        
        switch (column) {
            case 0:
                return consoleData.getId();
            case 1:
                return consoleData.getName();
            case 2:
                // Priority and scan time (case 9) are returned as the getter supplies them; the
                // PDF layer turns them into text.
                return consoleData.getPriority();
            case 3:
                // Cases 3 to 8 and 10 to 14 share one pattern: "X" when the flag is set and an
                // empty string when it is not, so only set flags leave a mark.
                return consoleData.isStatusVirtual() ? "X" : "";
            case 4:
                return consoleData.isStatusAllowLogin() ? "X" : "";
            case 5:
                return consoleData.isStatusForceLogin() ? "X" : "";
            case 6:
                return consoleData.isStatusLosFrame() ? "X" : "";
            case 7:
                return consoleData.isStatusAllowScan() ? "X" : "";
            case 8:
                return consoleData.isStatusForceScan() ? "X" : "";
            case 9:
                return consoleData.getScanTime();
            case 10:
                return consoleData.isStatusPortMode() ? "X" : "";
            case 11:
                return consoleData.isStatusRedundancy() ? "X" : "";
            case 12:
                return consoleData.isStatusForceMacro() ? "X" : "";
            case 13:
                return consoleData.isStatusOsdDisabled() ? "X" : "";
            case 14:
                return consoleData.isStatusReference() ? "X" : "";
            case 15: 
                    TeraConstants.FixColor fixColor = consoleData.getFixColor();
                    // The NONE constant gives an empty cell; any other color shows the name from
                    // its getName.
                    if (TeraConstants.FixColor.NONE == fixColor) {
                        return "";
                    } else {
                        return consoleData.getFixColor().getName();
                    }
            case 16:
                // Column 16 joins the console's extender names, as built by
                // createAssignmentString.
                return createAssignmentString(consoleData);
            default:
                // Any column past 16 yields an empty string rather than an exception.
                return "";
        }
    }
    
    // ---------------------------------
    @Override
    public int[] getWidths() {
        // The widths are copied in enum order: 30, 85, 20, twelve 10s, 30 and 340, which total
        // 625.
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        
        return widths;
    }
    
    // ---------------------------------
    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    // ---------------------------------
    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    // -----------------------------
    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
    
    // ---------------------------------
    private String createAssignmentString(ConsoleData consoleData) {
        // Appends every extender name followed by ", ", then cuts the last two characters.
        // Extenders A and B give "A, B, " and then "A, B".
        final StringBuilder sb = new StringBuilder();
        
        // extender
        for (ExtenderData extenderData : consoleData.getExtenderDatas()) {
            sb.append(extenderData.getName()).append(", ");
        }

        // delete last ", "
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
        }

        return sb.toString();
    }
    
}
