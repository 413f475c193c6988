/*
 * Builds and refreshes the child list of an IO-board update node. Each child stands for one ".UPD"
 * file in one slot's directory and carries the firmware name, type, version and date read from the
 * switch model. addNotify registers a property listener on the TeraSwitchDataModel and a listener
 * for refresh events, then posts a first updateKeys on a background processor; directory changes
 * and refresh events also call updateKeys. updateKeys fills newObjs through addNode, reusing
 * earlier entries from objs by key, then copies newObjs into objs, sorts the entries and publishes
 * them as keys. removeNotify, also reached through clear, removes the registrations and empties
 * the keys.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class UpdateIOBoardItemChildren extends AbstractChildren.Clearable<SlotItemNodeData> implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SlotItemChildren.class.getName());
    /**
     * Slot index this list covers; it is used as module index, directory index and as the index
     * matched in indexed status events.
     */
    private int level1;
    /**
     * Kept so removeNotify can unregister the same instance that addNotify registered.
     */
    private PropertyChangeListener listener;
    /**
     * Entries of the last published update, keyed "<slot>_<FILE NAME>"; addNode looks here first,
     * so an entry whose key reappears keeps its SlotItemNodeData object.
     */
    private HashMap<String, SlotItemNodeData> objs = new HashMap<>();
    /**
     * Refilled on every updateKeys run and then cloned into objs.
     */
    private HashMap<String, SlotItemNodeData> newObjs = new HashMap<>();
    /**
     * Guards objs and newObjs; updateKeys uses tryLock, so a call that arrives while another
     * update runs is skipped, not queued.
     */
    private Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private MatrixNodeData mnd;

    /**
     * Only stores its arguments; no listener is registered until addNotify.
     */
    public UpdateIOBoardItemChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd, int level1) {
        super(lm, rns);
        this.level1 = level1;
        this.mnd = mnd;
    }

    @Override
    public void addNotify() {
        // Without a lookup holder neither the listeners nor the first update are set up.
        if (getLookupModifiable() == null) {
            return;
        }

        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // These names must match the list in removeNotify, since removal passes the same names
            // with the same listener.
            String[] searchProperties = new String[]{"SwitchDataModel.ModuleData.Status",
                "ReadWriteableFirmwareData.FirmwareData.DirectoryUpd", "ReadWriteableFirmwareData.FirmwareData.DirectoryEfw"};
            model.addPropertyChangeListener(Arrays.asList(searchProperties), listener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Status events are filtered by index to this slot, and a match posts a
                    // runnable with an empty body, so status events never rebuild keys; directory
                    // events run updateKeys on the notifying thread.
                    if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                        if (evt instanceof IndexedPropertyChangeEvent) {
                            if (((IndexedPropertyChangeEvent) evt).getIndex() == level1) {
                                RequestProcessor.getDefault().post(new Runnable() {

                                    public void run() {
                                    }
                                });
                            }
                        }
                    } else {
                        updateKeys();
                    }
                }
            });
        }
        // Refresh events published through the RefreshNodeService lookup reach resultChanged.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // The first key build runs off the calling thread.
        TeraRequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                updateKeys();
            }
        });
    }

    @Override
    protected void removeNotify() {
        // Mirrors the registration in addNotify.
        if (getLookupModifiable() != null) {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

            if (model != null) {
                String[] searchProperties = new String[]{"SwitchDataModel.ModuleData.Status",
                    "ReadWriteableFirmwareData.FirmwareData.DirectoryUpd", "ReadWriteableFirmwareData.FirmwareData.DirectoryEfw"};
                model.removePropertyChangeListener(Arrays.asList(searchProperties), listener);
            }
        }

        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }

        // Clearing objs makes the next addNotify build fresh SlotItemNodeData objects instead of
        // reusing old ones.
        objs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // Each child is destroyed so it can release its own listeners; an IOException is logged
        // and the loop goes on with the next node.
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    protected Node[] createNodes(final SlotItemNodeData key) {
        IOBoardItemNode node = null;

        try {
            node = new IOBoardItemNode(getLookupModifiable(), key);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return new Node[]{node};
    }

    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                // With no model or no connection nothing changes and the previously published keys
                // stay.
                if (model != null && model.isConnected()) {
                    final boolean isSNMP;
                    ModuleData moduleData;
                    newObjs.clear();

                    // With SNMP the module range check below is skipped.
                    isSNMP = model.getConfigMetaData().isSnmpVersion();
                    moduleData = model.getSwitchModuleData().getModuleData(level1);
                    //ioBoard-Slot vorhanden
                    if (moduleData.getStatus() != 0 && !Utilities.areBitsSet(moduleData.getStatus(), TeraConstants.Module.Status.INVALID)) {
                        // Without SNMP the module's OId must lie in the matrix's first-to-last
                        // module range, both ends included; with a range of 1 to 8, OId 8 passes
                        // and 9 does not.
                        if (isSNMP || (moduleData.getOId() >= mnd.getFirstModule() && moduleData.getOId() <= mnd.getLastModule())) {
                            try {
                                // A name counts only if it ends in ".UPD" after upper-casing, so
                                // "a.upd" in slot 3 gives key "3_A.UPD". ConfigException and
                                // BusyException are logged, after which the placeholder below may
                                // be used.
                                Collection<FileData> ioBoardFiles = model.getDirectory(level1);
                                for (FileData fileData : ioBoardFiles) {
                                    String fileName = fileData.getName().toUpperCase();
                                    if (fileName.endsWith(".UPD")) {
                                        addNode(level1, fileName);
                                    }
                                }
                            } catch (ConfigException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            } catch (BusyException ex) {
                                LOG.log(Level.WARNING, "matrix system is busy");
                            }
                        }
                    }
                    // When no update file was collected, a single placeholder with level3 0 is
                    // shown, named with the files-not-found text and neither selectable nor
                    // selected.
                    if (newObjs.isEmpty()) {
                        // The key is "<slot>_Empty", e.g. slot 3 gives "3_Empty". Slot numbers
                        // stay below 1000, so MessageFormat adds no digit grouping.
                        final String moduleKey = MessageFormat.format("{0}_{1}", new Object[]{level1, "Empty"});
                        SlotItemNodeData slot = new SlotItemNodeData(level1, 1, 0, mnd.getCpuType().getValue());
                        slot.setSelectable(false);
                        slot.setSelected(false);
                        slot.setName(Bundle.UpdateIOBoardItemChildren_filesNotFound());
                        newObjs.put(moduleKey, slot);
                    }

                    // The clone is a separate map holding the same entries, so the next
                    // newObjs.clear() does not empty objs.
                    objs = (HashMap<String, SlotItemNodeData>) newObjs.clone();
                    List<SlotItemNodeData> values = new ArrayList<>(objs.values());
                    // Ascending by level1, then level2, then level3.
                    Collections.sort(values, new Comparator<SlotItemNodeData>() {

                        @Override
                        public int compare(SlotItemNodeData e1, SlotItemNodeData e2) {
                            if (e1.getLevel1() < e2.getLevel1()) {
                                return -1;
                            } else if (e1.getLevel1() == e2.getLevel1()) {
                                if (e1.getLevel2() < e2.getLevel2()) {
                                    return -1;
                                } else if (e1.getLevel2() == e2.getLevel2()) {
                                    if (e1.getLevel3() < e2.getLevel3()) {
                                        return -1;
                                    } else {
                                        return 1;
                                    }
                                } else {
                                    return 1;
                                }
                            } else {
                                return 1;
                            }
                        }
                    });

                    // Publishes the sorted entries as this list's keys; fireStateChanged then
                    // signals the change.
                    setKeys(values);

                    fireStateChanged();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Builds or reuses the entry for one file and stores it in newObjs under "<slot>_<FILE NAME>".
     * The UpdType comes from the name before the first dot, so "ABC.UPD" is looked up as "ABC",
     * and its level3 becomes a new entry's third level.
     */
    private void addNode(int level1, String fileName) {
        final UpdType updType = UpdType.getType(getName(fileName));
        final String key = MessageFormat.format("{0}_{1}", new Object[]{level1, fileName});
        SlotItemNodeData slot = objs.get(key);
        ModuleFirmwareData mfd;
        // A new entry is made only when the previous update had none under this key; a reused
        // entry keeps its level values.
        if (slot == null) {
            slot = new SlotItemNodeData(level1, 1, updType.getLevel3(), mnd.getCpuType().getValue());
        }

        // The expected type is reset on every update.
        slot.setExpectedType(null);

        mfd = null;
        try {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                // The model is looked up again here, and the firmware data for this slot and file
                // is requested with the cache-preferring rule.
                mfd = model.getFirmwareData().getIOBoardExtenderFileFirmware(level1, fileName, FirmwareData.CacheRule.PREFER_CACHE);
            }
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy");
        }
        // No firmware data, also after a busy error, means only the name is set, to the
        // file-not-found text.
        if (mfd == null || !mfd.isInitialized()) {
            slot.setName(Bundle.UpdateIOBoardItemChildren_fileNotFound(getName(fileName)));
        } else {
            // Only this branch copies type, version prefix, version and date, so a reused entry
            // whose data is now missing keeps the older values and gets only the new name.
            slot.setName(mfd.getName());
            slot.setType(mfd.getType());

            slot.setCurrentVersionPrefix(mfd.getVersionPrefix());
            slot.setCurrentVersion(mfd.getVersion());
            slot.setCurrentDate(mfd.getDate());
        }

        newObjs.put(key, slot);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void resultChanged(LookupEvent le) {
        // updateKeys runs once for each RefreshEvent instance in the result, so two events mean
        // two runs, the second possibly skipped by tryLock.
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
        // Same teardown as when the node is detached.
        removeNotify();
    }

    private String getName(String fileName) {
        // Returns the part before the first dot: "IO8CAT.UPD" gives "IO8CAT", "A.B.UPD" gives "A",
        // and "README" is returned unchanged.
        int stopIndex = fileName.indexOf('.');
        if (stopIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, stopIndex);
    }
}
