/*
 * Builds and maintains the child nodes under one matrix or slot node, each backed by a
 * SlotItemNodeData whose name, type, ports, version and date come from the firmware version string
 * read from the switch model. Which items appear depends on level1: -1 gives second-level matrix
 * devices, 0 gives items of the matrix itself, and any other value gives the items of that slot.
 * updateKeys and updateState rebuild the shared objs list under one lock, through addNode and
 * removeNode, and then publish it with setKeys. addNotify starts listening to model properties and
 * refresh events and schedules the first updateKeys; removeNotify undoes all of this.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.ReadableFirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SlotItemChildren extends AbstractChildren.Clearable<SlotItemNodeData> implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SlotItemChildren.class.getName());
    /**
     * Selects which branch of updateKeys runs: -1, 0, or a slot index that is also matched against
     * the index of status change events.
     */
    private final int level1;
    /**
     * Kept so removeNotify can detach the same listener instance that addNotify registered.
     */
    private PropertyChangeListener listener;
    /**
     * Current key list handed to setKeys; only changed while the lock is held or during removal.
     */
    private final List<SlotItemNodeData> objs = new ArrayList<>();
    /**
     * Entries touched during the current updateKeys pass; objs is cut back to these at the end, so
     * any item not re-added in a pass disappears.
     */
    private final List<SlotItemNodeData> changedObjs = new ArrayList<>();
    /**
     * Shared by updateKeys and updateState; both use tryLock, so a call that arrives while another
     * holds the lock is dropped, not queued.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final SlotItemSelectionManager osdSelectionManager;
    private final MatrixNodeData mnd;
    /**
     * Set once a level2 10 item has been created and never reset to false in this class, so later
     * removals also remove item 10 for this level1.
     */
    private boolean hasMatlOs = false;

    public SlotItemChildren(LookupModifiable lm, RefreshNodeService refreshService, int level1, final MatrixNodeData mnd) {
        super(lm, refreshService);
        this.level1 = level1;
        this.mnd = mnd;
        osdSelectionManager = lm.getLookup().lookup(SlotItemSelectionManager.class);
    }

    /**
     * Does nothing without a model; otherwise the refresh subscription and initial load depend on
     * the model being present.
     */
    @Override
    public void addNotify() {
        if (getLookupModifiable() == null) {
            return;
        }
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Status",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"),
                    listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                        // Only indexed status events for this slot's index trigger updateState,
                        // which receives the new status value; the other two properties rebuild
                        // the keys directly on the calling thread.
                        if (evt instanceof IndexedPropertyChangeEvent && ((IndexedPropertyChangeEvent) evt).getIndex() == level1) {
                            RequestProcessor.getDefault().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateState(level1, (Integer) evt.getNewValue());
                                }
                            });
                        }
                    } else {
                        updateKeys();
                    }
                }
            });
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);
            // The first load is posted asynchronously rather than run here, so addNotify returns
            // without waiting on firmware queries.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateKeys());
        }
    }

    @Override
    protected void removeNotify() {
        if (getLookupModifiable() != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(
                        "SwitchDataModel.ModuleData.Status",
                        "FirmwareAnalyzer.DirectoryUpd",
                        "FirmwareAnalyzer.DirectoryTfw"), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Each item is deregistered from the selection manager before the list is emptied, so no
        // stale data stays registered after the children are removed.
        for (SlotItemNodeData snd : objs) {
            osdSelectionManager.deregister(snd.getLevel2(), snd.getLevel3(), snd);
        }
        objs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(final Node[] nodes) {
        // For every destroyed node, the slot's level2 9 item, and item 10 if ever created, are
        // dropped from objs, whichever node is being destroyed; an IOException from destroy is
        // logged and the loop continues.
        for (Node node : nodes) {
            try {
                removeNode(level1, 9);
                if (hasMatlOs) {
                    removeNode(level1, 10);
                }
                node.destroy();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        super.destroyNodes(nodes);
    }

    @Override
    protected Node[] createNodes(SlotItemNodeData data) {
            SlotItemNode osdNode = null;
            try {
                osdNode = new SlotItemNode(getLookupModifiable(), data);
            } catch (IntrospectionException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        return new Node[] {osdNode};
    }

    /**
     * Reacts to a status value from a property event. A state of 0, or one where areBitsSet finds
     * Integer.MIN_VALUE set, removes the slot items and disables selection; any other state adds
     * them and revalidates. Unlike updateKeys, it does not prune objs against changedObjs.
     */
    private void updateState(int level1, int state) {
        if (!lock.tryLock()) {
            return;
        }
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null && model.isConnected()) {
                // Matrix-level (0) and device-level (-1) children ignore status events; only the
                // keys are republished.
                if (level1 > 0) {
                    if (state != 0 && !Utilities.areBitsSet(state, Integer.MIN_VALUE)) {
                        addNode(level1, 9);
                        if (hasMatlOs) {
                            addNode(level1, 10);    
                        }
                        osdSelectionManager.validateState();
                    } else {
                        removeNode(level1, 9);
                        if (hasMatlOs) {
                            removeNode(level1, 10);    
                        }
                        osdSelectionManager.deselectAll();
                        osdSelectionManager.setAllEnabled(false);
                    }
                }
            }
            setKeys(objs);
            fireStateChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Full rebuild. changedObjs is cleared first, every addNode call marks its item, and retainAll
     * then drops the rest. Example: if the matrix version read fails or returns null, nothing is
     * marked and objs ends up empty.
     */
    public void updateKeys() {
        if (!lock.tryLock()) {
            return;
        }
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model == null || !model.isConnected()) {
                return;
            }
            changedObjs.clear();
            if (level1 == -1) {
                // Items 3, 4 and 5 are added under level1 0, not -1, so they share the matrix's
                // version lookup.
                for (byte i = 3; i <= 5; i++) { //second level matrix devices
                    addNode(0, i);
                }
            } else if (level1 == 0) {
                //matrix node
                // if slot-node = 0 then level3-parameter = matrix_id
                try {
                    String version;
                    // Queried with level2 0 and the matrix id as level3; the prefix then picks
                    // between item 6 (plus 10 when the version date is after MATLOS_SUPPORT_DATE)
                    // and items 1 and 2.
                    version = model.getFirmwareData().getMVersion(0, (byte) 0, (byte) mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                    if (version != null) {
                        if (version.startsWith("MATL")) {
                            addNode(level1, 6);
                            LocalDate date = ModuleData.getVersionDate(version);
                            if (version.startsWith("MATL") && ReadableFirmwareData.MATLOS_SUPPORT_DATE.isBefore(date)) {
                                addNode(level1, 10);
                            }
                        } else {
                            for (byte i = 1; i <= 2; i++) {
                                addNode(level1, i);
                            }
                        }
                    }
                } catch (BusyException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            } else {
                //slot node
                final ModuleData moduleData = model.getSwitchModuleData().getModuleData(level1);
                if (moduleData.getStatus() == 0) {
                    removeNode(level1, 9);
                    if (hasMatlOs) {
                        removeNode(level1, 10);
                    }
                } else if (moduleData.isStatusInvalid() || moduleData.isStatusOnHold()) {
                    removeNode(level1, 9);
                    if (hasMatlOs) {
                        removeNode(level1, 10);
                    }
                    osdSelectionManager.deselectAll();
                    osdSelectionManager.setAllEnabled(false);
                } else {
                        addNode(level1, 9);
                        try {
                            // Item 10 is added only when the slot's version starts with "MATL" and
                            // its date is after MATLOS_SUPPORT_DATE; a BusyException here is
                            // logged and item 9 stays.
                            final String version = model.getFirmwareData().getMVersion(level1, (byte) 0, (byte) mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                            final LocalDate date = ModuleData.getVersionDate(version);
                            if (version != null && version.startsWith("MATL") && ReadableFirmwareData.MATLOS_SUPPORT_DATE.isBefore(date)) {
                                addNode(level1, 10);
                            }
                        } catch (BusyException ex) {
                            LOG.log(Level.SEVERE, null, ex);
                        }
                        osdSelectionManager.validateState();
                }
            }
            objs.retainAll(changedObjs);
            setKeys(objs);
            fireStateChanged();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates or refreshes the item for (level1, level2) and marks it in changedObjs; callers must
     * hold the lock because objs and changedObjs are shared.
     */
    private void addNode(int level1, int level2) {
        // search if SlotItemNodeData exists
        boolean exists = false;
        SlotItemNodeData data = null;
        for (SlotItemNodeData obj : objs) {
            if (obj.getLevel1() == level1 && obj.getLevel2() == level2) {
                exists = true;
                data = obj;
                changedObjs.add(obj);
                break;
            }
        }
        // The matrix id is used as level3 only for matrix-level items; a demo model reporting grid
        // support 0 forces level3 to 0.
        int level3 = level1 == 0 ? mnd.getId() : 0;
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model instanceof DemoSwitchDataModel && ((DemoSwitchDataModel) model).getGridSupportVersion() == 0) {
            level3 = 0;
        }
        String version = null;
        try {
            // A busy system leaves version null, which below turns the item into a "not supported"
            // or invalid entry rather than failing.
            version = model.getFirmwareData().getMVersion(level1, (byte) level2, (byte) level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy");
        }

        if (version != null) {
            // For item 9, level3 becomes the firmware kind from the version prefix, and an
            // unrecognised prefix (-1) discards the version. Example: "MATXVOSL..." gives level3
            // 7.
            if (level2 == 9) { //OSD: store the OSD firmware kind as level3
                level3 = getOsdUpdateLevel(version);
            } else if (level2 == 10) {
                level3 = 0;
            }
            if (level3 == -1) {
                //unknown OSD firmware
                version = null;
            }
        }

        if (!exists) {
            // create node
            data = new SlotItemNodeData(level1, (byte) level2, (byte) level3, (byte) (mnd.getCpuType() == TeraConstants.CpuType.SLAVE ? 1 : 0));
            if(level2 == 10) {
                hasMatlOs = true;
            }
            changedObjs.add(data);
            objs.add(data);
        } else {
            // node already exists --> update
            if (level1 == 0) {
                data.setSelected(false);
            } else {
                // level3 changed: replace the node data
                if (level3 != data.getLevel3()) {
                    changedObjs.remove(data);
                    osdSelectionManager.deregister(data.getLevel2(), data.getLevel3(), data);
                    objs.remove(data);
                    data = new SlotItemNodeData(level1, (byte) level2, (byte) level3, (byte) (mnd.getCpuType() == TeraConstants.CpuType.SLAVE ? 1 : 0));
                    changedObjs.add(data);
                    objs.add(data);
                }
                // Deregistering before the later register call keeps each item registered at most
                // once across repeated updates.
                osdSelectionManager.deregister(data.getLevel2(), data.getLevel3(), data);
                data.setSelected(false);
            }
        }

        // firmware version info not determinable ==> no such slot item / device
        if (version == null) {
            // Without a version, items 3, 4, 5 and 10 keep a display name with type "NOT
            // SUPPORTED". Item 6 instead gets placeholder PXP values with state OK and still looks
            // up an update version. Anything else is marked invalid and CRITICAL with level3 -1.
            if (level2 == 3) {
                data.setName(UpdType.FAN1.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else if (level2 == 4) {
                data.setName(UpdType.FAN2.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else if (level2 == 5) {
                data.setName(UpdType.PWRCTRL.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else if (level2 == 6) {
                data.setName(UpdType.MATLPXP.getDisplayName());
                data.setType("PXP");
                data.setPorts("1");
                data.setCurrentVersion("UNKNOWN");
                data.setState(BaseNodeData.State.OK);
                refreshUpdateVersion(data);
            } else if (level2 == 10) {
                data.setName(UpdType.MATLOS.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else {
                data.setName(Bundle.SlotItemChildren_Invalid());
                data.setType(Bundle.SlotItemChildren_OSD());
                data.setState(BaseNodeData.State.CRITICAL);
                data.setLevel3((byte) -1);
            }
        } else {
            // All fields come from parsing the version string with ModuleData helpers; only slot
            // items (level1 not 0) are registered with the selection manager.
            data.setName(ModuleData.getVersionName(version));
            data.setType(ModuleData.getVersionType(version));
            data.setPorts(ModuleData.getVersionPorts(version));
            data.setCurrentVersion(ModuleData.getVersionVersion(version));
            data.setCurrentDate(ModuleData.getVersionDate(version));
            data.setState(BaseNodeData.State.OK);
            if (level1 != 0) {
                osdSelectionManager.register(level2, level3, data);
            }
            refreshUpdateVersion(data);
        }
    }

    /**
     * Removes the first item with a matching level1 and level2, deregistering it under its own
     * level3; it stops after one match, and absent items are ignored.
     */
    private void removeNode(int level1, int level2) {
        final Iterator<SlotItemNodeData> iter = objs.iterator();
        while (iter.hasNext()) {
            final SlotItemNodeData nodeData = iter.next();
            if (nodeData.getLevel1() == level1 && nodeData.getLevel2() == level2) {
                osdSelectionManager.deregister(level2, nodeData.getLevel3(), nodeData);
                objs.remove(nodeData);
                break;
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        // Any RefreshEvent instance in the lookup result triggers a rebuild; with several
        // instances, updateKeys runs once for each.
        Lookup.Result<?> result = (Lookup.Result<?>) ev.getSource();
        Collection instances = result.allInstances();
        for (Object object : instances) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
                continue;
            }
        }
    }

    @Override
    public void clear() {
        removeNotify();
    }

    /**
     * Maps a version-string prefix to the level3 value used to register item 9; names with none of
     * these prefixes return -1, which addNode treats as unknown firmware. Example: a name starting
     * "MATLBDG" returns 12.
     */
    private int getOsdUpdateLevel(String name) {
        int newLevel3 = -1;
        if (name.startsWith("MATXOSD")) {
            newLevel3 = 0;
        } else if (name.startsWith("MATXVOSD")) {
            newLevel3 = 1;
        } else if (name.startsWith("MATXOSL")) {
            newLevel3 = 5;
        } else if (name.startsWith("MATXVOSL")) {
            newLevel3 = 7;
        } else if (name.startsWith("MATXLNK")) {
            newLevel3 = 8;
        } else if (name.startsWith("MATLOSD")) {
            newLevel3 = 9;
        } else if (name.startsWith("MATLVOSD")) {
            newLevel3 = 10;
        } else if (name.startsWith("MATLVOSC")) {
            newLevel3 = 11;
        } else if (name.startsWith("MATLBDG")) {
            newLevel3 = 12;
        }
        return newLevel3;
    }

}
