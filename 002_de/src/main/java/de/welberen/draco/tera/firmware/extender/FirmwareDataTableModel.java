/*
 * Builds the rows of the extender firmware overview from the switch data model found in the
 * lookup. getDataCollection walks each available module, the ports it owns and each supported
 * level3 slot, and adds one FirmwareTableData per initialized firmware entry of a qualifying CON
 * or CPU extender. While collecting, it keeps the newest firmware date per update type. A second
 * pass marks rows older than that date as WARNING, and rows with no name, no date or an unknown
 * type as UNKNOWN. Column names and indices follow the declaration order of ColumnDescriptor.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.firmware.renderer.Utils;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

public class FirmwareDataTableModel extends AbstractOverViewTableModel {

    private static final System.Logger LOG = System.getLogger(FirmwareDataTableModel.class.getName());

    /**
     * Queried on every getDataCollection call; without a TeraSwitchDataModel in its lookup the
     * table is empty.
     */
    private final LookupModifiable lm;

    /**
     * getColumnName indexes values() directly, so the declaration order defines the column indices
     * and any col outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public static enum ColumnDescriptor {

        EXTID(Bundle.FirmwareDataTableModel_column_extid(), SwingConstants.LEFT, 50),
        EXTNAME(Bundle.FirmwareDataTableModel_column_extname(), SwingConstants.LEFT, 50),
        EXTPORT(Bundle.FirmwareDataTableModel_column_extport(), SwingConstants.LEFT, 10),
        EXTTYPE(Bundle.FirmwareDataTableModel_column_exttype(), SwingConstants.LEFT, 10),
        DEVICENAME(Bundle.FirmwareDataTableModel_column_devicename(), SwingConstants.LEFT, 50),
        FIRMNAME(Bundle.FirmwareDataTableModel_column_firmname(), SwingConstants.LEFT, 10),
        FIRMTYPE(Bundle.FirmwareDataTableModel_column_firmtype(), SwingConstants.LEFT, 10),
        FIRMVERSION(Bundle.FirmwareDataTableModel_column_firmversion(), SwingConstants.LEFT, 10);

        private final String name;
        private final int alignment;
        private final int width;

        ColumnDescriptor(String name, int alignment, int width) {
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

    public FirmwareDataTableModel(LookupModifiable lm) {
        this.lm = lm;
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
    protected Collection getDataCollection() {
        final List<FirmwareTableData> list = new ArrayList<>();
        // Holds the newest firmware date per update type, used as the reference in the second
        // pass.
        final Map<UpdType, LocalDate> typeDateMap = new EnumMap<>(UpdType.class);

        // Created per call and shared by all extenders in that call; updateSupportRules at level3
        // 1 changes which later level3 values pass isLevel3Supported.
        final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return list;
        }

        final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        for (final ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {

            if (!moduleData.isStatusAvailable()) {
                continue;
            }
            // OId 0 or less would give a negative start port, so such modules are skipped.
            if (moduleData.getOId() <= 0) {
                continue;
            }

            // Module OId n owns ports (n-1)*portsPerIO up to n*portsPerIO-1; for example,
            // portsPerIO 8 and OId 3 give ports 16 to 23.
            for (int i = (moduleData.getOId() - 1) * portsPerIO; i < moduleData.getOId() * portsPerIO; i++) {
                final PortData portData = model.getConfigData().getPortData(i);
                final ExtenderData extenderData = portData.getExtenderData();
                if (extenderData == null) {
                    continue;
                }
                // Only CON or CPU extenders are kept, and transparent fixed-port or uni extenders
                // are then dropped.
                if (!(extenderData.isConType() || extenderData.isCpuType())) {
                    continue;
                }
                if (extenderData.isStatusTransparentFixPort()) {
                    continue;
                }
                if (extenderData.isUniType()) {
                    continue;
                }
                // Without the SNMP flag, an extender counts only when its own port data reports
                // connected.
                if (!(model.getConfigMetaData().isSnmpVersion() || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected())) {
                    continue;
                }

                int level2 = Utilities.getLevel2(model, extenderData);
                // The port index is zero-based but the extender ports are one-based; index 16
                // gives port 17. An extender with a non-zero primary port is not listed again
                // through its redundant port.
                int port = portData.getOId() + 1;
                if ((port == extenderData.getRdPort()) && (extenderData.getPort() != 0)) {
                    continue;
                }
                if (port <= 0) {
                    continue;
                }

                // Level3 runs from 1 to 132 inclusive, each filtered by the support manager.
                for (int level3 = 1; level3 <= 132; level3++) {
                    if (!level3SupportManager.isLevel3Supported(level3)) {
                        continue;
                    }
                    try {
                        // A BusyException skips only this level3 slot; the loop continues with the
                        // next one.
                        final ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(moduleData.getOId(), level2, level3, FirmwareData.CacheRule.PREFER_CACHE);
                        if (mfd.isInitialized()) {
                            if (level3 == 1) {
                                level3SupportManager.updateSupportRules(mfd.getName());
                            }
                            final FirmwareTableData ftd = new FirmwareTableData();
                            ftd.setExtenderData(extenderData);
                            ftd.setExtenderType(extenderData.isConType() ? "CON UNIT" : "CPU UNIT");
                            ftd.setName(mfd.getName());
                            ftd.setType(mfd.getType());
                            ftd.setCurrentVersionPrefix(mfd.getVersionPrefix());
                            ftd.setCurrentVersion(mfd.getVersion());
                            ftd.setCurrentDate(mfd.getDate());

                            // The type here comes from level3 and name, while the second pass
                            // looks the type up by name alone.
                            final UpdType updType = UpdType.getExtenderType(level3, mfd.getName());
                            if (updType.getSupportedUpdateType() != FirmwareData.SupportedUpdateType.NONE) {
                                boolean ignoreMsd = false;
                                // Boolean.getBoolean reads system properties; without either
                                // access flag, MSD types do not affect the reference dates.
                                if (!(Boolean.getBoolean("developerAccess") || Boolean.getBoolean("productionAccess"))) {
                                    if (updType.getDisplayName().contains("MSD")) {
                                        // MSD firmware only counts with developer or production access
                                        ignoreMsd = true;
                                    }
                                }
                                if (!ignoreMsd) {
                                    final LocalDate referenceDate = typeDateMap.get(updType);
                                    // Keeps the newest date: for 2020-01-01 and then 2021-05-01
                                    // the map ends at 2021-05-01. A null date is stored only while
                                    // no entry exists, and a later real date replaces it.
                                    if (referenceDate == null || (mfd.getDate() != null && referenceDate.isBefore(mfd.getDate()))) {
                                        typeDateMap.put(updType, mfd.getDate());
                                    }
                                }
                            }

                            // The row is added even when its type is unsupported or MSD is
                            // ignored; only the reference date is affected.
                            list.add(ftd);
                        }
                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
                    }
                }
            }
        }

        // Runs after every row is collected, so each row is compared against the newest date of
        // its type across all modules.
        for (final FirmwareTableData ftd : list) {
            if (null == ftd.getName() || null == ftd.getCurrentDate()) {
                ftd.setState(Utils.ColorState.UNKNOWN);
                continue;
            }
            final UpdType updType = UpdType.getType(ftd.getName());
            if (updType == UpdType.UNKNOWN) {
                ftd.setState(Utils.ColorState.UNKNOWN);
                continue;
            }
            if (typeDateMap.containsKey(updType)) {
                if (Boolean.getBoolean("developerAccess") || Boolean.getBoolean("productionAccess")) {
                    // every update type is compared
                } else {
                    // Without access flags, rows of unsupported or MSD types keep their current
                    // state, which is NONE by default.
                    if ((updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.NONE) || updType.getDisplayName().contains("MSD")) {
                        continue;
                    }
                }
                final LocalDate referenceDate = typeDateMap.get(updType);
                if (referenceDate != null) {
                    // Only a strictly older date warns; a row equal to the reference keeps its
                    // state.
                    if (ftd.getCurrentDate().isBefore(referenceDate)) {
                        ftd.setState(Utils.ColorState.WARNING);
                    }
                }
            }
        }

        return list;
    }

}
