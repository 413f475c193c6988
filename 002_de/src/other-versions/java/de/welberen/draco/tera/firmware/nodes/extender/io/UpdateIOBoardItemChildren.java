/*
 * Builds the children of one IO board's update node in a NetBeans node tree. The data comes from
 * the firmware model: each ".UPD" file in the board's directory becomes a SlotItemNodeData key
 * with its parsed version, and each key is rendered as an IOBoardItemNode. addNotify subscribes to
 * model property changes and to RefreshEvent lookups, then schedules the first updateKeys on a
 * background processor; removeNotify and clear undo that subscription and empty the keys.
 * updateKeys fills newObjs under a non-blocking lock, with addNode reusing data objects already
 * held in objs under the same key, then snapshots newObjs into objs and publishes the keys sorted.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.FirmwareDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;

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

public class UpdateIOBoardItemChildren extends AbstractChildren.Clearable<SlotItemNodeData, FirmwareDataModel> implements LookupListener {

    private static final Logger LOG = Logger.getLogger(SlotItemChildren.class.getName());
    // properties
    private byte level1;
    /**
     * Kept so that removeNotify can deregister the same listener instance it registered.
     */
    private PropertyChangeListener listener;
    /**
     * The last published map, keyed "level1_FILENAME"; addNode looks keys up here so an existing
     * data object is updated in place rather than recreated.
     */
    private HashMap<String, SlotItemNodeData> objs = new HashMap<String, SlotItemNodeData>();
    /**
     * Scratch map rebuilt on every updateKeys pass; it is cleared at the start of each connected
     * pass.
     */
    private HashMap<String, SlotItemNodeData> newObjs = new HashMap<String, SlotItemNodeData>();
    /**
     * Used only through tryLock, so a refresh requested while another one runs is skipped rather
     * than queued.
     */
    private Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final LookupModifiable lm;

    /**
     * Nothing is registered here; the listeners and the first load start only in addNotify.
     */
    public UpdateIOBoardItemChildren(final LookupModifiable lm, final byte level1, final FirmwareDataModel model) {
        super(model);
        this.level1 = level1;
        this.lm = lm;
    }

    @Override
    public void addNotify() {
        getModel().addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status",
                "ReadWriteableFirmwareData.FirmwareData.DIRECTORY"), listener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // Status events count only when their index matches this board's level1;
                        // every other subscribed property (the directory) rebuilds the keys.
                        if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                            if ((evt instanceof IndexedPropertyChangeEvent) && (((IndexedPropertyChangeEvent) evt).getIndex() == level1)) {
                                RequestProcessor.getDefault().post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                        else {
                            // Runs updateKeys synchronously on whichever thread fired the
                            // directory event.
                            updateKeys();
                        }
                    }

                });
        // RefreshEvent instances placed in lm's lookup reach resultChanged through this
        // subscription.
        lookupResult = lm.getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);
        // The initial load runs off the calling thread, so the children show no keys until this
        // task completes.
        TeraRequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                updateKeys();
            }
        });
    }

    @Override
    protected void removeNotify() {
        getModel().removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Status",
                "ReadWriteableFirmwareData.FirmwareData.DIRECTORY"), listener);
        // Guarded because removeNotify can also run through clear() when addNotify never
        // subscribed.
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Emptying objs means the next updateKeys builds fresh data objects instead of reusing the
        // old ones.
        objs.clear();
        setKeys(Collections.emptySet());
    }

    @Override
    protected void destroyNodes(final Node[] arr) {
        super.destroyNodes(arr);
        // Each removed node is destroyed explicitly; an IOException from one node is logged and
        // the loop continues with the rest.
        for (final Node node : arr) {
            try {
                node.destroy();
            }
            catch (final IOException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        }
    }

    @Override
    protected Node[] createNodes(final SlotItemNodeData data) {
        IOBoardItemNode node = null;
        try {
            node = new IOBoardItemNode(data, getModel());
        }
        catch (final IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return new Node[] { node };
    }

    /**
     * Rebuilds the key set for slot level1; it does nothing when the lock is held or the model is
     * disconnected, and the previous keys then stay visible.
     */
    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                if (getModel().isConnected()) {
                    newObjs.clear();
                    final ModuleData moduleData = getModel().getSwitchModuleData().getModuleData(level1);
                    // Slot 0 never gets keys; UpdateIOBoardNode also makes a level1 of 0 a leaf.
                    if (level1 > 0) {
                        // The directory is read only when the status is nonzero and
                        // Utilities.areBitsSet reports the Integer.MIN_VALUE bit as not set.
                        if ((moduleData.getStatus() != 0) && (!Utilities.areBitsSet(moduleData.getStatus(), Integer.MIN_VALUE))) {
                            try {
                                final Collection<FileData> ioBoardFiles = getModel().getDirectory(level1);
                                for (final FileData fileData : ioBoardFiles) {
                                    // Upper-casing lets ".upd" match too, and it makes keys and
                                    // file names uppercase.
                                    final String fileName = fileData.getName().toUpperCase();
                                    if (fileName.endsWith(".UPD")) {
                                        addNode(level1, fileName);
                                    }
                                }
                            }
                            catch (final ConfigException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            catch (final BusyException ex) {
                                // On a busy system the entries added before the exception are
                                // kept, and the empty placeholder is added only if none were.
                                LOG.log(Level.WARNING, "matrix system is busy");
                            }
                        }

                        // With no file added, one unselectable placeholder keyed "level1_Empty"
                        // (for example "3_Empty") with level2 1 and level3 0 is shown instead.
                        if (newObjs.size() == 0) {
                            final String key = MessageFormat.format("{0}_{1}", Byte.valueOf(level1), "Empty"); // NOBUNDLE
                            final SlotItemNodeData slot = new SlotItemNodeData(level1, (byte) 1, (byte) 0);
                            slot.setSelectable(false);
                            slot.setSelected(false);
                            slot.setName(Bundle.UpdateIOBoardItemChildren_filesNotFound());
                            newObjs.put(key, slot);
                        }
                        // The clone decouples objs from newObjs, which the next pass clears.
                        objs = (HashMap<String, SlotItemNodeData>) newObjs.clone();
                        final List<SlotItemNodeData> values = new ArrayList(objs.values());
                        // Orders by level1, then level2, then level3. Here all entries share
                        // level1 and level2 1, so level3 decides; for example, level3 values 5 and
                        // 2 are ordered 2, 5.
                        Collections.sort(values, new Comparator<SlotItemNodeData>() {

                            @Override
                            public int compare(final SlotItemNodeData e1, final SlotItemNodeData e2) {
                                if (e1.getLevel1() < e2.getLevel1()) {
                                    return -1;
                                }
                                else if (e1.getLevel1() == e2.getLevel1()) {
                                    if (e1.getLevel2() < e2.getLevel2()) {
                                        return -1;
                                    }
                                    else if (e1.getLevel2() == e2.getLevel2()) {
                                        if (e1.getLevel3() < e2.getLevel3()) {
                                            return -1;
                                        }
                                        else {
                                            return 1;
                                        }
                                    }
                                    else {
                                        return 1;
                                    }
                                }
                                else {
                                    return 1;
                                }
                            }

                        });
                        setKeys(values);
                        fireStateChanged();
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Derives the update type from the file's base name, reuses or creates the data object for key
     * "level1_fileName", refreshes its version fields and stores it in newObjs.
     */
    private void addNode(final byte level1, final String fileName) {
        final FirmwareData.UpdType updType = FirmwareData.UpdType.getExtenderType(getName(fileName));
        // For example, level1 3 and "IO8CAT.UPD" give the key "3_IO8CAT.UPD".
        final String key = MessageFormat.format("{0}_{1}", Byte.valueOf(level1), fileName);
        SlotItemNodeData slot = objs.get(key);

        if (slot == null) {
            // Only a new object takes the update type's default id as level3; a reused one keeps
            // its earlier level3.
            slot = new SlotItemNodeData(level1, (byte) 1, (byte) updType.getDefaultId());
        }

        slot.setExpectedType(null);
        String versionString = null;
        try {
            // When the system is busy, versionString stays null and the entry falls through to the
            // not-found name.
            versionString = getModel().getFirmwareData().getIOBoardExtenderFileVersion(level1, fileName);
        }
        catch (BusyException ex) {
            LOG.log(Level.WARNING, "matrix system is busy"); // NOBUNDLE
        }

        // A nonblank version string is split by the ModuleData helpers into name, type, version
        // and date.
        if (versionString != null && !versionString.trim().isEmpty()) {
            final String name = ModuleData.getVersionName(versionString);
            final String type = ModuleData.getVersionType(versionString);
            slot.setName(name);
            slot.setType(type);
            slot.setCurrentVersion(ModuleData.getVersionVersion(versionString));
            slot.setCurrentDate(ModuleData.getVersionDate(versionString));
        }
        else {
            // Only the name changes here, so a reused object keeps its type and version from an
            // earlier pass.
            slot.setName(Bundle.UpdateIOBoardItemChildren_fileNotFound(getName(fileName)));
        }

        newObjs.put(key, slot);
    }

    /**
     * Handle external refresh-events.
     *
     * @param le the lookup event.
     */
    @Override
    public void resultChanged(final LookupEvent le) {
        // Each RefreshEvent instance currently in the result triggers one updateKeys call, so two
        // events mean two rebuilds in sequence.
        final Lookup.Result r = (Lookup.Result) le.getSource();
        final Collection c = r.allInstances();
        for (final Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

    @Override
    public void clear() {
        // Uses the removeNotify teardown: the listeners come off, objs is emptied and the keys are
        // reset.
        removeNotify();
    }

    /**
     * Returns the text before the first dot: "A.B.UPD" gives "A", and a name without a dot is
     * returned unchanged.
     */
    private String getName(final String fileName) {
        final int stopIndex = fileName.indexOf('.');
        if (stopIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, stopIndex);
    }

}
