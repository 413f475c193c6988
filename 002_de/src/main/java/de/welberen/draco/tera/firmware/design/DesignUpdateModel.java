/*
 * Builds the list of design firmware entries that the connected switch offers for update.
 * fireDataChanged rebuilds that list on the Swing event thread. The rebuild first checks that a
 * connected TeraSwitchDataModel is present, then decides whether the matrix is a master or slave
 * 576 unit. It then turns each firmware file whose name starts with DSGN into one or two
 * BaseNodeData items. getItems returns that same list, which later rebuilds and destroy clear and
 * refill in place.
 */
package de.welberen.draco.tera.firmware.design;

import static de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion.MATX576M;
import static java.lang.System.Logger.Level.ERROR;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData.FirmwareInformation;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

public class DesignUpdateModel {
    
    private static final System.Logger LOG = System.getLogger(DesignUpdateModel.class.getName());
 
    private final List<BaseNodeData> items = new ArrayList<>();
    private final LookupModifiable lm;

    public DesignUpdateModel(LookupModifiable lm) {
        this.lm = lm;
    }

    /**
     * Off the event thread the rebuild is queued with invokeLater and this call returns before it
     * runs. On the event thread it runs at once, so the list is only written there.
     */
    public void fireDataChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                fireDataChangedImpl();
            });
        } else {
            fireDataChangedImpl();
        }
    }

    private void fireDataChangedImpl() {
        getDataCollection();
    }

    public void destroy() {
        items.clear();
    }

    /**
     * Every early return comes after the clear, so a missing or disconnected model, or a failed
     * matrix lookup, leaves the list empty rather than stale.
     */
    private void getDataCollection() {
        items.clear();
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null || !model.isConnected()) {
            return;
        }
        
        boolean is576MS = false;
        final MatrixDefinitionData mdd;
        try {
            mdd = Utilities.getMatrixDefinition(lm);
            // The 576 master/slave case is recognized by the port count matching MATX576M and the
            // CPU being either master or slave. A matching port count alone keeps is576MS false.
            if (mdd.getPorts() == MATX576M.getPorts()) {
                if (model.getConfigData().getSystemConfigData().isMasterCpu() || model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                    is576MS = true;
                }
            } 
        } catch (ConfigException | BusyException ex) {
            // A ConfigException or BusyException here ends the rebuild with an empty list, because
            // mdd is needed later for the module offset.
            LOG.log(ERROR, "", ex);  
            return;
        }


            
        try {
            final Collection<FirmwareInformation> firmwarefileInformations = model.getFirmwareData().getFirmwareInformations();
            for (FirmwareInformation firmwareInfo : firmwarefileInformations) {
                // The name is upper-cased before both the DSGN prefix test and the comparison with
                // the UpdType names.
                final String fileName = firmwareInfo.getFileName().toUpperCase();
                if (fileName.startsWith("DSGN")) {                
                    final String firmwareName = getName(fileName);
                    if (UpdType.DSGNCPU.getName().equals(firmwareName)) {
                        items.add(createBaseNodeData(0, 0, firmwareName, firmwareInfo));
                        // On the 576 master/slave setup the CPU design gets a second entry, with
                        // the slave CPU value as the fourth level.
                        if (is576MS) {
                            items.add(createBaseNodeData(0, TeraConstants.CpuType.SLAVE.getValue(), firmwareName, firmwareInfo));
                        }
                    } else if (UpdType.DSGNIO8.getName().equals(firmwareName)) {
                        SwitchModuleData smd = model.getSwitchModuleData();
                        int lastIndex = -1;
                        boolean hasLower = false;
                        boolean hasUpper = false;
                        // Example: with a first module of 1 the offset is 0, so every module with
                        // an OId of 1 or more counts.
                        final int moduleOffset = mdd.getFirstModule() - 1;                        

                        for (ModuleData moduleData : smd.getModuleDatas()) {
                            if (moduleData.isStatusAvailable() && moduleData.getFirmwareName() != null) {
                                // lastIndex ends as the OId of the last module in iteration order
                                // that has status and a firmware name, whether or not it passed
                                // the offset test.
                                lastIndex = moduleData.getOId();
                                if (lastIndex > moduleOffset) {
                                    if (is576MS) {
                                        // On the 576 setup the 36 modules after the offset are the
                                        // upper group and the rest the lower. With offset 0, OId
                                        // 36 is upper and OId 37 is lower. Elsewhere every counted
                                        // module is upper.
                                        if (lastIndex <= moduleOffset + 36) {
                                            hasUpper = true;
                                        } else {
                                            hasLower = true;
                                        }
                                    } else {
                                        hasUpper = true;
                                    }
                                }
                            }
                        }
                        // With no qualifying module lastIndex stays -1 and no IO8 entry is added.
                        // Upper and lower each add at most one entry with 255 as the first level.
                        if (lastIndex > 0) {
                            if (hasUpper) {
                                items.add(createBaseNodeData(255, 0, firmwareName, firmwareInfo));
                            }
                            if (hasLower) {
                                items.add(createBaseNodeData(255, TeraConstants.CpuType.SLAVE.getValue(), firmwareName, firmwareInfo));                        
                            }
                        }
                    }
                }
            }
        } catch (BusyException ex) {
            LOG.log(ERROR, "", ex);
        }
    }
    
    /**
     * Only the first and fourth constructor levels vary here. The two middle ones are always 0.
     */
    private BaseNodeData createBaseNodeData(int level1, int level4, String name, FirmwareInformation firmwareInfo) {
        final BaseNodeData bnd = new BaseNodeData(level1, 0, 0, level4);
        bnd.setName(name);
        bnd.setUpdateDate(firmwareInfo.getDate());
        bnd.setUpdateVersionPrefix(firmwareInfo.getVersionPrefix());
        bnd.setUpdateVersion(firmwareInfo.getVersion());  
        return bnd;
    }

    public List<BaseNodeData> getItems() {
        return items;
    }
    
    /**
     * The name is the text before the first dot, so "A.B.C" gives "A" and a name without a dot is
     * returned whole.
     */
    private String getName(final String fileName) {
        int stopIndex = fileName.indexOf('.');
        if (stopIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, stopIndex);
    }

}
