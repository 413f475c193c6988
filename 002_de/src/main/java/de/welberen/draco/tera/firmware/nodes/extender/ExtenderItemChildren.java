/*
 * Builds the leaf children shown under one extender port in the firmware update tree, with one key
 * for each initialized extender firmware module, each carrying its current version and any
 * available update version. addNotify registers a model property listener and a refresh-event
 * lookup listener, and also posts a first updateKeys; both listeners lead back to updateKeys.
 * updateKeys works out the port index from level1 and level2, reads that port's extender data, and
 * lets createKeys fill newObjs, which is then cloned into objs, sorted and set as the keys.
 * destroyNodes detaches the listeners and clears all state once the last child node is gone, and
 * one selection manager is shared through the lookup.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.firmware.Utilities;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class ExtenderItemChildren extends AbstractChildren.Clearable<ExtenderNodeData> implements LookupListener {

    private static final System.Logger LOG = System.getLogger(ExtenderItemChildren.class.getName());

    /**
     * Three-letter suffixes of module names, compared in createKeys against the extender's CON or
     * CPU type to detect a mismatched module.
     */
    private static final String HID = "HID";
    private static final String CON = "CON";
    private static final String CPU = "CPU";

    /**
     * Minimum versions for the three EZT MSD update types, compared with String.compareTo in
     * isUpdateSupported, so ordering is by character, e.g. "01.10" is not below "01.06".
     */
    private static final String EZTMSD_SUPPORT_VERSION = "01.06";
    private static final String EZTDEMSD_SUPPORT_VERSION = "01.14";
    private static final String EZTDLMSD_SUPPORT_VERSION = "01.06";

    /**
     * level1 and level2 select the port whose extender modules are listed; level4 is only handed
     * on to each ExtenderNodeData.
     */
    private int level1;
    private int level2;
    private final int level4;
    private PropertyChangeListener listener;
    /**
     * updateKeys takes this with tryLock, so a call made while another rebuild holds it returns at
     * once without rebuilding.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Current keys by "level1_level2_level3"; createKeys looks slots up here so existing
     * ExtenderNodeData objects are reused across rebuilds.
     */
    private HashMap<String, ExtenderNodeData> objs = new HashMap<>();
    /**
     * Filled by createKeys during a rebuild, then copied into objs.
     */
    private final HashMap<String, ExtenderNodeData> newObjs = new HashMap<>();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private ExtenderItemSelectionManager selectionManager;
    private TeraSwitchDataModel model;
    /**
     * Reset at the start of each createKeys pass; decides which level3 indices are probed, with
     * rules taken from the level3 1 module's name.
     */
    private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
    private final LookupModifiable lm;

    public ExtenderItemChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd, int level1, int level2, int level4) {
        super(lm, rns);
        this.lm = lm;
        this.level1 = level1;
        this.level2 = level2;
        this.level4 = level4;

        // Reuse a selection manager already published in the shared lookup; otherwise create one
        // and add it, so later lookups on the same lookup find this instance.
        selectionManager = getLookupModifiable().getLookup().lookup(ExtenderItemSelectionManager.class);
        if (selectionManager == null) {
            selectionManager = new ExtenderItemSelectionManager(getLookupModifiable());
            getLookupModifiable().addLookupItem(selectionManager);
        }
    }

    @Override
    public void addNotify() {
        // Without a lookup there is no model or refresh service, so nothing is registered and no
        // rebuild is posted.
        if (getLookupModifiable() == null) {
            return;
        }

        model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // The listener reacts to port and firmware-directory changes, does nothing while
            // sequential update mode is on, and otherwise posts a rebuild to the default
            // RequestProcessor after deregistering the current items so createKeys can register
            // them again.
            model.addPropertyChangeListener(Arrays.asList("Port", "FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"),
                    listener = evt -> {
                        if (model.isSeqentialUpdateModeEnabled()) {
                            return;
                        }
                        RequestProcessor.getDefault().post(() -> {
                            for (ExtenderNodeData item : objs.values()) {
                                selectionManager.deregister(item);
                            }
                            updateKeys();
                        });
                    });
        }

        // Drop registrations left from an earlier attach before the rebuild registers the slots
        // again.
        for (ExtenderNodeData item : objs.values()) {
            selectionManager.deregister(item);
        }

        // A RefreshEvent placed in the refresh service's lookup reaches resultChanged, which
        // rebuilds the keys.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // The first build runs asynchronously on the TeraRequestProcessor for this lookup, not on
        // the calling thread.
        TeraRequestProcessor.getDefault(lm).post(this::updateKeys);
    }

    @Override
    protected void removeNotify() {
        // Emptying the keys removes all child nodes, which leads into destroyNodes and, once the
        // count reaches zero, the listener cleanup there.
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {

        // Each node's destroy removes its own listeners; an IOException is logged and the loop
        // continues with the next node.
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }

        super.destroyNodes(arr);

        // Listeners and maps are released only once no child node is left, so removing some
        // children keeps the rest live.
        if (getNodesCount() == 0) {
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList("Port", "FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"),
                        listener);
            }

            if (lookupResult != null) {
                lookupResult.removeLookupListener(this);
                lookupResult = null;
            }

            for (ExtenderNodeData item : objs.values()) {
                selectionManager.deregister(item);
            }
            selectionManager.clear();

            objs.clear();
            newObjs.clear();

            model = null;
        }
    }

    public void setLevel1(int level1) {
        this.level1 = level1;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    @Override
    protected Node[] createNodes(ExtenderNodeData key) {
        Node node = null;
        try {
            node = new ExtenderItemNode(getLookupModifiable(), key);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[]{node};
    }

    /**
     * Rebuilds the child keys from the model, and returns without changes if another rebuild holds
     * the lock or the model is missing or disconnected.
     */
    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                if (model == null || !model.isConnected()) {
                    return;
                }

                // Rebuilt from scratch each time, so modules that are no longer found drop out of
                // the keys.
                newObjs.clear();

                int portsPerIO = model.getConfigMetaData().getPortsPerIO();
                int portIndex = 0;
                if (model.getConfigMetaData().isSnmpVersion() && model.getConfigMetaData().isSnmpRemoteSupported()) {
                    try {
                        ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                        if (mfd.isInitialized() && mfd.getName() != null) {
                            TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(mfd.getName());
                            int localLevel1 = level2 > 0 ? level1 + (level2 * teraVersion.getPorts()) : level1;
                            // The SNMP-remote index folds level2 into level1. For example, with
                            // getPorts() of 4, level1 2, level2 1 and 8 ports per IO, localLevel1
                            // is 6 and the index is 5*8+0 = 40. The offset is 0 for level2 0 or 1,
                            // and level2-2 from 2 upward. If the firmware is uninitialized, the
                            // index stays 0. If it is busy, this rebuild is skipped.
                            portIndex = (localLevel1 - 1) * portsPerIO + (level2 == 0 ? level2 : (level2 == 1 ? level2 - 1 : level2 - 2));
                        }
                    } catch (BusyException ex) {
                        LOG.log(System.Logger.Level.WARNING, "", ex);
                        return;
                    }
                } else {
                    // level1 and level2 are 1-based here: with level1 2, level2 3 and 8 ports per
                    // IO the index is 1*8+2 = 10.
                    portIndex = (level1 - 1) * portsPerIO + level2 - 1;
                }
                PortData portData = model.getConfigData().getPortData(portIndex);
                if (portData != null) {
                    ExtenderData extenderData = portData.getExtenderData();
                    // Only a port with an extender attached (port or rdPort nonzero) gets
                    // children; otherwise newObjs stays empty and all keys are removed.
                    if (extenderData != null && (extenderData.getPort() != 0 || extenderData.getRdPort() != 0)) {
                        createKeys(extenderData, portsPerIO);
                    }
                }

                // A copy is needed because createKeys reads the old objs to reuse slots while it
                // fills newObjs, and the next rebuild clears newObjs.
                objs = (HashMap<String, ExtenderNodeData>) newObjs.clone();
                List<ExtenderNodeData> values = new ArrayList<>(objs.values());
                // Orders the slots ascending by level1, then level2, then level3.
                Collections.sort(values, new Comparator<ExtenderNodeData>() {
                    @Override
                    public int compare(ExtenderNodeData e1, ExtenderNodeData e2) {
                        if (e1.getLevel1() < e2.getLevel1()) {
                            return -1;
                        } else {
                            if (e1.getLevel1() == e2.getLevel1()) {
                                if (e1.getLevel2() < e2.getLevel2()) {
                                    return -1;
                                } else {
                                    if (e1.getLevel2() == e2.getLevel2()) {
                                        if (e1.getLevel3() < e2.getLevel3()) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    } else {
                                        return 1;
                                    }
                                }
                            } else {
                                return 1;
                            }
                        }
                    }
                });
                // Publish the sorted slots as child keys, then signal the state change.
                setKeys(values);
                fireStateChanged();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Probes level3 positions 1 to 132, skips those the support manager rules out, and for each
     * initialized module fills a reused or new slot, computes its update version and registers it
     * with the selection manager. A BusyException ends the loop, and the slots added up to then
     * stay in newObjs.
     */
    private void createKeys(ExtenderData extenderData, int portsPerIO) {
        String fpgaType = "";
        // The rules depend on the level3 1 module read in this same pass, so those left by the
        // previous port or pass must not apply.
        level3SupportManager.reset();
        try {
            // Remote support for each slot needs both the metadata flag and the system's
            // remote-monitor setting.
            boolean isSnmpRemoteSupported = model.getConfigMetaData().isSnmpRemoteSupported() && model.getConfigData().getSystemConfigData().getSystemData().isRemMonitor();
            for (int level3 = 1; level3 <= 132; level3++) {
                if (!level3SupportManager.isLevel3Supported(level3)) {
                    continue;
                }
                ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, level3, FirmwareData.CacheRule.PREFER_CACHE);
                if (mfd.isInitialized()) {
                    if (level3 == 1) {
                        // Module 1 is read first, and its name sets which of the later level3
                        // positions are probed.
                        level3SupportManager.updateSupportRules(mfd.getName());
                    }

                    String key = MessageFormat.format("{0}_{1}_{2}", level1, level2, level3);
                    ExtenderNodeData slot = objs.get(key);
                    // A reused slot is deregistered first because it is registered again at the
                    // end of this iteration.
                    if (slot == null) {
                        slot = new ExtenderNodeData(level1, level2, level3, level4, portsPerIO, isSnmpRemoteSupported);
                    } else {
                        selectionManager.deregister(slot);
                    }

                    // Cleared on every pass, so the expected type is set only when this pass finds
                    // a mismatch.
                    slot.setExpectedType(null);
                    // The last three characters of module 1's name give fpgaType, e.g. a name
                    // ending "CPU" gives "CPU"; if that disagrees with the extender's CON or CPU
                    // type, the slot records it as the expected type. If the name is shorter than
                    // three characters, fpgaType stays empty.
                    if (level3 == 1 && mfd.getName() != null) {
                        if (mfd.getName().length() >= 3) {
                            fpgaType = mfd.getName().substring(mfd.getName().length() - 3);
                        }
                        if ((extenderData.isConType() && !CON.equals(fpgaType)) || (extenderData.isCpuType() && !CPU.equals(fpgaType))) {
                            slot.setExpectedType(fpgaType);
                        }
                    }
                    // A HID module at position 2 whose name suffix disagrees with the extender
                    // type takes module 1's suffix as its expected type, so refreshUpdateVersion
                    // looks up the update under a name ending in that suffix.
                    if (HID.equals(mfd.getType()) && mfd.getName() != null && level3 == 2) {
                        if ((extenderData.isConType() && !mfd.getName().endsWith(CON))
                                || (extenderData.isCpuType() && !mfd.getName().endsWith(CPU))) {
                            slot.setExpectedType(fpgaType);
                        }
                    }

                    slot.setType(mfd.getType());
                    slot.setName(mfd.getName());
                    slot.setPorts(mfd.getPorts());
                    slot.setCurrentVersionPrefix(mfd.getVersionPrefix());
                    slot.setCurrentVersion(mfd.getVersion());
                    slot.setCurrentDate(mfd.getDate());
                    slot.setExtenderData(extenderData);
                    // The update version and selection flags are set before registration, so the
                    // selection manager sees the final state.
                    refreshUpdateVersion(slot);

                    newObjs.put(key, slot);
                    selectionManager.register(slot);
                    selectionManager.validateState(slot.getLevel3(), slot.getName());
                }
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        }
    }

    @Override
    protected boolean refreshUpdateVersion(BaseNodeData slot) {
        String name = slot.getName();
        if (slot.getExpectedType() != null && slot.getName() != null) {
            String type = slot.getExpectedType();
            if (!name.endsWith(type)) {
                name = name.substring(0, name.length() - 3) + type;
            }
        }

        FirmwareData.FirmwareInformation ret = null;
        UpdType updType = null;
        if (model != null) {
            updType = UpdType.valueOf(slot.getLevel1(), slot.getLevel2(), slot.getLevel3(), name);
            if (updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.EXTENDER_ALL || updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.EXTENDER_SEQUENTIAL) {
                ret = model.getFirmwareData().getFirmwareInformation(updType);
            }
        }

        if (null != ret && isUpdateSupported(updType, slot.getCurrentVersion(), ret)) {
            slot.setUpdateVersionPrefix(ret.getVersionPrefix());
            slot.setUpdateVersion(ret.getVersion());
            slot.setUpdateDate(ret.getDate());
            slot.setSelectable(true);
            slot.setSelected(Utilities.hasNewerFirmware(slot.getCurrentVersion(), slot.getUpdateVersion()));
            return true;
        } else {
            slot.setUpdateVersionPrefix("");
            slot.setUpdateVersion("");
            slot.setUpdateDate(null);
            slot.setSelectable(false);
            slot.setSelected(false);
            return false;
        }
    }

    /**
     * Missing type, information or either version gives false. For the three EZT MSD types both
     * the current and the update version must reach the threshold, e.g. EXT_EZT_DEMSD with current
     * "01.13" gives false, and every other type is accepted.
     */
    private boolean isUpdateSupported(UpdType updType, String currentVersion, FirmwareData.FirmwareInformation info) {
        if (updType == null || info == null) {
            return false;
        }
        String updateVersion = info.getVersion();
        if (currentVersion == null || updateVersion == null) {
            return false;
        }

        if (UpdType.EXT_EZT_MSD.equals(updType) && (currentVersion.compareTo(EZTMSD_SUPPORT_VERSION) < 0 || updateVersion.compareTo(EZTMSD_SUPPORT_VERSION) < 0)) {
            return false;
        } else if (UpdType.EXT_EZT_DEMSD.equals(updType) && (currentVersion.compareTo(EZTDEMSD_SUPPORT_VERSION) < 0 || updateVersion.compareTo(EZTDEMSD_SUPPORT_VERSION) < 0)) {
            return false;
        } else if (UpdType.EXT_EZT_DLMSD.equals(updType) && (currentVersion.compareTo(EZTDLMSD_SUPPORT_VERSION) < 0 || updateVersion.compareTo(EZTDLMSD_SUPPORT_VERSION) < 0)) {
            return false;
        }

        return true;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Lookup.Result r = (Lookup.Result) le.getSource();
        Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

    @Override
    public void clear() {
        objs.clear();
        newObjs.clear();
        selectionManager.clear();
        removeNotify();
    }

}
