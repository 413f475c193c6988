/*
 * Builds the rows of an EDID firmware table from the TeraSwitchDataModel found through the lookup.
 * For each module with status and a positive oId, it walks that module's block of ports, keeps
 * extenders flagged as CPU type, reads firmware strings of a few sub-modules and adds one row per
 * EDID sub-module. The row list is rebuilt only inside fireTableDataChanged, always on the Swing
 * event thread; getValueAt and setValueAt then read and change that snapshot. Only the update
 * column is editable, and it toggles the selection flag stored in each row.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;


public class EdidDataTableModel extends DefaultCellEnabledTableModel {

    private static final Logger LOG = Logger.getLogger(EdidDataTableModel.class.getName());
    private static final String DUALLINK = "DL";
    /**
     * A firmware date counts as DDC capable only when it is strictly later than these dates,
     * because the checks use isBefore; the same day is not enough.
     */
    private static final LocalDate MSD_DDC_SUPPORT_DATE = LocalDate.of(2015, 8, 26);
    private static final LocalDate FPGA_DDC_SUPPORT_DATE = LocalDate.of(2015, 8, 26);
    
    /**
     * Columns in display order; each ordinal is the column index used in getValueAt and
     * isCellEditable, so reordering constants changes which data a column shows.
     */
    public static enum ColumnDescriptor {

        EXTID(Bundle.EdidDataTableModel_column_extid(), 2, 50),
        EXTNAME(Bundle.EdidDataTableModel_column_extname(), 2, 150),
        EXTPORT(Bundle.EdidDataTableModel_column_extport(), 2, 10),
        EXTTYPE(Bundle.EdidDataTableModel_column_exttype(), 2, 10),
        EDIDNAME(Bundle.EdidDataTableModel_column_edidname(), 2, 10),
        EDIDTYPE(Bundle.EdidDataTableModel_column_edidtype(), 2, 10),
        EDIDVERSION(Bundle.EdidDataTableModel_column_edidversion(), 2, 10),
        EDIDDATE(Bundle.EdidDataTableModel_column_ediddate(), 2, 10),
        UPDATE(Bundle.EdidDataTableModel_column_update(), 2, 10);

        private final String name;
        private final int alignment;
        private final int width;

        private ColumnDescriptor(final String name, final int alignment, final int width) {
            this.name = name;
            this.alignment = alignment;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public int getWidth() {
            return width;
        }

    }
    /**
     * Snapshot shown by the table, replaced as a whole on refresh; only the selection flags inside
     * its rows change between refreshes. It starts empty so the table can be queried before the
     * first refresh.
     */
    private List<FirmwareTableData> rows = Collections.emptyList();
    private final LookupModifiable lm;
    private final DateTimeFormatter df;

    public EdidDataTableModel(final LookupModifiable lm) {
        super(0, ColumnDescriptor.values().length);
        this.lm = lm;
        df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    }
    
    /**
     * Drops the rows without firing any table event.
     */
    public void destroy() {
        rows = Collections.emptyList();
    }

    @Override
    public int getRowCount() {
        return null == rows ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int col) {
        return ColumnDescriptor.values()[col].getName();
    }

    /**
     * Table events must run on the event thread; calls from other threads are deferred with
     * invokeLater, so the rows are not yet rebuilt when this method returns.
     */
    @Override
    public void fireTableDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    fireTableDataChangedImpl();
                }
            });
        } else {
            fireTableDataChangedImpl();
        }
    }

    /**
     * Rebuilding right before notifying listeners keeps the rows and the event in step on the
     * event thread.
     */
    private void fireTableDataChangedImpl() {
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Returns an empty list when no TeraSwitchDataModel is in the lookup.
     */
    private Collection getDataCollection() {
        List<FirmwareTableData> list = new ArrayList<>();

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return list;
        }
        int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
            // Modules with oId 0 or less are skipped, since their port range would start below
            // zero.
            if (!moduleData.isStatusAvailable() || moduleData.getOId() <= 0) {
                continue;
            }
            byte level2 = 0;
            // Module oId k owns ports (k-1)*portsPerIO up to k*portsPerIO-1; with 8 ports per IO,
            // module 2 covers ports 8 to 15 and level2 runs 1 to 8 over them.
            for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; ++i) {
                // Incremented before any filter, so level2 stays the one-based port position
                // inside the module even when ports are skipped.
                ++level2;
                PortData portData = model.getConfigData().getPortData(i);
                ExtenderData extenderData = portData.getExtenderData();
                if ((extenderData != null && extenderData.isCpuType() && !extenderData.isStatusFixPort())) {
                    final int port = portData.getOId() + 1;
                    // port is one-based, so a portData oId of 3 gives 4; the entry is kept when
                    // that number differs from rdPort or the extender's port is 0.
                    if (port != extenderData.getRdPort() || extenderData.getPort() == 0) {
                        if (port <= 0) {
                            continue;
                        }
                        // Flags are reset for each port, so one extender's firmware never unlocks
                        // the EDID rows of another.
                        boolean fpgaSupportsDDC = false;
                        boolean msdSupportsDDC = false;
                        boolean hasModuleId9 = false;

                        // With the skips below, level3 takes 1, 3, 8, 9 in that order; 1 and 3
                        // must be read first because they set the flags that gate 8 and 9.
                        for (byte level3 = 1; level3 <= 9; ++level3) {
                            if (level3 == 2 || level3 == 4 || level3 == 5 || level3 == 6 || level3 == 7) {
                                continue;
                            }
                            // EDID modules are only queried if both FPGA and MSD firmware support DDC
                            if ((level3 == 8 || level3 == 9) && !(msdSupportsDDC && fpgaSupportsDDC)) {
                                continue;
                            }
                            // Sub-module 9 is read only when the name from sub-module 1 contains
                            // "DL".
                            if (level3 == 9 && !hasModuleId9) {
                                continue;
                            }
                            String versionString = null;
                            try {
                                // On a BusyException versionString stays null, so this sub-module
                                // is skipped and any flag it would set stays false.
                                versionString = model.getFirmwareData().getEFirmware(moduleData.getOId(), level2, level3, FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
                            } catch (BusyException ex) {
                                LOG.log(Level.INFO, "matrix system is busy");
                            }
                            if (versionString != null && !versionString.trim().isEmpty()) {
                                final ModuleFirmwareData mfd = new ModuleFirmwareData(versionString);
                                final String name = mfd.getName();
                                final String type = mfd.getType();
                                final String version = mfd.getVersion();
                                final LocalDate timeStamp = mfd.getDate();
                                
                                // Sub-modules 1 and 3 only feed the flags and produce no row; a
                                // null date counts as not supporting DDC.
                                if (level3 == 1) {
                                    hasModuleId9 = name != null && name.contains(DUALLINK);
                                    fpgaSupportsDDC = timeStamp != null && FPGA_DDC_SUPPORT_DATE.isBefore(timeStamp);
                                } else if (level3 == 3) {
                                    msdSupportsDDC = timeStamp != null && MSD_DDC_SUPPORT_DATE.isBefore(timeStamp);
                                }

                                // Each row keeps module oId, level2 and level3 as the address
                                // later used to read that EDID.
                                if (level3 == 8 || level3 == 9) {
                                    FirmwareTableData etd = new FirmwareTableData();
                                    etd.setLevel1(moduleData.getOId());
                                    etd.setLevel2(level2);
                                    etd.setLevel3(level3);
                                    etd.setExtenderData(extenderData);
                                    etd.setExtenderType(extenderData.isConType() ? "CON UNIT" : "CPU UNIT");
                                    etd.setName(name);
                                    // With two EDID sub-modules the types are told apart by a
                                    // suffix, e.g. type "X" becomes "X 1" for level3 8 and "X 2"
                                    // for level3 9.
                                    if (hasModuleId9) {
                                        etd.setType(type + (level3 == 8 ? " 1" : " 2"));
                                    } else {
                                        etd.setType(type);
                                    }
                                    etd.setCurrentVersionPrefix(mfd.getVersionPrefix());
                                    etd.setCurrentVersion(version);
                                    etd.setCurrentDate(timeStamp);
                                    list.add(etd);
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == ColumnDescriptor.UPDATE.ordinal()) {
            return true;
        }
        return false;
    }

    /**
     * Any index beyond the ColumnDescriptor ordinals, such as -1, returns the whole
     * FirmwareTableData, so callers can reach the row object through the table.
     */
    @Override
    public Object getValueAt(int row, int column) {
        FirmwareTableData ftd = rows.get(row);
        switch (column) {
            case 0:
                return ftd.getExtenderId();
            case 1:
                return ftd.getExtenderName();
            case 2:
                return ftd.getExtenderPort();
            case 3:
                return ftd.getExtenderType();
            case 4:
                return ftd.getName();
            case 5:
                return ftd.getType();
            case 6:
                return ftd.getCurrentVersion();
            case 7:
                // Dates show as yyyy-MM-dd; a missing date shows as an empty string.
                return ftd.getCurrentDate() != null ? ftd.getCurrentDate().format(df) : "";
            case 8:
                return rows.get(row).isSelected();
            default:
                return rows.get(row);
        }
    }

    /**
     * Other columns and non-Boolean values are ignored; a change fires only a single-cell update.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        FirmwareTableData ftd = rows.get(row);
        if (column == ColumnDescriptor.UPDATE.ordinal() && value instanceof Boolean) {
            ftd.setSelected((Boolean) value);
            fireTableCellUpdated(row, column);
        }
    }
}
