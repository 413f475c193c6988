/*
 * Builds and serves a Swing table of HID extenders, with at most one row per switch port.
 * fireTableDataChanged rebuilds the row list on the event dispatch thread. It scans each available
 * module of the TeraSwitchDataModel in the lookup and reads cached firmware strings for each port.
 * A row is kept only when the FPGA and MSD firmware dates both follow their ghost-support dates.
 * getValueAt turns each row's parsed ports value into ghost status and type text, and setValueAt
 * changes only the UPDATE selection flag.
 */
package de.welberen.draco.tera.firmware.extender.hid;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.datacontainer.hid.HidData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;


public class HidDataTableModel extends DefaultCellEnabledTableModel {

    private final static Logger LOG = Logger.getLogger(HidDataTableModel.class.getName());

    /**
     * The low two bits of the parsed ports value carry the ghost type, and bit 0x04 marks the
     * ghost as active. Example: ports 6 gives type value 6 & 3 = 2, with the active bit set.
     */
    public static final int GHOSTTYPE_MASK = 0x03;
    private static final int GHOSTSTATUS_ACTIVE = 0x04;

    /**
     * The list is replaced as a whole on each reload instead of being changed in place, so
     * getValueAt reads one complete snapshot. It stays empty until the first fireTableDataChanged.
     */
    private List<FirmwareTableData> rows = Collections.emptyList();

    private final LookupModifiable lm;
    /**
     * Only EXTENDER_UPDATE loads a matrix definition, and that definition narrows the scanned
     * modules to its id range.
     */
    private final MatrixNode.Mode mode;

    public enum ColumnDescriptor {

        EXTID(Bundle.HidDataTableModel_column_extid(), SwingConstants.LEFT, 50),
        EXTNAME(Bundle.HidDataTableModel_column_extname(), SwingConstants.LEFT, 150),
        EXTPORT(Bundle.HidDataTableModel_column_extport(), SwingConstants.LEFT, 10),
        EXTTYPE(Bundle.HidDataTableModel_column_exttype(), SwingConstants.LEFT, 10),
        GHOST(Bundle.HidDataTableModel_column_hidghost(), SwingConstants.CENTER, 10),
        TYPE(Bundle.HidDataTableModel_column_hidtype(), SwingConstants.CENTER, 10),        
        UPDATE(Bundle.HidDataTableModel_column_update(), SwingConstants.LEFT, 10);

        private final String name;
        private final int alignment;
        private final int width;

