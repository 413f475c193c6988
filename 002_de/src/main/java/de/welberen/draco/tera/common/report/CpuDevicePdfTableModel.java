/*
 * Presents CPU records as a PDF table through PdfTableModel, with one row per record, sorted by id
 * in the constructor. getValueAt maps each column index to a field and shows status flags as "X"
 * or empty. It fills the last column with one of four assignment strings, chosen by what kind of
 * record the row holds. ColumnDescriptor holds header text, alignment, vertical-header flag and
 * width per column, and its declaration order must stay aligned with the case numbers in
 * getValueAt because metadata is looked up by ordinal.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.util.NbBundle;

public class CpuDevicePdfTableModel implements PdfTableModel {

    /**
     * Sorted copy of the CPU records, built once in the constructor; a row number is an index into
     * this list.
     */
    private List<CpuData> cpuList;
    
    /**
     * Constants are in display order and the ordinal is the column index. There are seventeen
     * columns whose widths add up to 625, and the assigned column takes 330 of that.
     */
    public enum ColumnDescriptor {
        
        ID(NbBundle.getMessage(CpuData.class, "CpuData.ID"),
                2, false, 30),
        
        NAME(NbBundle.getMessage(CpuData.class, "CpuData.Name"),
                0, false, 85),
        
        /**
         * The switch and session headers come from Bundle, while the other headers come from
         * CpuData resource keys.
         */
        SWITCH(Bundle.CpuDevicePdfTableModel_column_switch(),
                1, true, 10),
        
        SESSION(Bundle.CpuDevicePdfTableModel_column_session(),
                1, true, 10),
        
        VIRTUAL(NbBundle.getMessage(CpuData.class, "CpuData.Status.Virtual"),
                1, true, 10),
        
        ALLOWPRIVATE(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"),
                1, true, 10),
        
        FORCEPRIVATE(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"),
                1, true, 10),
        
        FIXCOLOR(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"),
                1, false, 30),
        
        REFERENCE(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference"),
                1, true, 10),
        
        TWOSTEP(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"),
                1, true, 10),
        
        EXCLUSIVE(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive"),
                1, true, 10),
        
        MSCDISABLED(NbBundle.getMessage(CpuData.class, "CpuData.Status.MscDisable"),
                1, true, 10),
        
        ACCESSDIALOG(NbBundle.getMessage(CpuData.class, "CpuData.Status.AccessDialog"),
                1, true, 10),

        SESIONFOLLOW(NbBundle.getMessage(CpuData.class, "CpuData.Status.SessionFollow"),
                1, true, 10),
            
        /**
         * The response and delay columns are 20 wide against 10 for the flag columns and hold
         * values from getDlgResponse and getDlgDelay.
         */
        RESPONSE(NbBundle.getMessage(CpuData.class, "CpuData.DlgResponse"),
                1, true, 20),
            
        DELAY(NbBundle.getMessage(CpuData.class, "CpuData.DlgDelay"),
                1, true, 20),
            
        ASSIGNED(Bundle.CpuDevicePdfTableModel_column_assigned(),
                0, false, 330); 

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
    }
    
    
    /**
     * Copies the collection before sorting, so the caller's collection is not reordered. The
     * stable sort keeps equal ids in input order; ids 12, 4, 9 come out as rows 4, 9, 12.
     */
    public CpuDevicePdfTableModel(final Collection<CpuData> cpuDatas) {
        cpuList = new ArrayList<>(cpuDatas);
        
        Collections.sort(cpuList, (o1, o2) -> {
            if (o1.getId() < o2.getId()) {
                return -1;
            } else if (o1.getId() == o2.getId()) {
                return 0;
            } else {
                return 1;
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
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list throws IndexOutOfBoundsException. An unknown column returns an
        // empty string.
        CpuData cpuData = cpuList.get(row);
        switch (column) {
            case 0:
                    return cpuData.getId();
            case 1:
                    return cpuData.getName();
            case 2:
                    return cpuData.isStatusSwitch() ? "X" : "";
            case 3:
                    // The session column reads isSession rather than a status getter, and the same
                    // flag decides the assignment column below.
                    return cpuData.isSession() ? "X" : "";
            case 4:
                    return cpuData.isStatusVirtual() ? "X" : "";
            case 5:
                    return cpuData.isStatusAllowPrivate() ? "X" : "";
            case 6:
                    return cpuData.isStatusForcePrivate() ? "X" : "";
            case 7:
                {
                    // NONE gives an empty cell; any other colour shows its getName text.
                    TeraConstants.FixColor fixColor = cpuData.getFixColor();
                    if (TeraConstants.FixColor.NONE == fixColor) {
                        return "";
                    } else {
                        return cpuData.getFixColor().getName();
                    }
                }
            case 8:
                    return cpuData.isStatusReference() ? "X" : "";
            case 9:
                    return cpuData.isStatus2Step() ? "X" : "";
            case 10:
                    return cpuData.isStatusExclusive() ? "X" : "";
            case 11:
                    return cpuData.isStatusMscDisable() ? "X" : "";
            case 12:
                    return cpuData.isStatusAccessDialog() ? "X" : "";
            case 13:
                    return cpuData.isStatusSessionFollow() ? "X" : "";
            case 14:
                    // Response and delay are returned exactly as their getters give them.
                    return cpuData.getDlgResponse();
            case 15:
                    return cpuData.getDlgDelay();
            case 16:
                // The checks run in a fixed order and the first match wins. A session shows its
                // session config name; otherwise a remote record lists the sessions switched to
                // it; otherwise a switch sub-item shows its parent name; any other record lists
                // its extenders. A record that is both session and remote therefore shows the
                // config name.
                if (cpuData.isSession()) {
                    return createConfigAssignmentString(cpuData);
                } else if (cpuData.isRemote()) {
                    return createSessionAssignmentString(cpuData);
                } else if (cpuData.isStatusSwitchSubItem()) {
                    return createCpuSwitchAssignmentString(cpuData);
                } else {
                    return createExtenderAssignmentString(cpuData);
                }
            default:
                return "";
        }
    }

    @Override
    public int[] getWidths() {
        // Filled in enum order, so index i belongs to column i.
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
    
    /**
     * Returns the name of the session's RemoteData configuration, or an empty string when
     * getSessionConfigData gives null.
     */
    private String createConfigAssignmentString(final CpuData cpuData) {   
        String assignment = "";
        RemoteData remoteData = cpuData.getSessionConfigData();
        if (remoteData != null) {
            assignment = remoteData.getName();
        }
        return assignment;        
    }
    
    /**
     * Scans every active CPU from the record's config data manager and keeps the sessions whose
     * switch CPU equals this record, joining their names with ", ". Sessions S1 and S2 both
     * switched to this record give "S1, S2", and none gives an empty string. Each cell repeats the
     * full scan.
     */
    private String createSessionAssignmentString(final CpuData ipCpuData) {
        
        return ipCpuData.getConfigDataManager().getActiveCpus().stream()
                .filter(cpuData -> cpuData.isSession() && ipCpuData.equals(cpuData.getSwitchCpuData()))
                .map(cpuData -> cpuData.getName())
                .collect(Collectors.joining(", "));
    }

    /**
     * Returns the parent name as it is, without null handling here.
     */
    private String createCpuSwitchAssignmentString(final CpuData cpuData) {     
        return cpuData.getParentName();
    }
    
    /**
     * Joins the names of the record's extenders with ", "; no extenders give an empty string.
     */
    private String createExtenderAssignmentString(final CpuData cpuData) {        
        return cpuData.getExtenderDatas().stream()
                .map(extenderData -> extenderData.getName())
                .collect(Collectors.joining(", "));
    }
}
