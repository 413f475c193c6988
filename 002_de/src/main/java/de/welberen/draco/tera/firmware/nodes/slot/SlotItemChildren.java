/*
 * Builds and maintains the child keys for one firmware slot of a matrix, chosen by level1 and
 * level2, from the firmware data in TeraSwitchDataModel, and keeps each key registered with
 * SlotItemSelectionManager. addNotify attaches listeners for the children manager, for module
 * status changes and for refresh events, and posts an initial updateKeys. updateKeys rebuilds
 * changedObjs through addNode, deregisters entries that were not produced again, trims objs to
 * changedObjs and pushes the result with setKeys. updateKeys and updateState run under a tryLock,
 * so a call that arrives while another runs is dropped rather than queued. destroyNodes removes
 * the listeners and deregisters every entry once the last node is gone.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SlotItemChildren extends AbstractChildren.Clearable<SlotItemNodeData> implements LookupListener {
    
    private static final System.Logger LOG = System.getLogger(SlotItemChildren.class.getName());
    /**
     * Suffix added to the display name of the level2 7 entry, both when firmware data is read and
     * in the defaults.
     */
    private static final String SAT_EXTENSION = " (SAT)";
    
    /**
     * Picks the branch in updateKeys: -1 gives the fan and power entries under level1 0, 0 gives
     * CPU entries, and a positive value is a module index.
     */
    private final int level1;
    /**
     * Read only for level1 0, where a value of 20 or more selects the redundant CPU branch of
     * addCpuFirmware.
     */
    private final int level2;
    private PropertyChangeListener selectionListener;
    private PropertyChangeListener updateListener;
    /**
     * objs holds the keys currently shown; changedObjs collects the entries produced during the
     * current update pass, and objs is trimmed to it at the end of updateKeys.
     */
    private final List<SlotItemNodeData> objs = new ArrayList<>();
    private final List<SlotItemNodeData> changedObjs = new ArrayList<>();
    /**
     * Taken only with tryLock, so concurrent updates are skipped instead of blocking the request
     * processor threads.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final SlotItemSelectionManager slotItemSelectionManager;
    private final SlotItemChildrenManager slotItemChildrenManager;
    private final MatrixNodeData mnd;
    /**
     * Set when an entry with level2 10 or 30 is created and not cleared in this class; it makes
     * updateState also refresh the level2 10 entry.
     */
    private boolean hasMatlOs = false;
    
    public SlotItemChildren(final LookupModifiable lm, RefreshNodeService refreshService, int level1, int level2, MatrixNodeData mnd) {
        super(lm, refreshService);
        this.level1 = level1;
        this.level2 = level2;
        this.mnd = mnd;
        // Both managers are read once here and then used without null checks, so the lookup must
        // already contain them.
        slotItemSelectionManager = lm.getLookup().lookup(SlotItemSelectionManager.class);
        slotItemChildrenManager = lm.getLookup().lookup(SlotItemChildrenManager.class);
    }
    
    @Override
    public void addNotify() {
        // Without a lookup nothing is attached and no keys are ever computed.
        if (getLookupModifiable() == null) {
            return;
        }
        
        // Any event from the children manager (fired after a firmware directory change) schedules
        // a full updateKeys on the default request processor, off the firing thread.
        slotItemChildrenManager.addPropertyChangeListener(updateListener = evt -> RequestProcessor.getDefault().post(() -> updateKeys())
        );
        
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // With no model only updateListener is attached; there is no status listener, no refresh
        // listener and no initial update.
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status"), selectionListener = (PropertyChangeEvent evt) -> {
                // Only status changes indexed at this slot's module number are handled; the new
                // value is taken as the Integer status word passed on to updateState.
                if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName()) && evt instanceof IndexedPropertyChangeEvent && ((IndexedPropertyChangeEvent) evt).getIndex() == level1) {
                    RequestProcessor.getDefault().post(() -> updateState(level1, (Integer) evt.getNewValue()));
                }
            });
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);

            // Initial population runs on the model's own request processor, so the children start
            // empty until it finishes.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateKeys());
        }
    }
    
    @Override
    protected void removeNotify() {
        // Clearing the keys makes the framework destroy the current nodes, which lets destroyNodes
        // run its cleanup once the count reaches zero.
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }
    
    @Override
    protected void destroyNodes(Node[] arr) {
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        super.destroyNodes(arr);
        // Listeners and registrations are kept while any node remains, and released only when the
        // last one is destroyed.
        if (getNodesCount() == 0) {
            if (getLookupModifiable() != null) {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && selectionListener != null) {
                    model.removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status"), selectionListener);
                    selectionListener = null;
                }
            }
            if (updateListener != null) {
                slotItemChildrenManager.removePropertyChangeListener(updateListener);
            }
            if (lookupResult != null) {
                lookupResult.removeLookupListener(this);
                lookupResult = null;
            }
            // Every entry, changed or not, is deregistered once no node is left.
            updateSlotItemManager(true);
            objs.clear();
        }
    }
    
    @Override
    protected Node[] createNodes(SlotItemNodeData data) {
        SlotItemNode node = null;
        try {
            // If introspection fails, the failure is logged and the returned array holds a null
            // element.
            node = new SlotItemNode(getLookupModifiable(), data);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return new Node[] { node };
    }

    /**
     * Reacts to a status change of module level1 (this parameter shadows the field). Unlike
     * updateKeys it neither clears changedObjs nor trims objs, so it only adds or refreshes
     * entries; a status of 0 or one with the INVALID bits set deselects and disables all items
     * instead of refreshing the level2 9 entry.
     */
    private void updateState(final int level1, final int state) {
        // If an update already holds the lock, this status change is dropped and not replayed.
        if (lock.tryLock()) {
            try {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model == null || !model.isConnected() || level1 <= 0) {
                    // do nothing!
                } else {
                    if (state == 0x00 || Utilities.areBitsSet(state, TeraConstants.Module.Status.INVALID)) {
                        slotItemSelectionManager.deselectAll();
                        slotItemSelectionManager.setAllEnabled(false);
                    } else {
                        addNode(level1, 9);
                    }
                    if (hasMatlOs) {
                        addNode(level1, 10);
                    }
                    slotItemSelectionManager.validateState();
                }
                // Keys are pushed even when the model is missing or disconnected, reusing the
                // current objs.
                setKeys(objs);
                fireStateChanged();
            } finally {
                lock.unlock();
            }
        }
    }
    
    /**
     * Recomputes the full key set for this slot; triggered by the children manager, the refresh
     * lookup and the initial post from addNotify.
     */
    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model == null || !model.isConnected()) {
                    // do nothing!
                } else {
                    // Cleared so that only entries produced in this pass count as changed;
                    // everything else in objs is deregistered and dropped below.
                    changedObjs.clear();
                    
                    // Firmware read at 0,0,0 decides the fan and power entries: level2 3 to 5
                    // normally, only level2 3 for the MATL21E firmware name or an SNMP PIC
                    // version. Uninitialized data adds nothing, so all previous entries are
                    // removed.
                    if (level1 == -1) {
                        try {
                            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                            if (mfd.isInitialized()) {
                                if (!TeraConstants.TeraVersion.MATL21E.getName().equals(mfd.getName()) && !model.getConfigMetaData().isSnmpPicVersion()) {
                                    for (int i = 3; i <= 5; i++) {
                                        addNode(0, i);
                                    }
                                } else {
                                    addNode(0, 3);
                                }
                            }
                        } catch (BusyException ex) {
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                            // On a busy switch every current entry is marked as changed, so the
                            // previous keys survive the retainAll unchanged.
                            changedObjs.addAll(objs);
                        }
                    } else if (level1 == 0) {
                        // Example: level2 26 is at least 20, so the redundant CPU firmware at
                        // level2 20 is read.
                        addCpuFirmware(model, level2 >= 20);
                    } else {
                        final ModuleData moduleData = model.getSwitchModuleData().getModuleData(level1);
                        // An invalid or on-hold module gets no level2 9 entry in this pass, so an
                        // existing one is removed; the MATL OS check below still runs.
                        if (moduleData.isStatusInvalid() || moduleData.isStatusOnHold()) {
                            slotItemSelectionManager.deselectAll();
                            slotItemSelectionManager.setAllEnabled(false);
                        } else {
                            // A status of 0 means no module is present, so no level2 9 entry is
                            // added.
                            if (moduleData.getStatus() != 0) { // module avaliable
                                addNode(level1, 9);
                            }
                        }
                        try {
                            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(level1, 0, mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                            // The level2 10 entry is added only for Linux firmware whose date lies
                            // after MATLOS_SUPPORT_DATE.
                            if (ModuleData.isLinux(mfd.getName()) && mfd.getDate() != null && ReadableFirmwareData.MATLOS_SUPPORT_DATE.isBefore(mfd.getDate())) {
                                addNode(level1, 10);
                            }
                        } catch (BusyException ex) {
                            LOG.log(System.Logger.Level.ERROR, "", ex);
                            changedObjs.addAll(objs);
                        }
                    }
                    
                    // Must run before objs is trimmed: entries missing from changedObjs are
                    // deregistered here, and after retainAll they would no longer be reachable in
                    // objs.
                    updateSlotItemManager(false);
                    // update "SlotItemIndex" - make sure that the changed nodes
                    // are only the nodes that are creates instead of the 
                    // default list!!
                    objs.retainAll(changedObjs);
                    
                    // update SlotItemChildren
                    setKeys(objs);
                    // Notifies listeners after the new keys are set.
                    fireStateChanged();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Removes the not changed "SlotItemIndex" from "SlotItemSelectionManager"
     * (all of them if forceCleanUp is set).
     */
    private void updateSlotItemManager(boolean forceCleanUp) {
        // For level1 0 the level2 used for deregistration is mapped the same way addNode registers
        // it: 26 and 7 go under 6, 30 under 10. Example: a redundant CPU entry with level2 26 and
        // level3 equal to the matrix id is removed with deregister(6, id, entry).
        for (SlotItemNodeData sind : objs) {
            if (forceCleanUp || !changedObjs.contains(sind)) {
                int lev2 = sind.getLevel2();
                if (sind.getLevel1() == 0) {
                    if (sind.getLevel2() == 26 || sind.getLevel2() == 7) {
                        lev2 = 6;
                    } else if (sind.getLevel2() == 30) {
                        lev2 = 10;
                    }
                }
                slotItemSelectionManager.deregister(lev2, sind.getLevel3(), sind);
            }
        }
        // Rechecked once after all removals rather than per entry.
        slotItemSelectionManager.validateState();
    }
    
    /**
     * Reads CPU firmware at level2 20 for the redundant CPU, 0 otherwise. Linux firmware gives the
     * PXP entry (6 or 26), a SAT entry 7 for a non-redundant MATL576, a MATL OS entry (10 or 30)
     * when dated after the support date, and entry 91 when web control is supported. Non-Linux
     * firmware gives entries 1 and 2 only for the non-redundant CPU.
     */
    private void addCpuFirmware(final TeraSwitchDataModel model, final boolean isRedundantCPU) {
        try {
            final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, isRedundantCPU ? 20 : 0, mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
            if (mfd.isInitialized()) {
                if (mfd.getName() != null && ModuleData.isLinux(mfd.getName())) {
                    addNode(level1, isRedundantCPU ? 26 : 6);
                    if (!isRedundantCPU && mfd.getName().equals(TeraConstants.TeraVersion.MATL576.getName())) {
                        addNode(level1, 7);
                    }
                    if (mfd.getDate() != null && ReadableFirmwareData.MATLOS_SUPPORT_DATE.isBefore(mfd.getDate())) {
                        addNode(level1, isRedundantCPU ? 30 : 10);
                    }
                    if (de.welberen.draco.tera.datamodel.utils.Utilities.isWebCtlSupported(model, false, true)) {
                        addNode(level1, 91);
                    }
                } else if (!isRedundantCPU) {
                    for (int i = 1; i <= 2; i++) {
                        addNode(level1, i);
                    }
                }
            }
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            changedObjs.addAll(objs);
        }
    }
    
    /**
     * Finds or creates the entry for level1 and level2, reads its firmware, derives level3, fills
     * in the entry's fields and registers it with the selection manager. Every entry it touches is
     * recorded in changedObjs.
     */
    private void addNode(int level1, int level2) {
        boolean exists = false;
        SlotItemNodeData data = null;
        for (SlotItemNodeData obj : objs) {
            if (obj.getLevel1() == level1 && obj.getLevel2() == level2) {
                data = obj;
                exists = true;
                // An existing entry is marked as changed at once, so it survives the trimming in
                // updateKeys even when no firmware data is found.
                changedObjs.add(obj);
                break;
            }
        }
        // CPU entries use the matrix id as level3, module entries 0; a demo model without grid
        // support always uses 0.
        int level3 = level1 == 0 ? mnd.getId() : 0;
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model instanceof DemoSwitchDataModel && ((DemoSwitchDataModel) model).getGridSupportVersion() == 0) {
            level3 = 0;
        }
        ModuleFirmwareData mfd = null;
        try {
            mfd = model.getFirmwareData().getMFirmware(level1, level2, level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
        } catch (BusyException ex) {
            // A busy switch leaves mfd null, so the entry gets the defaults below.
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        }
        
        if (mfd != null && mfd.getName() != null) {
            // if module is a OS OSD modules get the level3
            if (level2 == 9) {
                // For the OSD entry level3 comes from the firmware name prefix, e.g. a name
                // starting with the MATLOSD display name gives 9; an unknown prefix gives -1.
                level3 = getOsdUpdateLevel(mfd.getName());
            } else if (level1 != 0 && level2 == 10) {
                // Module MATL OS entries always use level3 0, whatever was read.
                level3 = 0;
            }
            
            if (level3 == -1) {
                // With an unknown OSD name the firmware data is discarded, so level2 9 falls to
                // the default case and is marked invalid and critical.
                mfd = null;
            }
        }
        
        if (!exists) {
            data = new SlotItemNodeData(level1, level2, level3, mnd.getCpuType().getValue());
            // Any MATL OS entry, CPU or module, enables the extra refresh in updateState.
            if (level2 == 10 || level2 == 30) {
                hasMatlOs = true;
            }
            changedObjs.add(data);
            objs.add(data);
        } else {
            // An existing CPU entry is deregistered under its mapped group (26 and 7 under 6, 30
            // under 10) and deselected; it is registered again below only if firmware data was
            // found.
            if (level1 == 0) {
                int lev2 = data.getLevel2();
                if (data.getLevel2() == 26 || data.getLevel2() == 7) {
                    lev2 = 6;
                } else if (data.getLevel2() == 30) {
                    lev2 = 10;
                }
                slotItemSelectionManager.deregister(lev2, data.getLevel3(), data);
                data.setSelected(false);
            } else {
                // When level3 differs, for example after the OSD firmware changes, a new entry
                // replaces the old one in changedObjs and is appended to objs; the old entry stays
                // in objs but not in changedObjs, so updateKeys deregisters and drops it.
                if (level3 != data.getLevel3()) {
                   // it seems something was changed -> replace old object in the list and update the map
                    changedObjs.remove(data);
                    data = new SlotItemNodeData(level1, level2, level3, mnd.getCpuType().getValue());
                    changedObjs.add(data);
                    objs.add(data);
                }
                slotItemSelectionManager.deregister(data.getLevel2(), data.getLevel3(), data);
                data.setSelected(false);
            }
        }
        
        // Without firmware data, defaults are set by level2 and the entry is not registered with
        // the selection manager.
        if (mfd == null) {
            setFirmwareDefaults(data, level1, level2);
        } else {
            data.setName(mfd.getName());
            // Only CPU-level entries 3, 4, 5 and 7 get a display name here; the rest keep the
            // firmware name.
            if (level1 == 0) {
                if (level2 == 3) {
                    data.setDisplayName(UpdType.FAN1.getDisplayName());
                } else if (level2 == 4) {
                    data.setDisplayName(UpdType.FAN2.getDisplayName());
                } else if (level2 == 5) {
                    data.setDisplayName(UpdType.PWRCTRL.getDisplayName());
                } else if (level2 == 7) {
                    data.setDisplayName(UpdType.MATLPXP.getDisplayName() + SAT_EXTENSION);
                }
            }
            data.setType(mfd.getType());
            data.setPorts(mfd.getPorts());
            data.setCurrentVersionPrefix(mfd.getVersionPrefix());
            data.setCurrentVersion(mfd.getVersion());
            data.setCurrentDate(mfd.getDate());
            data.setState(BaseNodeData.State.OK);
            
            // add a "SlotItemIndex" to the "SlotItemSelectionManager"
            if (level1 != 0) {
                slotItemSelectionManager.register(level2, level3, data);
            } else {
                if (level1 == 0 && (level2 == 6 || level2 == 26 || level2 == 7)) {
                    slotItemSelectionManager.register(6, level3, data);
                } else if (level1 == 0 && (level2 == 10 || level2 == 30)) {
                    slotItemSelectionManager.register(10, level3, data);
                }
            }

            refreshUpdateVersion(data);
            slotItemSelectionManager.validateState();
        }
    }
    
    /**
     * Entries 3, 4, 5 and 10 get a name and a type of NOT SUPPORTED. Entries 6 and 7 are treated
     * as PXP with version UNKNOWN and state OK. Any other level2, including 9, 26, 30 and 91, is
     * marked invalid and critical with level3 -1.
     */
    private void setFirmwareDefaults(SlotItemNodeData data, int level1, int level2) {
        switch (level2) {
            case 3: {
                data.setName(UpdType.FAN1.getDisplayName());
                data.setType("NOT SUPPORTED");
                break;
            }
            case 4: {
                data.setName(UpdType.FAN2.getDisplayName());
                data.setType("NOT SUPPORTED");
                break;
            }
            case 5: {
                data.setName(UpdType.PWRCTRL.getDisplayName());
                data.setType("NOT SUPPORTED");
                break;
            }
            case 6: {
                data.setName(UpdType.MATLPXP.getDisplayName());
                data.setType("PXP");
                data.setPorts("1");
                data.setCurrentVersionPrefix("");
                data.setCurrentVersion("UNKNOWN");
                data.setState(BaseNodeData.State.OK);
                refreshUpdateVersion(data);
                break;
            }
            case 7: {
                data.setName(UpdType.MATLPXP.getDisplayName());
                data.setDisplayName(UpdType.MATLPXP.getDisplayName() + SAT_EXTENSION);
                data.setType("PXP");
                data.setPorts("1");
                data.setCurrentVersionPrefix("");
                data.setCurrentVersion("UNKNOWN");
                data.setState(BaseNodeData.State.OK);
                refreshUpdateVersion(data);
                break;
            }
            case 10: {
                if (level1 == 0) {
                    data.setName(UpdType.MATLOSCPU.getDisplayName());
                } else {
                    data.setName(UpdType.MATLOSIO.getDisplayName());
                }
                data.setType("NOT SUPPORTED");
                break;
            }
            default: {
                data.setName(Bundle.SlotItemChildren_Invalid());
                data.setType(Bundle.SlotItemChildren_OSD());
                data.setState(BaseNodeData.State.CRITICAL);
                // Level3 -1 marks the entry as invalid.
                data.setLevel3(-1);
                break;
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        final Lookup.Result r = (Lookup.Result) le.getSource();
        Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }
    
    @Override
    public void clear() {
        // Clearing keys through removeNotify also triggers the node cleanup in destroyNodes.
        removeNotify();
    }

    /**
     * Maps an OSD firmware name to its level3 by display-name prefix; the checks run in the listed
     * order, the first match wins, and -1 means no prefix matched.
     */
    private int getOsdUpdateLevel(String name) {
        int newLevel3 = -1;
        
        if (name.startsWith(UpdType.MATXOSD.getDisplayName())) {
            newLevel3 = 0;
        } else if (name.startsWith(UpdType.MATXVOSD.getDisplayName())) {
            newLevel3 = 1;
        } else if (name.startsWith(UpdType.MATXOSL.getDisplayName())) {
            newLevel3 = 5;
        } else if (name.startsWith(UpdType.MATXVOSL.getDisplayName())) {
            newLevel3 = 7;
        } else if (name.startsWith(UpdType.MATXLNK.getDisplayName())) {
            newLevel3 = 8;
        } else if (name.startsWith(UpdType.MATLOSD.getDisplayName())) {
            newLevel3 = 9;
        } else if (name.startsWith(UpdType.MATLVOSD.getDisplayName())) {
            newLevel3 = 10;
        } else if (name.startsWith(UpdType.MATLVOSC.getDisplayName())) {
            newLevel3 = 11;
        } else if (name.startsWith(UpdType.MATLBDG.getDisplayName())) {
            newLevel3 = 12;
        } else if (name.startsWith(UpdType.MATLLNK.getDisplayName())) {
            newLevel3 = 13;
        } else if (name.startsWith(UpdType.MATLLNC.getDisplayName())) {
            newLevel3 = 14;
        } else if (name.startsWith(UpdType.MATLETH.getDisplayName())) {
            newLevel3 = 15;
        } else if (name.startsWith(UpdType.MATLETC.getDisplayName())) {
            newLevel3 = 16;
        } else if (name.startsWith(UpdType.MATLUNI.getDisplayName())) {
            newLevel3 = 17;
        }
        return newLevel3;
    }
}
