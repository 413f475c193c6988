/*
 * Supplies the firmware item nodes shown under one slot, chosen by level1. A level1 of -1 lists
 * items 3 to 5 of level1 0, 0 lists the matrix items 1 and 2, and a positive value lists that
 * module's OSD item (level2 9) only while its status allows it. Items are SlotItemNodeData keys
 * filled from the model's firmware version string, kept in objs and published with setKeys.
 * addNotify subscribes to module status, firmware-directory changes and refresh events, then posts
 * a first load; removeNotify reverses this. OSD items of positive slots are registered, keyed by
 * level3, with the SlotItemSelectionManager found in the lookup.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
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
    //
    private final int level1;
    private PropertyChangeListener listener;
    private final List<SlotItemNodeData> objs;
    /**
     * Holds the items touched by addNode during the current updateKeys; objs is cut down to these
     * afterwards.
     */
    private final List<SlotItemNodeData> changedObjs;

    /**
     * Shared by updateKeys and updateState; both use tryLock, so a call that overlaps another is
     * dropped.
     */
    private final Lock lock;
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    /**
     * The level2 of the OSD item that slots with level1 above 0 show.
     */
    private final static byte MATXOSD = 9;
    /**
     * Taken from the lookup at construction, so a SlotItemSelectionManager should already be
     * published there.
     */
    private final SlotItemSelectionManager osdSelectionManager;
    /**
     * Used as level3 when reading versions of the matrix itself (level1 0).
     */
    private final byte matrixId;

    public SlotItemChildren(LookupModifiable lm, RefreshNodeService refreshService, int level1, byte matrixId) {
        super(lm, refreshService);
        this.objs = new ArrayList<SlotItemNodeData>();
        this.changedObjs = new ArrayList<SlotItemNodeData>();
        this.lock = new ReentrantLock();
        this.level1 = level1;
        this.matrixId = matrixId;
        this.osdSelectionManager = lm.getLookup().lookup(SlotItemSelectionManager.class);
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() == null) {
            return;
        }
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Status",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"
            ), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                        // Only indexed status events for this slot's index are handled.
                        // updateState applies the new status on the default RequestProcessor,
                        // without a full reload.
                        if (evt instanceof IndexedPropertyChangeEvent && ((IndexedPropertyChangeEvent) evt).getIndex() == level1) {
                            RequestProcessor.getDefault().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateState(level1, (Integer) evt.getNewValue());
                                }
                            });

                        }
                    } else {
                        // Firmware-directory changes reload the items directly on the thread that
                        // fired the event.
                        updateKeys();
                    }
                }
            });
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);
            // The first load is posted to the background so addNotify does not wait for the
            // switch.
            TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        updateKeys();
                    }
            });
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
                        "FirmwareAnalyzer.DirectoryTfw"
                ), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }

        // Each item is deregistered under its own stored level3 before objs is cleared.
        for (SlotItemNodeData data : objs) {
            osdSelectionManager.deregister(data.getLevel3(), data);
        }

        objs.clear();
        setKeys(Collections.<SlotItemNodeData>emptySet());
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(final Node[] arr) {
        for (Node node : arr) {
            try {
                // Every destroyed node also removes this slot's OSD item from objs, whichever item
                // the node showed; for level1 0 or -1 there is no such item and nothing is
                // removed.
                removeNode(level1, MATXOSD);
                node.destroy();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    protected Node[] createNodes(SlotItemNodeData data) {
        SlotItemNode node = null;
        try {
            node = new SlotItemNode(getLookupModifiable(), data);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return new Node[]{node};
    }

    /**
     * Applies a status change to the OSD item only. A nonzero status with bit 31 clear shows it;
     * anything else hides it and deselects and disables all OSD selections. For example,
     * 0x00000005 adds it, while 0 or 0x80000001 removes it. Unlike updateKeys, it does not prune
     * objs, and it publishes keys even when the model is disconnected.
     */
    private void updateState(int level1, int state) {
        if (lock.tryLock()) {
            try {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && model.isConnected()) {
                    // hide OSD if slot has been deactivated
                    if (level1 > 0) {
                        if (state != 0 && !Utilities.areBitsSet(state, Integer.MIN_VALUE)) {
                            addNode(level1, MATXOSD);
                            osdSelectionManager.validateState();
                        } else {
                            removeNode(level1, MATXOSD);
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
    }

    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && model.isConnected()) {
                    changedObjs.clear();
                    // A level1 of -1 lists items 3 to 5 under level1 0. When no version is found,
                    // they are named after the fan and power-control update types and marked NOT
                    // SUPPORTED.
                    if (level1 == -1) {
                        for (byte i = 3; i <= 5; ++i) {
                            addNode(0, i);
                        }
                    } else if (level1 == 0) {
                        for (byte i = 1; i <= 2; ++i) {
                            addNode(level1, i);
                        }
                    } else {
                        ModuleData moduleData = model.getSwitchModuleData().getModuleData(level1);
                        // Status 0 only removes the OSD item; an invalid or on-hold status also
                        // clears and disables the OSD selections.
                        if (moduleData.getStatus() == 0) { // deactivated
                            removeNode(level1, MATXOSD);
                        } else if (moduleData.isStatusInvalid() || moduleData.isStatusOnHold()) {// invalid or on hold
                            removeNode(level1, MATXOSD);
                            osdSelectionManager.deselectAll();
                            osdSelectionManager.setAllEnabled(false);
                        } else {
                            addNode(level1, MATXOSD);
                            osdSelectionManager.validateState();
                        }
                    }
                    // Items not added or updated by addNode in this pass are dropped before the
                    // keys are published.
                    objs.retainAll(changedObjs);
                    setKeys(objs);
                    fireStateChanged();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Adds the item for the given levels or updates the existing one.
     *
     * @param level1
     * @param level2
     */
    private void addNode(int level1, byte level2) {
        boolean exists = false;
        SlotItemNodeData data = null;
        for (SlotItemNodeData obj : objs) {
            if (obj.getLevel1() == level1 && obj.getLevel2() == level2) {
                data = obj;
                exists = true;
                changedObjs.add(obj);
                break;
            }
        }
        // level3 starts as matrixId for matrix items and 0 otherwise. A demo model with grid
        // support version 0 resets it to 0, and a version that is found adjusts it again through
        // getUpdateLevel; the item is created and registered under that final value.
        int level3 = 0;
        // versions of the matrix itself are kept under the matrix id as level3
        if (level1 == 0) {
            level3 = matrixId;
        }
        // a demo model without grid support keeps them under level3 0
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model instanceof DemoSwitchDataModel) {
            if (((DemoSwitchDataModel)model).getGridSupportVersion() == 0) {
                level3 = 0;
            }
        }
        // A BusyException leaves version null, so the item is handled as if no version existed.
        String version = null;
        try {
            version = model.getFirmwareData().getMVersion(level1, level2, (byte) level3, FirmwareData.CacheRule.PREFER_CACHE);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy");
        }
        if (version != null) {
            // correct the level3 argument according to the version
            level3 = de.welberen.draco.tera.firmware.Utilities.getUpdateLevel(version, level3);
        }
        if (!exists) {
            data = new SlotItemNodeData(level1, level2, (byte) level3);
            changedObjs.add(data);
            objs.add(data);
        } else if (level1 == 0) {
            data.setSelected(false);
        } else {
            osdSelectionManager.deregister(level3, data);
            data.setSelected(false);
        }
        // Without a version, levels 3 to 5 are labelled NOT SUPPORTED with the update type's
        // display name, and other levels become a CRITICAL invalid OSD entry. Such items are not
        // registered with the selection manager.
        if (version == null) {
            if (level2 == 3) {
                data.setName(FirmwareData.UpdType.FAN1.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else if (level2 == 4) {
                data.setName(FirmwareData.UpdType.FAN2.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else if (level2 == 5) {
                data.setName(FirmwareData.UpdType.PWRCTRL.getDisplayName());
                data.setType("NOT SUPPORTED");
            } else {
                data.setName(Bundle.SlotItemChildren_Invalid());
                data.setType(Bundle.SlotItemChildren_OSD());
                data.setState(BaseNodeData.State.CRITICAL);
            }
        } else {
            data.setName(ModuleData.getVersionName(version));
            data.setType(ModuleData.getVersionType(version));
            data.setPorts(ModuleData.getVersionPorts(version));
            data.setCurrentVersion(ModuleData.getVersionVersion(version));
            data.setCurrentDate(ModuleData.getVersionDate(version));
            data.setState(BaseNodeData.State.OK);

            // Only items below positive slots take part in OSD selection.
            if (level1 != 0) {
                osdSelectionManager.register(level3, data);
            }
            refreshUpdateVersion(data);
        }
    }

    private void removeNode(int level1, byte group) {
        // Only the first match is removed; the loop breaks right after objs.remove because the
        // iterator may not be used after the list changes outside it.
        Iterator<SlotItemNodeData> iter = objs.iterator();
        while (iter.hasNext()) {
            SlotItemNodeData nodeData = iter.next();
            if (nodeData.getLevel1() == level1 && nodeData.getLevel2() == group) {
                osdSelectionManager.deregister(nodeData.getLevel3(), nodeData);
                objs.remove(nodeData);
                break;
            }
        }
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        Lookup.Result r = (Lookup.Result) le.getSource();
        Collection c = r.allInstances();
        // Runs updateKeys once for each RefreshEvent instance in the result, one after another on
        // this thread.
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

    @Override
    public void clear() {
        // Clearing only detaches: listeners are removed, items are deregistered and keys are
        // emptied.
        removeNotify();
    }
}
