/*
 * Builds and maintains the child nodes for the slots of one matrix, with one SlotNodeData key per
 * module, sorted by module id. addNotify subscribes to module and firmware-directory property
 * changes on the TeraSwitchDataModel and to refresh events, then posts a first full load;
 * removeNotify undoes all of it. A full pass in updateKeysImpl reads each module's version string,
 * serial and status into reused or new SlotNodeData objects, registers them with the shared
 * SlotSelectionManager and publishes the list as keys. A partial pass only refreshes update
 * versions. A ReentrantLock taken with tryLock keeps passes from overlapping.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.LocalDate;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SlotChildren extends AbstractChildren.Clearable<SlotNodeData> implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SlotChildren.class.getName());
    //
    private final List<SlotNodeData> objs;
    /**
     * Holds the slots seen during the current full pass; after the loop, objs keeps only these, so
     * a module that was skipped or has gone loses its node.
     */
    private final List<SlotNodeData> changedObjs;
    //
    private PropertyChangeListener listener;
    /**
     * Taken only with tryLock: an update that finds it held is dropped, not queued, so a second
     * trigger during a running pass has no effect.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final MatrixNodeData mnd;
    private SlotSelectionManager slotSelectionManager;

    public SlotChildren(final LookupModifiable lm, final RefreshNodeService rns, final MatrixNodeData mnd) {
        super(lm, rns);
        //
        objs = new ArrayList<SlotNodeData>();
        changedObjs = new ArrayList<SlotNodeData>();
        this.mnd = mnd;
        // Reuses a SlotSelectionManager already in the lookup, so every SlotChildren on the same
        // lookup shares one; only the first creates and publishes it.
        slotSelectionManager = lm.getLookup().lookup(SlotSelectionManager.class);
        if (slotSelectionManager == null) {
            slotSelectionManager = new SlotSelectionManager(lm);
            lm.addLookupItem(slotSelectionManager);
        }
        // A new SlotItemSelectionManager is added on every construction; SlotItemChildren looks
        // one up from the lookup in its constructor.
        lm.addLookupItem(new SlotItemSelectionManager(lm));
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                // The listener is kept in a field so that removeNotify can unregister this same
                // instance with the same property list.
                model.addPropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status",
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.Version",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"
                ), listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                            int oldStatus = (Integer) evt.getOldValue();
                            int newStatus = (Integer) evt.getNewValue();
                            // Status changes that flip only bit 4 (XOR equal to 16) are ignored.
                            // For example, old 0x01 and new 0x11 give 0x10 and no reset, while old
                            // 0x01 and new 0x00 give 1 and trigger one. Both values are cast to
                            // Integer.
                            if ((oldStatus ^ newStatus) != 16) {
                                // The reset runs on the default RequestProcessor, off the thread
                                // that fired the event.
                                RequestProcessor.getDefault().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SlotChildren.this.reset();
                                    }
                                });
                            }
                        } else {
                            // Any change to ports, type, version or the firmware directories
                            // triggers a reset.
                            RequestProcessor.getDefault().post(new Runnable() {
                                @Override
                                public void run() {
                                    SlotChildren.this.reset();
                                }
                            });
                        }
                    }
                });
            }
            // Refresh events published by the RefreshNodeService reach resultChanged.
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);
            // The first full load runs in the background, so addNotify returns without waiting on
            // the switch.
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    SlotChildren.this.updateKeys();
                }
            });
        }
    }
    
    /**
     * Clears the slot selection and the external model's serial cache, then runs a partial pass.
     * That pass keeps the existing keys and only refreshes update versions; serials are read again
     * only on the next full pass.
     */
    private void reset() {
        slotSelectionManager.reset();
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd);
                if (externalModel != null) {
                    externalModel.clearSerialCache();
                }
            } catch (BusyException ex) {
                // ignore
            } catch (ConfigException ex) {
                // ignore
            }
        }
        updateKeysImpl(false);
    }

    @Override
    protected void removeNotify() {
        if (getLookupModifiable() != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(
                    "SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status",
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.Version",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"
                ), listener);
            }
        }
        // lookupResult is nulled so that a repeated removeNotify skips the listener removal.
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Every slot is deregistered before objs is cleared, so the selection manager keeps none
        // of this matrix's slots after detaching.
        for (SlotNodeData data : objs) {
            slotSelectionManager.deregister(data);
        }
        objs.clear();
        setKeys(Collections.<SlotNodeData>emptySet());
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(final Node[] arr) {
        // Each node is destroyed on its own; an IOException is printed and the loop goes on with
        // the rest.
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    protected Node[] createNodes(final SlotNodeData key) {
        SlotNode node = null;
        try {
            // The matrix id is narrowed to a byte, keeping its low 8 bits; for example, 300
            // becomes 44.
            node = new SlotNode(getLookupModifiable(), getRefreshService(), key, mnd, (byte)(mnd.getId()));
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[]{node};
    }

    public void updateKeys() {
        updateKeysImpl(true);
    }

    private void updateKeysImpl(boolean fullUpdate) {
        // Only one pass runs at a time, and a caller that cannot get the lock returns at once.
        // Every exit, including the early return below, releases the lock in finally.
        if (lock.tryLock()) {
            try {
                TeraSwitchDataModel model = null;
                TeraSwitchDataModel externalModel = null;
                if (getLookupModifiable() == null) {
                    return;
                }
                // check if a master model is connected
                model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                // Nothing happens while the model is missing or disconnected, and the current keys
                // stay as they are.
                if (model != null && model.isConnected()) {
                    if (fullUpdate) {
                        // A full pass starts from an empty changedObjs and no selection, so
                        // selections do not survive a full reload.
                        changedObjs.clear();
                        slotSelectionManager.deselectAll();
                        //
                        LocalDate latestDate = null;
                        // externalModel is checked for null per module below; when it is null,
                        // every module is skipped and retainAll empties objs.
                        externalModel = Utilities.getExternalModel(model, mnd);
                        int matrixId = mnd.getId();
                        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                            // With an SNMP configuration the loop stops at the first module whose
                            // id is above 0, so later entries are not visited.
                            if (model.getConfigMetaData().isSnmpVersion() && moduleData.getOId() > 0) {
                                break;
                            }
                            // Modules with status 0 get no slot in this pass and so lose their
                            // node through retainAll.
                            if (externalModel != null && moduleData.getStatus() != 0) {
                                // skip matrices without a host address
                                if ("0.0.0.0".equals(mnd.getHost())) {
                                    continue;
                                }

                                // ignore slots outside the module range of this matrix
                                if (moduleData.getOId() != 0) {
                                    // For example, with first module 1 and last module 16, a
                                    // module with id 17 is skipped; id 0, the matrix itself, is
                                    // never range-checked.
                                    if (moduleData.getOId() < mnd.getFirstModule() ||
                                        moduleData.getOId() > mnd.getLastModule()) {
                                        continue;
                                    }
                                }
                                
                                // the matrix itself keeps its version under level3 set to the matrix id
                                int level3 = 0;
                                if (moduleData.getOId() == 0) {
                                    level3 = matrixId;
                                }
                                String versionString = model.getFirmwareData().getMVersion(moduleData.getOId(), (byte)0, (byte)level3, FirmwareData.CacheRule.PREFER_CACHE);
                                SlotNodeData slot = null;
                                boolean exists = false;
                                // Slots are matched by module id to reuse the existing
                                // SlotNodeData, so each module id appears at most once in objs.
                                for (SlotNodeData data : objs) {
                                    if (data.getLevel1() == moduleData.getOId()) {
                                        slot = data;
                                        changedObjs.add(slot);
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    slot = new SlotNodeData(moduleData.getOId());
                                    changedObjs.add(slot);
                                    objs.add(slot);
                                } else {
                                    // An existing slot is deregistered here and registered again
                                    // at the end of the loop body with its fresh data.
                                    slotSelectionManager.deregister(slot);
                                    // update matrix only
                                    if (moduleData.getOId() == 0) {
                                        slot.setSelected(false);
                                    }
                                }
                                try {
                                    // a demo model is asked with the matrix id as level3
                                    level3 = 0;
                                    if (externalModel instanceof DemoSwitchDataModel) {
                                        level3 = matrixId;
                                    }
                                    // Serials are read only for modules that are neither on hold
                                    // nor invalid; otherwise the slot keeps its previous serial. A
                                    // serial of 0 or below is shown as ten zeros, and a
                                    // ConfigException is logged while the rest of the slot is
                                    // still filled in.
                                    if (!moduleData.isStatusOnHold() && !moduleData.isStatusInvalid()) {
                                        int serial = externalModel.getSerial((byte) moduleData.getOId(), (byte)0, (byte)level3);
                                        slot.setSerial(serial > 0 ? String.valueOf(serial) : "0000000000");
                                    }
                                } catch (ConfigException ex) {
                                    LOG.log(Level.WARNING, null, ex);
                                }
                                // Type, name, ports, version and date are all parsed from the one
                                // version string fetched above, which prefers cached values.
                                slot.setType(ModuleData.getVersionType(versionString));
                                slot.setName(ModuleData.getVersionName(versionString));
                                slot.setPorts(ModuleData.getVersionPorts(versionString));
                                slot.setCurrentVersion(ModuleData.getVersionVersion(versionString));
                                LocalDate currentDate = ModuleData.getVersionDate(versionString);
                                if (currentDate != null && slot.getLevel1() > 0) {
                                    if (latestDate == null || currentDate.isAfter(latestDate)) {
                                        latestDate = currentDate;
                                    }
                                }
                                slot.setCurrentDate(currentDate);
                                // Obtain the status text.
                                Object status = ModuleData.TRANSFORMER_STATUS.transform(moduleData);
                                slot.setStatus(status.toString());
                                // evaluate the general status value.
                                if (de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), 1073741824)) {
                                    slot.setState(BaseNodeData.State.WARNING);
                                } else if (de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), Integer.MIN_VALUE)) {
                                    slot.setState(BaseNodeData.State.CRITICAL);
                                } else {
                                    slot.setState(BaseNodeData.State.OK);
                                }
                                
                                refreshUpdateVersion(slot);
                                slotSelectionManager.register(slot);
                                
                            }
                        }
                        // Drops slots whose module was skipped or is gone in this pass. A
                        // BusyException or ConfigException thrown earlier leaves before this
                        // point, so the published keys stay as they were.
                        objs.retainAll(changedObjs);
                        slotSelectionManager.validateState();
                        // Keys are ordered by ascending module id, so the matrix (id 0) comes
                        // first.
                        java.util.Collections.sort(objs, new Comparator<SlotNodeData>() {
                            @Override
                            public int compare(final SlotNodeData o1, final SlotNodeData o2) {
                                if (o1.getLevel1() < o2.getLevel1()) {
                                    return -1;
                                } else if (o1.getLevel1() == o2.getLevel1()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        setKeys(objs);
                    } else {
                        // A partial pass only refreshes the update version of known slots,
                        // skipping level1 -1, and republishes a copy of objs as keys.
                        for (SlotNodeData slot : objs) {
                            if (slot.getLevel1() != -1) {
                                refreshUpdateVersion(slot);
                            }
                        }
                        setKeys(objs.toArray(new SlotNodeData[objs.size()]));
                    }
                    // Listeners are notified after either pass, but only while the model is
                    // connected.
                    fireStateChanged();
                }
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, null, ex);
            } catch (BusyException ex) {
                // A busy switch is logged at INFO and the pass simply ends; the next trigger tries
                // again.
                LOG.log(Level.INFO, "matrix system is busy");
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        // Runs one full update for each RefreshEvent instance in the result. The calls run one
        // after another on this thread, each taking the lock afresh.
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
        // The Clearable children of each child node are cleared first, then this object detaches
        // itself through removeNotify.
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
        }
        removeNotify();
    }
 
}
