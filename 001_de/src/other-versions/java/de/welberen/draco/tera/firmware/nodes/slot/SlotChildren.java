/*
 * Builds and keeps up to date the slot child nodes of one matrix node, one SlotNodeData key per
 * module that the matrix's module list reports. addNotify subscribes to module and firmware
 * property changes of the switch model and to refresh events, then posts an initial full update.
 * Each update runs under a non-blocking lock and reads the module list, version strings and
 * serials. It reuses existing keys matched by module id, drops stale ones, sorts the rest and
 * hands them to the Children base class. Every key is also registered with a shared slot selection
 * manager, and the CPU slot with a per-instance item selection manager.
 */
package de.welberen.draco.tera.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.time.LocalDate;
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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class SlotChildren extends AbstractChildren.Clearable<SlotNodeData> implements LookupListener {
    private static final Logger LOG = Logger.getLogger(SlotChildren.class.getName());
    /**
     * Current keys, one per module id (level1), sorted ascending after each full update.
     */
    private final List<SlotNodeData> objs = new ArrayList<>();
    /**
     * Slots seen in the current full pass; anything in objs not listed here is treated as
     * obsolete.
     */
    private final List<SlotNodeData> changedObjs = new ArrayList<>();
    /**
     * Kept so removeNotify can detach the same listener instance that addNotify attached.
     */
    private PropertyChangeListener listener;
    /**
     * Used only with tryLock, so an update that arrives while another runs is skipped, not queued.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private SlotSelectionManager slotSelectionManager;
    private final SlotItemSelectionManager slotItemSelectionManager;
    private final MatrixNodeData mnd;

    /**
     * The slot selection manager is shared through the lookup: it is reused if one is present,
     * otherwise created and published. A new item selection manager is added for every instance.
     */
    public SlotChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd) {
        super(lm, rns);
        this.mnd = mnd;

        slotSelectionManager = lm.getLookup().lookup(SlotSelectionManager.class);
        if (slotSelectionManager == null) {
            slotSelectionManager = new SlotSelectionManager(lm);
            lm.addLookupItem(slotSelectionManager);
        }

        lm.addLookupItem(slotItemSelectionManager = new SlotItemSelectionManager(lm));
   }

    @Override
    public void addNotify() {
        if (getLookupModifiable() != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.addPropertyChangeListener(Arrays.asList(new String[] {
                    "SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status",
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.Version",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"
                }), listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Status changes are filtered; every other listened property always
                        // triggers a reset. Example: old status 17, new status 1 gives XOR 16, so
                        // no reset is posted.
                        if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                            int oldStatus = (Integer) evt.getOldValue();
                            int newStatus = (Integer) evt.getNewValue();
                            // a change of bit 16 alone does not trigger a reset
                            if ((oldStatus ^ newStatus) != 16) {
                                // Posted to the default RequestProcessor so that the update work
                                // runs off the thread that fires the event.
                                RequestProcessor.getDefault().post(() -> reset());
                            }
                        } else {
                            RequestProcessor.getDefault().post(() -> reset());
                        }
                    }
                });
            }
            // Refresh requests from the refresh service arrive through resultChanged.
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);
            // The first fill is a full update posted to the processor for this lookup, so
            // addNotify returns before the module data is read.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> updateKeys());
        }
    }

    /**
     * Resets selection and clears the external model's serial cache before the update. The update
     * is partial when keys already exist, so then it only refreshes update versions. Busy or
     * config errors while fetching the external model are ignored and the update still runs.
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
                // ignored
            }
        }
        updateKeysImpl(false);
    }

    @Override
    protected void removeNotify() {
        if (getLookupModifiable() != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(new String[] {
                    "SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status",
                    "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.Version",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryTfw"
                }), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Every key is deregistered before the list is cleared, so the shared selection manager
        // holds no slots from this node once it is detached.
        for (SlotNodeData data : objs) {
            slotSelectionManager.deregister(data);
        }
        slotItemSelectionManager.deregisterCpu();
        objs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // A node that fails to destroy is logged, and the loop goes on to the rest.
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
    protected Node[] createNodes(SlotNodeData key) {
        SlotNode node = null;
        try {
            // The node gets this matrix's node data so it can address the right matrix.
            node = new SlotNode(getLookupModifiable(), getRefreshService(), key, mnd);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
         return new Node[]{node};
    }

   public void updateKeys() {
       updateKeysImpl(true);
    }

    /**
     * A full update runs when fullUpdate is true or when no keys exist yet. It rebuilds keys from
     * the module list. Otherwise, version info is only refreshed on the existing keys. Nothing
     * happens if the lock is held, the lookup is gone or the model is not connected.
     */
    private void updateKeysImpl(boolean fullUpdate) {
        if (lock.tryLock()) {
            try {
                            
                if (getLookupModifiable() == null) {
                    return;
                }
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && model.isConnected()) {
                    if (objs.isEmpty() || fullUpdate) {
                        changedObjs.clear();
                        slotSelectionManager.deselectAll();

                        LocalDate latestDate = null;
                        // May throw BusyException or ConfigException, which skip the rest of the
                        // update and are logged below.
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
                        int matrixId = mnd.getId();
                        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                            // With an SNMP configuration the loop stops at the first module with a
                            // positive id, so only entries before it are processed.
                            if (model.getConfigMetaData().isSnmpVersion() && moduleData.getOId()>0) {
                                break;
                            }
                            // A module is kept only with an external model, a nonzero status, an
                            // address that is not deactivated, and id 0 or an id within the
                            // matrix's module range. Example: range 5..8 keeps ids 0, 5 and 8 but
                            // skips 9.
                            if (externalModel != null && moduleData.getStatus() != 0 && !IpUtil.isDeactivated(mnd.getAddress()) && (moduleData.getOId() == 0 || (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule()))) {
                                int level2 = 0;
                                // For the version lookup only the CPU (id 0) is addressed with the
                                // matrix id.
                                int level3 = moduleData.getOId() == 0 ? matrixId : 0;
                                String versionString = model.getFirmwareData().getMVersion(moduleData.getOId(), (byte) level2, (byte) level3, mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                                SlotNodeData slot = null;
                                boolean exists = false;
                                // An existing key for the same module id is reused, so node
                                // identity survives the update.
                                for (SlotNodeData data : objs) {
                                    if (data.getLevel1() == moduleData.getOId()) {
                                        slot = data;
                                        changedObjs.add(slot);
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    // New key: level1 is the module id, level2 is 0, level3 is the
                                    // matrix id, and the last value is 1 for a slave CPU,
                                    // otherwise 0.
                                    slot = new SlotNodeData(moduleData.getOId(), (byte) 0, (byte) mnd.getId(), (byte) (mnd.getCpuType() == TeraConstants.CpuType.SLAVE ? 1 : 0));
                                    changedObjs.add(slot);
                                    objs.add(slot);
                                } else {
                                    // Deregistered here and registered again after its fields are
                                    // updated. The CPU slot is also deselected.
                                    slotSelectionManager.deregister(slot);
                                    if (moduleData.getOId() == 0) {
                                        slot.setSelected(false);
                                    }
                                }

                                try {
                                    // demo models address the slave CPU and the matrix id explicitly
                                    if (moduleData.getOId() == 0) {
                                        level2 = externalModel instanceof DemoSwitchDataModel && mnd.getCpuType() == TeraConstants.CpuType.SLAVE ? TeraConstants.CpuType.SLAVE.getValue() : level2;
                                    }
                                    // level2 and level3 are recomputed for the serial and
                                    // update-type lookups and differ from the values used for the
                                    // version string above.
                                    level3 = externalModel instanceof DemoSwitchDataModel ? matrixId : 0;
                                    if (!moduleData.isStatusOnHold() && !moduleData.isStatusInvalid()) {
                                        int serial = externalModel.getSerial(moduleData.getOId(), (byte) level2, (byte) level3);
                                        // A serial of zero or below is shown as ten zeros. A
                                        // module on hold or invalid keeps its previous serial.
                                        slot.setSerial(serial > 0 ? String.valueOf(serial) : "0000000000");
                                    }
                                } catch (ConfigException ex) {
                                    LOG.log(Level.WARNING, null, ex);
                                }

                                slot.setType(ModuleData.getVersionType(versionString));
                                if (moduleData.getOId() > 0) {
                                    String versionName = ModuleData.getVersionName(versionString);
                                    UpdType updType = UpdType.valueOf(moduleData.getOId(), (byte) level2, (byte) level3, versionName);
                                    // strip the four-character prefix of the version name
                                    if (versionName != null && versionName.length() > 4) {
                                        versionName = versionName.substring(4);
                                    }
                                    slot.setName(updType.getDisplayName() + " (" + versionName + ")");
                                } else {
                                    slot.setName(ModuleData.getVersionName(versionString));
                                }
                                slot.setPorts(ModuleData.getVersionPorts(versionString));
                                slot.setCurrentVersion(ModuleData.getVersionVersion(versionString));
                                LocalDate currentDate = ModuleData.getVersionDate(versionString);
                                if (currentDate != null && slot.getLevel1() > 0) {
                                    if (latestDate == null || currentDate.isAfter(latestDate)) {
                                        latestDate = currentDate;
                                    }
                                }
                                slot.setCurrentDate(currentDate);
                                slot.setStatus(moduleData.getStatus());
                                // The warning bit (value 1073741824, bit 30) is checked first, so
                                // a status with both it and the sign bit set is shown as WARNING,
                                // not CRITICAL.
                                if (de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), 1073741824)) {
                                    slot.setState(BaseNodeData.State.WARNING);
                                } else if (de.welberen.draco.tera.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), Integer.MIN_VALUE)) {
                                    slot.setState(BaseNodeData.State.CRITICAL);
                                } else {
                                    slot.setState(BaseNodeData.State.OK);
                                }

                                // Update version info is refreshed before registration, so the
                                // selection manager sees the final slot state.
                                refreshUpdateVersion(slot);
                                
                                slotSelectionManager.register(slot);
                                if (moduleData.getOId() == 0) {
                                    slotItemSelectionManager.registerCpu(slot);
                                }
                                
                            }
                        }

                        // remove obsolete stuff
                        for (SlotNodeData data : objs) {
                            if (!changedObjs.contains(data)) {
                                slotSelectionManager.deregister(data);
                            }
                        }
                        // Keys not seen in this pass have just been deregistered and are now
                        // dropped from objs.
                        objs.retainAll(changedObjs);

                        slotSelectionManager.validateState();

                        // Ascending order by module id places the CPU slot (id 0) first.
                        Collections.sort(objs, new Comparator<SlotNodeData>() {
                            @Override
                            public int compare(SlotNodeData o1, SlotNodeData o2) {
                                if (o1.getLevel1() < o2.getLevel1()) {
                                    return -1;
                                } else if (o1.getLevel1() == o2.getLevel1()) {
                                    return 0;
                                }

                                return 1;
                            }
                        });

                        setKeys(objs);
                    } else {
                        // Partial path: keys stay as they are, and slots with level1 -1 are
                        // skipped.
                        for (SlotNodeData slot : objs) {
                            if (slot.getLevel1() != -1) {
                                refreshUpdateVersion(slot);
                            }
                        }
                        // An array copy is passed so the key set does not hold the live list.
                        setKeys(objs.toArray(new SlotNodeData[objs.size()]));
                    }

                    // Fired after either path, but only when the model is connected.
                    fireStateChanged();
                }
            } catch (ConfigException ex) {
                LOG.log(Level.WARNING, null, ex);
            } catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix system is busy");
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // updateKeys runs once for each RefreshEvent instance currently in the result, so several
        // events give several full updates.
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
        // Child children that are Clearable are cleared first; this node then detaches itself
        // through removeNotify.
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
        }

        removeNotify();
    }
}
