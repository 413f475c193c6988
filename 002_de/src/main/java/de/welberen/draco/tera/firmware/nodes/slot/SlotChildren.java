/*
 * Builds the slot child nodes of one matrix node from the switch data model. Each module that is
 * active and inside the matrix's module range becomes a SlotNodeData key, with an extra key for a
 * redundant CPU and an optional chassis key. addNotify registers a model property listener and a
 * refresh-event listener and posts the first full update; removeNotify undoes both and empties the
 * keys. A full update rebuilds the key list, reusing existing SlotNodeData objects matched by
 * level1 and level2 and dropping those not seen again; a partial update only refreshes update
 * versions. Every key is registered with a SlotSelectionManager shared through the lookup, and CPU
 * slots also with the SlotItemSelectionManager.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SlotChildren extends AbstractChildren.Clearable<SlotNodeData> implements LookupListener {
    
    private final static System.Logger LOG = System.getLogger(SlotChildren.class.getName());
    
    /**
     * Current slot keys, in the order handed to setKeys after sorting.
     */
    private final List<SlotNodeData> existingObjs = new ArrayList<>();
    /**
     * Slots found or created during the current full pass; whatever is in existingObjs but not
     * here is deregistered and dropped at the end of the pass.
     */
    private final List<SlotNodeData> changedObjs = new ArrayList<>();
    /**
     * Kept so removeNotify can detach the same lambda instance that addNotify registered.
     */
    private PropertyChangeListener listener;
    /**
     * Guards updateKeysImpl through tryLock, so a second update that arrives while one is running
     * is skipped rather than queued.
     */
    private final Lock lock = new ReentrantLock();
    
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    private SlotSelectionManager slotSelectionManager;
    
    private final SlotItemSelectionManager slotItemSelectionManager;
    
    private final MatrixNodeData mnd;

    /**
     * Name of the primary CPU slot, remembered so the redundant CPU slot (level2 20) processed
     * after it in the same pass can reuse it.
     */
    private String primaryCpuName;
    
    public SlotChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd) {
        super(lm, rns);
        this.mnd = mnd;
        // Reuses a selection manager already in the lookup and only creates and publishes one if
        // none exists, so every holder of this lookup shares one instance.
        this.slotSelectionManager = lm.getLookup().lookup(SlotSelectionManager.class);
        if (this.slotSelectionManager == null) {
            this.slotSelectionManager = new SlotSelectionManager(lm);
            lm.addLookupItem(slotSelectionManager);
        }
        // A new item selection manager and item children manager are added to the lookup on every
        // construction.
        lm.addLookupItem(this.slotItemSelectionManager = new SlotItemSelectionManager(lm));        
        lm.addLookupItem(new SlotItemChildrenManager(lm));
    }
    
    @Override
    public void addNotify() {
        if (getLookupModifiable() != null) {
            // Nothing is registered when the lookup has no TeraSwitchDataModel, but the refresh
            // listener and the first update are still set up.
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.addPropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Ports", 
                    "SwitchDataModel.ModuleData.Status", 
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.FirmwareString",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw",
                    "FirmwareAnalyzer.DirectoryTfb"), 
                    listener = (PropertyChangeEvent evt) -> {
                        // Example for the status filter: old 0x11 and new 0x01 differ only in
                        // value 16, so the XOR is 16 and no reset is posted; old 0x11 and new 0x00
                        // give 17 and a reset runs.
                        if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                            int oldStatus = (Integer) evt.getOldValue();
                            int newStatus = (Integer) evt.getNewValue();
                            // ignore a change of only the bit 16
                            if ((oldStatus ^ newStatus) != 16) {
                                RequestProcessor.getDefault().post(() -> {
                                    reset();
                                });
                            }
                        } else {
                            // Every other watched property (ports, type, firmware string, firmware
                            // directories) posts a reset on the default request processor instead
                            // of running on the event thread.
                            RequestProcessor.getDefault().post(() -> {
                                reset();
                            });
                        }
                    }
                );
            }
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);
            // The initial full update runs off the calling thread on the Tera request processor
            // tied to this lookup.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                updateKeys();
            });
        }
    }
    
    /**
     * Clears selection state and the external model's serial cache so serials are read fresh, then
     * runs a partial update. Because the update is not full, the key list is rebuilt only if it is
     * empty; otherwise only update versions are refreshed.
     */
    private void reset() {
        slotSelectionManager.reset();
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
                if (externalModel != null) {
                    externalModel.clearSerialCache();
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        updateKeysImpl(false);
    }
    
    @Override
    protected void removeNotify() {
        if (getLookupModifiable() != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                // The property names must match the list given in addNotify, or the listener stays
                // attached for the missing names.
                model.removePropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Ports", 
                    "SwitchDataModel.ModuleData.Status", 
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.FirmwareString",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw",
                    "FirmwareAnalyzer.DirectoryTfb"), listener
                );            
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Every slot is deregistered before the list is cleared, so the shared selection manager
        // keeps no entries for nodes that are gone.
        for (SlotNodeData data : existingObjs) {
            slotSelectionManager.deregister(data);
        }
        slotItemSelectionManager.deregisterCpu();
        existingObjs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }
    
    @Override
    protected void destroyNodes(Node[] arr) {
        // Each node is destroyed separately; an IOException is logged and the loop goes on with
        // the remaining nodes.
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        super.destroyNodes(arr);
    }
    
    @Override
    protected Node[] createNodes(SlotNodeData key) {
        SlotNode node = null;
        try {
            // One SlotNode per key, built with the same lookup, refresh service and matrix data as
            // this children object.
            node = new SlotNode(getLookupModifiable(), getRefreshService(), key, mnd);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[] { node };
    }
    
    public void updateKeys() {
        updateKeysImpl(true);
    }
    
    /**
     * Does nothing when the lock is held, the lookup is gone, or the model is missing or not
     * connected. fullUpdate true, or an empty key list, forces a rebuild; otherwise existing keys
     * are kept and only their update versions are refreshed.
     */
    private void updateKeysImpl(boolean fullUpdate) {
        if (lock.tryLock()) {
            try {
                if (getLookupModifiable() == null) {
                    return;
                }
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if ((model != null) && (model.isConnected())) {
                    // Full rebuild path: changedObjs is refilled from scratch and all selections
                    // are cleared before slots are recreated or reused.
                    if ((existingObjs.isEmpty()) || (fullUpdate)) {
                        changedObjs.clear();
                        slotSelectionManager.deselectAll();
                        LocalDate latestDate = null;
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
                        int matrixId = mnd.getId();
                        if (externalModel != null) {
                            // When the system is not redactive the redundant CPU counts as already
                            // checked, so the do-while below makes a single pass.
                            boolean isRedundantCpuChecked = !externalModel.getConfigData().getSystemConfigData().isRedactive();
                            boolean isRedundantCpuSupport = isRedundantCpuSupported(model, mnd);
                            for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                                // With an SNMP configuration the scan stops at the first module
                                // whose id is above 0, so only CPU (id 0) modules are listed.
                                if ((model.getConfigMetaData().isSnmpVersion() && (moduleData.getOId() > 0))) break;
                                // Example of the range check: with first module 1 and last module
                                // 8, a module with id 9 is skipped, while id 0 (the CPU) is always
                                // accepted once its status is non-zero and the matrix address is
                                // not deactivated.
                                if (((moduleData.getStatus() != 0)) && (!IpUtil.isDeactivated(mnd.getAddress())) // check device state
                                && ((moduleData.getOId() == 0) || ((moduleData.getOId() >= mnd.getFirstModule()) && (moduleData.getOId() <= mnd.getLastModule())))) { // check matrix ranges

                                    int level2 = 0;
                                    // The CPU module's firmware is looked up with the matrix id as
                                    // level3; every other module uses 0.
                                    int level3 = moduleData.getOId() == 0 ? matrixId : 0;
                                    // For the CPU module the loop makes one pass with level2 0
                                    // and, when a redundant CPU is supported and not yet checked,
                                    // a second pass with level2 20; the flip at the end of the
                                    // body drives this.
                                    do {
                                        final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(moduleData.getOId(), level2, level3,  mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                                        // In demo mode an uninitialized CPU firmware ends the loop
                                        // at once and adds no slot for this pass.
                                        if (model instanceof DemoSwitchDataModel && moduleData.getOId() == 0 && !mfd.isInitialized()) {
                                            isRedundantCpuChecked = true; // no second cpu in demo mode
                                            break;
                                        }
                                        String firmwareName = mfd.getName();
                                        SlotNodeData slot = getModuleNodeData(moduleData.getOId(), level2);

                                        // Evaluated before the chassis condition because it also
                                        // marks an existing chassis slot as kept, even when the
                                        // chassis block is skipped.
                                        final boolean chassisExists = isChassisNodeDatatExisting();
                                        // The chassis key is added only when the system property
                                        // reads true, for the CPU module, for a firmware name
                                        // outside the four excluded versions, when the SNMP
                                        // condition holds, for a non-SLAVE CPU type, and only if
                                        // no chassis slot exists yet.
                                        if (Boolean.parseBoolean(System.getProperty("default.backplaneFanFirmware"))
                                                && (moduleData.getOId() == 0) && (firmwareName != null)
                                                && (!TeraConstants.TeraVersion.MATX008C.getName().equals(firmwareName))
                                                && (!TeraConstants.TeraVersion.MATP2BP.getName().equals(firmwareName))
                                                && (!TeraConstants.TeraVersion.MATC2BP.getName().equals(firmwareName))
                                                && (!TeraConstants.TeraVersion.MATH2BP.getName().equals(firmwareName))
                                                && ((!model.getConfigMetaData().isSnmpVersion()) || (TeraConstants.TeraVersion.MATL21E.getName().equals(firmwareName)) || (model.getConfigMetaData().isSnmpPicVersion()))
                                                && (mnd.getCpuType() != TeraConstants.CpuType.SLAVE) && ((!chassisExists))) {
                                            addChassisItems(model, level3);
                                        }
                                        if (slot == null) {
                                            slot = new SlotNodeData(moduleData.getOId(), level2, mnd.getId(), mnd.getCpuType().getValue());
                                            changedObjs.add(slot);
                                            existingObjs.add(slot);
                                        } else {
                                            // A reused slot is deregistered here and registered
                                            // again below with fresh values; the CPU slot is also
                                            // deselected.
                                            slotSelectionManager.deregister(slot);
                                            if (moduleData.getOId() == 0) {
                                                slot.setSelected(false);
                                            }
                                        }
                                        try {
                                            if (moduleData.getOId() == 0) {
                                                // In demo mode with a SLAVE CPU type, level2 becomes
                                                // the SLAVE value for the serial lookup and for the
                                                // name and display name computed below.
                                                level2 = (externalModel instanceof DemoSwitchDataModel) && 
                                                         (mnd.getCpuType() == TeraConstants.CpuType.SLAVE) ? TeraConstants.CpuType.SLAVE.getValue() : level2;
                                            }
                                            // The serial lookup uses level3 0 for non-CPU modules
                                            // on a real system and the matrix id in every other
                                            // case.
                                            level3 = (!(externalModel instanceof DemoSwitchDataModel) && (moduleData.getOId() != 0)) ? 0 : matrixId;
                                            if ((!moduleData.isStatusOnHold()) && 
                                                (!moduleData.isStatusInvalid())) {
                                                int serial = externalModel.getSerial(moduleData.getOId(), level2, level3);
                                                // Serials are read only when the module is neither
                                                // on hold nor invalid; a serial of 0 or less is
                                                // shown as a string of ten zeros.
                                                slot.setSerial(serial > 0 ? String.valueOf(serial) : "0000000000");
                                            }
                                        } catch (ConfigException ex) {
                                            LOG.log(System.Logger.Level.WARNING, "", ex);
                                        }
                                        slot.setType(mfd.getType());
                                        slot.setName(getSlotName(moduleData.getOId(), level2, level3, firmwareName));
                                        // The display name is set only when the module's id is 0;
                                        // other slots keep whatever display name they had.
                                        if (moduleData.getId() == 0) {
                                            slot.setDisplayName(getDisplayName(level2, firmwareName, model));
                                        }
                                        slot.setPorts(mfd.getPorts());
                                        slot.setCurrentVersionPrefix(mfd.getVersionPrefix());
                                        slot.setCurrentVersion(mfd.getVersion());
                                        LocalDate currentDate = mfd.getDate();
                                        // Only module slots (level1 above 0) count toward
                                        // latestDate; CPU and chassis dates are ignored.
                                        if ((currentDate != null) && (slot.getLevel1() > 0)) {
                                            if ((latestDate == null) || (currentDate.isAfter(latestDate))) {
                                                latestDate = currentDate;
                                            }
                                        }
                                        slot.setCurrentDate(currentDate);
                                        slot.setStatus(moduleData.getStatus());
                                        slot.setState(getState(moduleData));
                                        refreshUpdateVersion(slot);
                                        slotSelectionManager.register(slot);
                                        if (moduleData.getOId() == 0) {
                                            slotItemSelectionManager.registerCpu(slot);
                                        }
                                        // Flip for the CPU module: level2 0 becomes 20 for the
                                        // redundant CPU pass; any other level2 is reset to 0 and
                                        // marks the redundant CPU as checked, which ends the loop.
                                        if (moduleData.getOId() == 0) {
                                            if (level2 == 0) {
                                                level2 = 20;
                                            } else {
                                                level2 = 0;
                                                isRedundantCpuChecked = true;
                                            }
                                        }
                                    } while (isRedundantCpuSupport && !isRedundantCpuChecked);
                                }
                            }
                        }
                        // Slots not touched in this pass are deregistered before retainAll removes
                        // them from the key list.
                        for (SlotNodeData data : existingObjs) {
                            if (!changedObjs.contains(data)) {
                                slotSelectionManager.deregister(data);
                            }
                        }
                        existingObjs.retainAll(changedObjs);
                        slotSelectionManager.validateState();
                        // Collections.sort is stable, so slots with equal level1 keep their
                        // insertion order, for example the primary CPU (level2 0) before the
                        // redundant one (level2 20). The chassis (-1) sorts first.
                        Collections.sort(existingObjs, new SlotNodeComparator());
                        setKeys(existingObjs);
                    } else {
                        // Partial update: the chassis slot (level1 -1) is skipped; every other
                        // slot gets its update version refreshed.
                        for (SlotNodeData slot : existingObjs) {
                            if (slot.getLevel1() != -1) {
                                refreshUpdateVersion(slot);
                            }                        
                        }
                        setKeys(existingObjs.toArray(n -> new SlotNodeData[n]));
                    }
                    fireStateChanged();
                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.INFO, "matrix system is busy");
            } finally {
                lock.unlock();
            }
        }
    }
    
    /**
     * Redundant CPUs are supported only when the cached firmware date of the CPU module (level1 0,
     * level2 0, matrix id) is after REDUNDANT_CPU_FIRMWARE_SUPPORT. A missing date or a busy
     * matrix gives false.
     */
    private boolean isRedundantCpuSupported(TeraSwitchDataModel model, MatrixNodeData mnd) {
        boolean isSupported = false;
        try {
            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.getDate() != null) {                
                isSupported = mfd.getDate().isAfter(FirmwareData.REDUNDANT_CPU_FIRMWARE_SUPPORT);
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
        }
        return isSupported;
    }
    
    
    /**
     * Besides reporting whether a chassis slot (level1 -1) exists, this adds it to changedObjs so
     * the full update keeps it.
     */
    private boolean isChassisNodeDatatExisting() {
        for (SlotNodeData data : existingObjs) {
            if (data.getLevel1() == -1) {
                changedObjs.add(data);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Module slots (level1 above 0) are named from UpdType plus the firmware name without its
     * first four characters; for example "ABCD1234" gives "<display name> (1234)". Names of four
     * characters or fewer are used whole. The redundant CPU reuses primaryCpuName, so it must be
     * named after the primary CPU in the same pass.
     */
    private String getSlotName(int level1, int level2, int level3, String firmwareName) {
        String name;
        if (level1 > 0) {
            final UpdType updType = UpdType.valueOf(level1, level2, level3, firmwareName);
            String versionNameSuffix = firmwareName;
            if ((firmwareName != null) && (firmwareName.length() > 4)) {
                versionNameSuffix = firmwareName.substring(4);
            }
            name = updType.getDisplayName() + " (" + versionNameSuffix + ")";
        } else if ((level2 == 20)) {
            name = primaryCpuName;
        } else {
            name = firmwareName;
            primaryCpuName = firmwareName;
        }
        return name;
    }
    
    /**
     * Takes the first four characters of the firmware name plus "CPU" and appends "2" for the CPU
     * opposite to this system's role. For example, on a primary system "ABCDEF" with level2 20
     * gives "ABCDCPU2".
     */
    private String getDisplayName(int level2, String firmwareName, TeraSwitchDataModel model) {
        final boolean isSecondary = model.getConfigData().getSystemConfigData().isSecondaryCpu();
        String displayName = firmwareName;
        if ((firmwareName != null) && (firmwareName.length() >= 4)) {
            displayName = firmwareName.substring(0, 4) + "CPU";
        }
        if ((isSecondary && (level2 == 0)) || (!isSecondary && (level2 == 20))) {
            displayName = displayName + "2";
        }
        return displayName;
    }
    
    /**
     * ONHOLD is checked first, so a status with both ONHOLD and INVALID bits set yields WARNING,
     * not CRITICAL.
     */
    private BaseNodeData.State getState(ModuleData moduleData) {
        BaseNodeData.State state = BaseNodeData.State.OK;
        if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), TeraConstants.Module.Status.ONHOLD)) {
            state = BaseNodeData.State.WARNING;
        } else if (de.welberen.draco.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), TeraConstants.Module.Status.INVALID)) {
            state = BaseNodeData.State.CRITICAL;
        }
        return state;
    }
    
    /**
     * Finds an existing slot by level1 and level2 and marks it kept for this pass by adding it to
     * changedObjs; returns null when none matches.
     */
    private SlotNodeData getModuleNodeData(int level1, int level2) {
        for (SlotNodeData data : existingObjs) {
            if ((data.getLevel1() == level1) && (data.getLevel2() == level2)) {
                changedObjs.add(data);
                return data;
            }
        }
        return null;
    }
    
    private void addChassisItems(TeraSwitchDataModel model, int level3) {
        try {
            // Chassis firmware is read at level1 0, level2 3. Since && binds tighter than ||, the
            // slot is added in STATUS mode, or in UPDATE mode only when a fan update is supported,
            // and in both cases only if the firmware is initialized.
            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 3, level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.isInitialized() && ((getRefreshService().isMode() == RefreshNodeService.Mode.STATUS) || (getRefreshService().isMode() == RefreshNodeService.Mode.UPDATE) && (isFanUpdateSupported(mfd)))) {
                // The chassis slot uses level1 -1, which the full update, the partial update and
                // the comparator all treat as the chassis marker.
                final SlotNodeData slot = new SlotNodeData(-1, 0, mnd.getId(), mnd.getCpuType().getValue());
                slot.setName("CHASSIS");
                slot.setStatus(1);
                changedObjs.add(slot);
                existingObjs.add(slot);
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        }
    }
    
    /**
     * FAN6BPD and FAN21BP names always count as supported. Other versions are compared as strings,
     * so "02.10" fails and "03.05" passes; this works only because both fields have two digits.
     */
    private boolean isFanUpdateSupported(ModuleFirmwareData mfd) {
        if ((mfd.getName() != null) && (mfd.getName().startsWith(UpdType.FAN6BPD.getName()))) {
            return true;
        }
 
        if ((mfd.getName() != null) && (mfd.getName().startsWith(UpdType.FAN21BP.getName()))) {
            return true;
        }        
        // otherwise supported from fan version 03.00 on
        return (mfd.getVersion() != null) && (mfd.getVersion().compareTo("03.00") >= 0);
    }
    
    /**
     * Runs a full update on the calling thread for each RefreshEvent in the result; overlapping
     * calls are skipped by the tryLock in updateKeysImpl.
     */
    @Override
    public void resultChanged(LookupEvent ev) {
        Lookup.Result r = (Lookup.Result) ev.getSource();
        Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }
    
    /**
     * Clears the children of every child node that supports it first, then detaches listeners and
     * empties the keys through removeNotify.
     */
    @Override
    public void clear() {
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if ((children instanceof AbstractChildren.Clearable<?>)) {
                ((AbstractChildren.Clearable<?>)children).clear();
            }
        }
        removeNotify();
    }
    
    /**
     * Orders by level1 only; equal level1 returns 0 and leaves the order to the stable sort.
     */
    private static final class SlotNodeComparator implements Comparator<SlotNodeData>, Serializable {

        @Override
        public int compare(SlotNodeData o1, SlotNodeData o2) {
            if (o1.getLevel1() < o2.getLevel1()) {
                return -1;
            } else if (o1.getLevel1() == o2.getLevel1()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
