/*
 * Builds a PDF report table of console devices. The constructor copies the given consoles and
 * sorts them by id, and the PdfTableModel methods then read rows from that sorted list and column
 * metadata from the ColumnDescriptor enum. The column index used by getValueAt, getColumnName,
 * getAlignment, isVerticalHeaderText and getWidths maps to the enum constant at that declaration
 * position, so the switch cases and the enum must stay in the same order. The last column joins
 * the names of each console's extenders.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class ConDevicePdfTableModel implements PdfTableModel {
    
    /**
     * Each constant carries a header text, an alignment code, the flag returned by
     * isVerticalHeaderText, and a width passed through getWidths. Header texts are resolved once
     * when the enum class initializes, so they reflect the locale in effect at that moment.
     */
    public enum ColumnDescriptor {
        ID(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ID"), 2, false, 30),
        NAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Name"), 0, false, 85),
        VIRTUAL(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Virtual"), 1, true, 10),
        ALLOWLOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"), 1, true, 10),
        FORCELGOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"), 1, true, 10),
        LOSFRAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"), 1, true, 10),
        ALLOWSCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"), 1, true, 10),
        FORCESCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"), 1, true, 10),
        SCANTIME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"), 1, true, 10),
        PORTMODE(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"), 1, true, 10),
        REDUNDANCY(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"), 1, true, 10),
        ASSIGNED(Bundle.ConDevicePdfTableModel_column_assigned(), 0, false, 370);
        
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
    
    private List<ConsoleData> cpuList;
    
    public ConDevicePdfTableModel(Collection<ConsoleData> consoleDatas) {
        // Copying into a new ArrayList means the sort below leaves the caller's collection
        // untouched.
        cpuList = new ArrayList<>(consoleDatas);
        Collections.sort(cpuList, new Comparator<ConsoleData>() {
            @Override
            public int compare(ConsoleData o1, ConsoleData o2) {
                // Orders consoles ascending by id; consoles with equal ids keep their input order
                // because Collections.sort is stable.
                if (o1.getId() < o2.getId()) {
                    return -1;
                } else if (o1.getId() == o2.getId()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public int getRowCount() {
        return cpuList.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // A columnIndex at or beyond the number of enum constants throws
        // ArrayIndexOutOfBoundsException; the same holds for getAlignment and
        // isVerticalHeaderText.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row must lie in 0 to getRowCount()-1, or List.get throws. Flag columns print X when
        // set and an empty string otherwise, and an unknown column also yields an empty string.
        ConsoleData consoleData = cpuList.get(row);
        switch (column) {
            case 0:
                return consoleData.getId();
            case 1:
                return consoleData.getName();
            case 2:
                return consoleData.isStatusVirtual() ? "X" : "";
            case 3:
                return consoleData.isStatusAllowLogin() ? "X" : "";
            case 4:
                return consoleData.isStatusForceLogin() ? "X" : "";
            case 5:
                return consoleData.isStatusLosFrame() ? "X" : "";
            case 6:
                return consoleData.isStatusAllowScan() ? "X" : "";
            case 7:
                return consoleData.isStatusForceScan() ? "X" : "";
            case 8:
                return consoleData.getScanTime();
            case 9:
                return consoleData.isStatusPortMode() ? "X" : "";
            case 10:
                return consoleData.isStatusRedundancy() ? "X" : "";
            case 11:
                return createAssignmentString(consoleData);
            default:
                return "";
        }
    }

    @Override
    public int[] getWidths() {
        // Widths follow enum order and total 30 + 85 + 9×10 + 370 = 575.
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
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }

    private String createAssignmentString(ConsoleData consoleData) {
        // Appends each extender name followed by ", " and then strips the last two characters. For
        // example, extenders A and B give "A, B, " and then "A, B", while a console with no
        // extenders gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (ExtenderData extenderData : consoleData.getExtenderDatas()) {
            sb.append(extenderData.getName());
            sb.append(", ");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length()-2, sb.length());
        }
        return sb.toString();
    }
    
}