        private ColumnDescriptor(String name, int alignment, int width) {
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

    public HidDataTableModel(LookupModifiable lm, MatrixNode.Mode mode) {
        super(0, ColumnDescriptor.values().length);
        this.lm = lm;
        this.mode = mode;
    }

    /**
     * Drops the snapshot so the table reports zero rows, until a later fireTableDataChanged
     * rebuilds it.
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
    public String getColumnName(int col) {
        return ColumnDescriptor.values()[col].getName();
    }

    @Override
    public void fireTableDataChanged() {
        // Off the event dispatch thread, the rebuild and the notification are queued onto it, so
        // they run on the thread that reads rows for painting.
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

    private void fireTableDataChangedImpl() {
        // The scan and the swap finish before listeners are notified, so listeners see the new row
        // count.
        rows = new ArrayList<>(getDataCollection());
        super.fireTableDataChanged();
    }

    /**
     * Returns an empty list when the lookup holds no TeraSwitchDataModel. On a ConfigException, or
     * a BusyException outside a single firmware fetch, it logs the error and returns the rows
     * gathered so far.
     */
    private Collection getDataCollection() {
        List<FirmwareTableData> list = new ArrayList<>();
        try {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model == null) {
                return list;
            }
            final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
            MatrixNodeData mnd = null;
            if (mode == MatrixNode.Mode.EXTENDER_UPDATE) {
                mnd = Utilities.getMatrixDefinition(lm);
            }
            for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                if (!isValid(moduleData, mnd)) {
                    continue;
                }
                // portIndex is the 1-based port within the module and is incremented before any
                // skip, so it stays in step with i. Example: OId 2 with 8 ports per IO scans
                // global ports 8..15 as portIndex 1..8.
                byte portIndex = 0;
                //build HID firmware rows for each port of the module
                for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                    portIndex++;
                    final PortData portData = model.getConfigData().getPortData(i);
                    ExtenderData extenderData = portData.getExtenderData();
                    if (extenderData == null) {
                        continue;
                    }
                    if (!extenderData.isHidCpuType() || extenderData.isStatusFixPort()) {
                        continue;
                    }
                    int port = portData.getOId() + 1;
                    // Port numbers here are 1-based (OId + 1) to compare with the extender's
                    // getRdPort. A match is skipped only while getPort is nonzero.
                    if ((port == extenderData.getRdPort()) && (extenderData.getPort() != 0)) {
                        continue;
                    }
                    if (port <= 0) {
                        continue;
                    }

                    boolean fpgaSupportsHID = false;
                    boolean msdSupportsHID = false;

                    // Only levels 1, 3 and 10 are read. Because && binds tighter than ||, level 10
                    // is skipped unless levels 1 and 3, which run first, have set both flags.
                    for (byte versionIndex = 1; versionIndex <= 10; versionIndex++) {
                        String versionString = null;
                        if ((versionIndex == 2) || (versionIndex == 4)
                                || (versionIndex == 5)
                                || (versionIndex == 6)
                                || (versionIndex == 7)
                                || (versionIndex == 8)
                                || (versionIndex == 9)
                                || (versionIndex == 10) && (!msdSupportsHID || !fpgaSupportsHID)) {
                            //skip firmware levels not needed for the HID rows
                            continue;
                        }
                        // A busy switch leaves versionString null, and the next check treats that
                        // as missing firmware.
                        try {
                            versionString = model.getFirmwareData().getEFirmware(
                                    moduleData.getOId(),
                                    portIndex,
                                    versionIndex,
                                    FirmwareData.CacheRule.PREFER_CACHE).getFirmwareString();
                        } catch (BusyException ex) {
                            LOG.log(Level.INFO, "matrix system is busy");
                        }

                        // An empty string at level 1 or 3 is skipped and leaves its flag false. At
                        // level 10, reached only with both flags set, an empty string still
                        // produces a row.
                        if ((versionString == null || versionString.trim().isEmpty())
                                && ((!fpgaSupportsHID || !msdSupportsHID) || (versionIndex != 10))) {
                            continue;
                        }

                        String name = ModuleData.getFirmwareName(versionString);
                        String type = ModuleData.getFirmwareType(versionString);
                        String ports = ModuleData.getFirmwarePorts(versionString);
                        String version = ModuleData.getFirmwareVersion(versionString);
                        LocalDate date = ModuleData.getFirmwareDate(versionString);
                        // Each flag needs a parsed date strictly after its ghost-support date. A
                        // missing date, or one equal to that date, means no support.
                        if (versionIndex == 1) {
                            fpgaSupportsHID = (date != null) && ReadableFirmwareData.FPGA_DDC_GHOST_SUPPORT_DATE.isBefore(date);
                        } else {
                            if (versionIndex == 3) {
                                msdSupportsHID = (date != null) && ReadableFirmwareData.MSD_DDC_GHOST_SUPPORT_DATE.isBefore(date);
                            }
                        }

                        // Rows are created only here, at level 10, from the name, type, ports and
                        // version parsed from that level's string.
                        if (versionIndex == 10) {

                            FirmwareTableData etd = new FirmwareTableData();
                            etd.setLevel1(moduleData.getOId());
                            etd.setLevel2(portIndex);
                            etd.setLevel3(versionIndex);
                            etd.setExtenderData(extenderData);
                            etd.setExtenderType(extenderData.isConType() ? "CON UNIT" : "CPU UNIT");
                            etd.setName(name);
                            etd.setType(type);
                            // Blank ports text counts as 0, which the ghost column shows as no
                            // description. Nonblank text is parsed as a decimal integer.
                            if (ports == null || ports.trim().isEmpty()) {
                                etd.setPorts(0);
                            } else {
                                etd.setPorts(Integer.valueOf(ports));
                            }
                            etd.setCurrentVersionPrefix(ModuleData.getFirmwareVersionPrefix(versionString));
                            etd.setCurrentVersion(version);
                            etd.setCurrentDate(date);

                            list.add(etd);
                        }
                    }
                }
            }
        } catch (ConfigException | BusyException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * With a matrix definition, the module id must lie within its inclusive first..last range.
     * Without one, any positive id passes. In both cases the module status must be available.
     */
    private boolean isValid(final ModuleData moduleData, MatrixNodeData mnd) {
        if (mnd != null) {
            return moduleData.isStatusAvailable() && (moduleData.getId() >= mnd.getFirstModule()) && (moduleData.getId() <= mnd.getLastModule());
        } else {
            return moduleData.isStatusAvailable() && (moduleData.getId() > 0);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == ColumnDescriptor.UPDATE.ordinal();
    }

    @Override
    public Object getValueAt(int row, int column) {

        // row is a model index in the range 0..rows.size()-1, and the literal cases follow the
        // ColumnDescriptor order.
        final FirmwareTableData ftd = rows.get(row);

        switch (column) {
            case 0:
                return ftd.getExtenderId();
            case 1:
                return ftd.getExtenderName();
            case 2:
                return ftd.getExtenderPort();
            case 3:
                return ftd.getExtenderType();
            case 4: {
                // When the type bits under mask 0x03 are set, bit 0x04 chooses between active and
                // deactivated. Otherwise the no-description text is shown.
                boolean isActive = de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(ftd.getPorts(), GHOSTSTATUS_ACTIVE);
                boolean isSet = de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(ftd.getPorts(), GHOSTTYPE_MASK);
                if (isSet) {
                    return isActive ? HidData.GhostStatus.ACTIVE.getName() : HidData.GhostStatus.DEACTIVATED.getName();
                } else {
                    return HidData.GhostType.NO_DESCRIPTION.getName();
                }
            }
            case 5:
                // Maps the two low bits, a value from 0 to 3, to a GhostType name.
                return HidData.GhostType.valueOf(ftd.getPorts() & GHOSTTYPE_MASK).getName();
            case 6:
                return rows.get(row).isSelected();
            default:
                return rows.get(row);
        }
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final FirmwareTableData ftd = rows.get(row);

        // Non-Boolean values are ignored. A Boolean sets the row's selection flag, and only that
        // cell is repainted.
        if (column == ColumnDescriptor.UPDATE.ordinal()) {
            if (value instanceof Boolean) {
                ftd.setSelected(((Boolean) value).booleanValue());
                fireTableCellUpdated(row, column);
            }
        }
    }
}
