/*
 * Builds an 11-column PDF table of CPU devices, one row per CpuData, sorted by ascending ID.
 * ColumnDescriptor holds each column's header, alignment code, header orientation and width by
 * ordinal, and getValueAt maps the same ordinals to values. Status flags appear as "X" or an empty
 * cell, and the fix color as its name unless it is NONE. The last column depends on the kind of
 * CPU: a session CPU shows its session config name, a remote CPU lists the session CPUs switched
 * to it, and any other CPU lists its extender names.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class CpuDevicePdfTableModel implements PdfTableModel {

    /***************************************************************************
     * The order of the enum constants is the order in the table columns.
     */
    public enum ColumnDescriptor {
        /**
         * The ordinals are getValueAt's case numbers, 0 to 10, so the enum order and the switch
         * must change together.
         */
        ID(NbBundle.getMessage(CpuData.class, "CpuData.ID"), 2, false, 30),
        NAME(NbBundle.getMessage(CpuData.class, "CpuData.Name"), 0, false, 85),
        /**
         * The SESSION header comes from a Bundle accessor method; the other flag headers are
         * CpuData bundle keys.
         */
        SESSION(Bundle.CpuDevicePdfTableModel_column_session(), 1, true, 10),
        VIRTUAL(NbBundle.getMessage(CpuData.class, "CpuData.Status.Virtual"), 1, true, 10),
        ALLOWPRIVATE(NbBundle.getMessage(CpuData.class, "CpuData.Status.AllowPrivate"), 1, true, 10),
        FORCEPRIVATE(NbBundle.getMessage(CpuData.class, "CpuData.Status.ForcePrivate"), 1, true, 10),
        FIXCOLOR(NbBundle.getMessage(CpuData.class, "CpuData.FixColor"), 1, false, 30),
        REFERENCE(NbBundle.getMessage(CpuData.class, "CpuData.Status.Reference"), 1, true, 10),
        TWOSTEP(NbBundle.getMessage(CpuData.class, "CpuData.Status.2Step"), 1, true, 10),
        EXCLUSIVE(NbBundle.getMessage(CpuData.class, "CpuData.Status.Exclusive"), 1, true, 10),
        /**
         * At 370 this is the widest column, because it holds joined names. The widths total 585.
         */
        ASSIGNED(Bundle.CpuDevicePdfTableModel_column_assigned(), 0, false, 370);
        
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
    private List<CpuData> cpuList;

    // ---------------------------------
    public CpuDevicePdfTableModel(Collection<CpuData> cpuDatas) {
        // The collection is copied, so sorting leaves the caller's collection unchanged, and a
        // null collection throws NullPointerException.
        cpuList = new ArrayList<>(cpuDatas);

        // order the cpu devices
        Collections.sort(cpuList, new Comparator<CpuData>() {
            @Override
            public int compare(CpuData o1, CpuData o2) {
                // Orders by ascending ID, and equal IDs return 0. The stable sort keeps input
                // order among duplicates: IDs 4, 1, 4 give 1, 4, 4.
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
        // Any index outside 0..10 throws ArrayIndexOutOfBoundsException from the values array.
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
        final CpuData cpuData = cpuList.get(row);
        
        switch (column) {
            case 0:
                return cpuData.getId();
            case 1:
                return cpuData.getName();
            case 2:
                return cpuData.isSession() ? "X" : ""; // session
            case 3:
                return cpuData.isStatusVirtual() ? "X" : ""; // virtual
            case 4:
                return cpuData.isStatusAllowPrivate() ? "X" : ""; // allowprivate
            case 5:
                return cpuData.isStatusForcePrivate() ? "X" : ""; // forceprivate
            case 6:
                TeraConstants.FixColor fixColor = cpuData.getFixColor();
                // The NONE constant gives an empty cell; any other color shows the name from its
                // getName.
                if (TeraConstants.FixColor.NONE == fixColor) {
                    return "";
                } else {
                    return cpuData.getFixColor().getName();
                }
            case 7:
                return cpuData.isStatusReference() ? "X" : ""; // reference
            case 8:
                return cpuData.isStatus2Step() ? "X" : ""; // 2step
            case 9:
                return cpuData.isStatusExclusive() ? "X" : "";  // exclusive
            case 10:
                // The session check comes first and returns, so a CPU that is both a session and
                // remote shows its config name. The remote check is reached only for CPUs that are
                // not sessions.
                if (cpuData.isSession()) {
                    return createConfigAssignmentString(cpuData);
                } if (cpuData.isRemote()) {
                    return createSessionAssignmentString(cpuData);
                } else {
                    return createExtenderAssignmentString(cpuData);
                }
                
            default:
                // Any column past 10 yields an empty string.
                return "";
        }
    }
    
    // ---------------------------------
    @Override
    public int[] getWidths() {
        // The widths are copied in enum order: 30, 85, four 10s, 30, three 10s and 370.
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
    private String createConfigAssignmentString(CpuData cpuData) {
        // Returns "" when the CPU has no session config data; otherwise it returns that config's
        // name.
        String assignment = "";
        RemoteData remoteData = cpuData.getSessionConfigData();
        if (null != remoteData) {
            assignment = remoteData.getName();
        }
        return assignment;
    }

    // ---------------------------------
    private String createSessionAssignmentString(CpuData ipCpuData) {
        // Scans every active CPU of the same config data manager and keeps the session CPUs whose
        // switch CPU equals this one by equals. The separator goes before each name except the
        // first, so sessions S1 and S2 give "S1, S2", and none give "".
        final StringBuilder sb = new StringBuilder();
        
        // find sessions
        for (CpuData cpuData : ipCpuData.getConfigDataManager().getActiveCpus()) {
            if (cpuData.isSession() && ipCpuData.equals(cpuData.getSwitchCpuData())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(cpuData.getName());          
            }
        }

        return sb.toString();
    }
    
    // ---------------------------------
    private String createExtenderAssignmentString(CpuData cpuData) {
        // Joins the extender names with ", ", putting the separator before each name but the
        // first, so no trimming is needed. Extenders A and B give "A, B", and no extenders give
        // "".
        final StringBuilder sb = new StringBuilder();
        
        // extender
        for (ExtenderData extenderData : cpuData.getExtenderDatas()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(extenderData.getName());
        }

        return sb.toString();
    }
}
