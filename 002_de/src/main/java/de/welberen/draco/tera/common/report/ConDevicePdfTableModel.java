/*
 * Presents a collection of console records as a table for PDF report output through the
 * PdfTableModel interface. The constructor copies and sorts the records by id once, and getValueAt
 * then reads one record per row and maps the column index to a field, showing boolean status flags
 * as "X" or an empty string. ColumnDescriptor supplies header text, alignment, vertical-header
 * flag and width per column. Its declaration order must match the case numbers in getValueAt,
 * because metadata is looked up by ordinal while cell values are chosen by literal index.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.NbBundle;

public class ConDevicePdfTableModel implements PdfTableModel {

    /**
     * Sorted copy of the console records, filled once in the constructor and only read afterwards,
     * so a row index means the same record on every call.
     */
    private List<ConsoleData> cpuList;
    
    /**
     * One constant per column in display order, and the ordinal is the column index used by
     * getColumnName, getAlignment, isVerticalHeaderText and getWidths. Adding or moving a constant
     * needs the same change to the case numbers in getValueAt. The 23 widths add up to 625.
     */
    public enum ColumnDescriptor {
        
        /**
         * Header texts are resolved through NbBundle when the enum is first initialized, so they
         * stay fixed for the life of the class.
         */
        ID(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ID"),
                2, false, 30),
        
        NAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Name"),
                0, false, 85),
        
        PRIORITY(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Priority"),
                1, true, 20),
        
        VIRTUAL(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Virtual"),
                1, true, 10),
        
        GROUP(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Group"),
                1, true, 10),
        
        ALLOWLOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowLogin"),
                1, true, 10),
        
        FORCELGOGIN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceLogin"),
                1, true, 10),
        
        LOSFRAME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.LOSFrame"),
                1, true, 10),
        
        ALLOWSCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.AllowScan"),
                1, true, 10),

        FORCESCAN(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceScan"),
                1, true, 10),
        
        SCANTIME(NbBundle.getMessage(ConsoleData.class, "ConsoleData.ScanTime"),
                1, true, 10),

        PORTMODE(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.PortMode"),
                1, true, 10),

        REDUNDANCY(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Redundant"),
                1, true, 10),

        FORCEMACRO(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.ForceMacro"),
                1, true, 10),

        OSDDISABLED(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.OsdDisabled"),
                1, true, 10),
            
        SEMIRED(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.SemiRed"),
                1, true, 10),

        USBOFF(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UsbOff"),
                1, true, 10),

        VIDEOOFF(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.VideoOff"),
                1, true, 10),

        DISCONNECT(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Disconnect"),
                1, true, 10),

        REFERENCE(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.Reference"),
                1, true, 10),

        UPDATEEDID(NbBundle.getMessage(ConsoleData.class, "ConsoleData.Status.UpdateEdid"),
                1, true, 10),
    
        FIXCOLOR(NbBundle.getMessage(ConsoleData.class, "ConsoleData.FixColor"),
                1, false, 30),
        
        /**
         * The assigned column is the widest at 280 and is filled by createAssignmentString; its
         * header comes from Bundle rather than from a ConsoleData resource key.
         */
        ASSIGNED(Bundle.ConDevicePdfTableModel_column_assigned(),
                0, false, 280); 

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        /**
         * Alignment is kept as a raw int and handed to the PdfTableModel consumer unchanged; this
         * enum uses only 0, 1 and 2.
         */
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
    
    
    /**
     * Copies the input into a new list, so sorting never reorders the caller's collection.
     * Collections.sort is stable, so records with equal ids keep their input order; ids 7, 3, 5
     * come out as rows 3, 5, 7.
     */
    public ConDevicePdfTableModel(final Collection<ConsoleData> consoleDatas) {
         cpuList = new ArrayList<ConsoleData>(consoleDatas);
        
        Collections.sort(cpuList, new Comparator<ConsoleData>() {
            @Override
            public int compare(ConsoleData o1, ConsoleData o2) {
                // A three-way comparison cannot overflow the way subtracting two ids could.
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
        // An empty input collection yields zero rows.
        return cpuList.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside 0 to 22 throws ArrayIndexOutOfBoundsException from the values() array;
        // the same holds for getAlignment and isVerticalHeaderText.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        // Every cell reports enabled, whatever the row or column.
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list throws IndexOutOfBoundsException. An unknown column reaches
        // default and yields an empty string.
        ConsoleData consoleData = cpuList.get(row);
        switch (column) {
            case 0:
                    // Id, name, priority and scan time are returned exactly as their getters give
                    // them, with no text formatting in this class.
                    return consoleData.getId();
            case 1:
                    return consoleData.getName();
            case 2:
                    return consoleData.getPriority();
            case 3:
                    // Each status flag gives "X" when set and an empty string otherwise, so only
                    // true values leave a mark in the PDF.
                    return consoleData.isStatusVirtual() ? "X" : "";
            case 4:
                    return consoleData.isStatusGroup() ? "X" : "";
            case 5:
                    return consoleData.isStatusAllowLogin() ? "X" : "";
            case 6:
                    return consoleData.isStatusForceLogin() ? "X" : "";
            case 7:
                    return consoleData.isStatusLosFrame() ? "X" : "";
            case 8:
                    return consoleData.isStatusAllowScan() ? "X" : "";
            case 9:
                    return consoleData.isStatusForceScan() ? "X" : "";
            case 10:
                    return consoleData.getScanTime();
            case 11:
                    return consoleData.isStatusPortMode() ? "X" : "";
            case 12:
                    return consoleData.isStatusRedundancy() ? "X" : "";
            case 13:
                    return consoleData.isStatusForceMacro() ? "X" : "";
            case 14:
                    return consoleData.isStatusOsdDisabled() ? "X" : "";
            case 15:
                    return consoleData.isStatusSemiRedundant() ? "X" : "";
            case 16:
                    return consoleData.isStatusUsbOff() ? "X" : "";
            case 17:
                    return consoleData.isStatusVideoOff() ? "X" : "";
            case 18:
                    return consoleData.isStatusDisconnect() ? "X" : "";
            case 19:
                    return consoleData.isStatusReference() ? "X" : "";
            case 20:
                    return consoleData.isStatusUpdateEdid() ? "X" : "";
            case 21:
                {
                    // FixColor NONE gives an empty cell, and identity comparison is enough because
                    // enum constants are single instances. Any other colour shows its getName
                    // text.
                    TeraConstants.FixColor fixColor = consoleData.getFixColor();
                    if (TeraConstants.FixColor.NONE == fixColor) {
                        return "";
                    } else {
                        return consoleData.getFixColor().getName();
                    }
                }
            case 22:
                // Extenders named A and B give "A, B", and a console with no extenders gives an
                // empty cell.
                return createAssignmentString(consoleData);
            default:
                return "";
        }
    }

    @Override
    public int[] getWidths() {
        // Filled in enum order, so index i of the array belongs to column i.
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
        // No custom row header is supplied for this table.
        return false;
    }
    
    /**
     * Joins the names of the console's extenders with ", " in the order the collection yields
     * them. Joining no elements produces an empty string.
     */
    private String createAssignmentString(final ConsoleData consoleData) {    
        return consoleData.getExtenderDatas().stream()
                .map(extenderData -> extenderData.getName())
                .collect(Collectors.joining(", "));
    }
    
    
}
