/*
 * Table model listing the firmware modules read from the switch for one extender, one row per
 * initialized module, with the four columns of ColumnDescriptor. getDataCollection looks up the
 * TeraSwitchDataModel and checks that the extender is a CON or CPU extender that can be queried.
 * It then walks module slots 1 to 132 under the extender's level-1 and level-2 address.
 * forceUpdate sets a flag that makes the next such walk read with NO_CACHE instead of
 * PREFER_CACHE, and that walk clears the flag again.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public class FirmwareVersionTableModel extends AbstractOverViewTableModel {

    private static final System.Logger LOG = System.getLogger(FirmwareVersionTableModel.class.getName());
    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    /**
     * Set by forceUpdate and cleared at the end of getDataCollection; while true, firmware reads
     * bypass the cache.
     */
    private boolean forceUpdate = false;
    /**
     * Decides which level-3 slots get queried; it is reset before each walk and retuned from slot
     * 1's module name.
     */
    private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();

    /**
     * Declaration order is the model's column order: index 0 name, 1 type, 2 version, 3 date.
     */
    public enum ColumnDescriptor {

        FIRMNAME(NbBundle.getMessage(FirmwareVersionTableModel.class, "FirmwareVersionTableModel.column.name"),
                SwingConstants.LEFT,
                10),
        FIRMTYPE(NbBundle.getMessage(FirmwareVersionTableModel.class, "FirmwareVersionTableModel.column.type"),
                SwingConstants.LEFT,
                10),
        FIRMVERSION(NbBundle.getMessage(FirmwareVersionTableModel.class, "FirmwareVersionTableModel.column.version"),
                SwingConstants.LEFT,
                10),
        FIRMDATE(NbBundle.getMessage(FirmwareVersionTableModel.class, "FirmwareVersionTableModel.column.date"),
                SwingConstants.LEFT,
                10);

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

        /**
         * @return alignment of the {@code JLabel} from
         * {@link SwingConstants#LEFT}, {@link SwingConstants#RIGHT} and
         * {@link SwingConstants#CENTER} or the corresponding constants from
         * {@code CENTER}, {@code LEADING} and {@code TRAILING}
         *
         */
        public int getAlignment() {
            return alignment;
        }

        public int getWidth() {
            return width;
        }

    }

    public FirmwareVersionTableModel(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        this.lm = lm;
        this.objectReference = objectReference;
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int col) {
        // col must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        return ColumnDescriptor.values()[col].getName();
    }

    public void forceUpdate() {
        forceUpdate = true;
    }

    @Override
    protected Collection getDataCollection() {

        List<FirmwareTableData> list = new ArrayList<>();

        // Without a switch data model nothing can be queried: an empty list is returned and
        // forceUpdate stays set for a later call.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return list;
        }

        ExtenderData extenderData = objectReference.getObject();

        // Only CON or CPU extenders that are neither transparent fix-port nor UNI type get rows;
        // every other extender yields an empty table.
        if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort() && !extenderData.isUniType()) {
            // Queried when the configuration is SNMP-based, or else when the extender has port
            // data that is connected; && binds tighter than ||, so the port check only matters in
            // the non-SNMP case.
            if (model.getConfigMetaData().isSnmpVersion() || extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()) {
                int level1 = Utilities.getLevel1(model, extenderData);
                int level2 = Utilities.getLevel2(model, extenderData);

                // A negative level means no address was found for this extender, so no module is
                // read.
                if (level1 > -1 && level2 > -1) {
                    level3SupportManager.reset();

                    // Slot 1 comes first so its module name can set the support rules before slots
                    // 2 to 132 are checked.
                    for (int level3 = 1; level3 <= 132; level3++) {

                        if (level3SupportManager.isLevel3Supported(level3)) {

                            try {
                                ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, level3, forceUpdate ? FirmwareData.CacheRule.NO_CACHE : FirmwareData.CacheRule.PREFER_CACHE);

                                if (mfd.isInitialized()) {
                                    // Only slot 1's name feeds the rules; if slot 1 is
                                    // uninitialized or busy, the rules stay as reset() left them.
                                    if (level3 == 1) {
                                        level3SupportManager.updateSupportRules(mfd.getName());
                                    }
                                    FirmwareTableData ftd = new FirmwareTableData();
                                    ftd.setExtenderData(extenderData);
                                    ftd.setName(mfd.getName());
                                    ftd.setType(mfd.getType());
                                    // The shown version is the module's version prefix followed by
                                    // its version.
                                    ftd.setCurrentVersion(mfd.getVersionPrefix() + mfd.getVersion());
                                    ftd.setCurrentDate(mfd.getDate());
                                    list.add(ftd);
                                }
                            } catch (BusyException ex) {
                                // A busy matrix skips only this slot; the loop goes on and the
                                // table just lacks that row.
                                LOG.log(System.Logger.Level.INFO, "matrix system is busy");
                            }
                        }
                    }
                }
            }
        }

        // Reached on every path but the missing-model return, so one forceUpdate call covers
        // exactly one walk.
        forceUpdate = false;
        return list;
    }

}
