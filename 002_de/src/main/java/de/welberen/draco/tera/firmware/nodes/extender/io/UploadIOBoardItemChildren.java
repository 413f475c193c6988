/*
 * Builds the child rows under one I/O board slot (level1) for the upload tree, one row per .UPD
 * file whose name does not start with MAT. The file names come from the external model's directory
 * for that level and, in IO_UPDATE mode, also from the local firmware list. Each row shows the
 * version read from the board and the update version from the local firmware. addNotify registers
 * a directory property listener and a refresh-event listener, then schedules the first updateKeys;
 * destroyNodes removes both once no child nodes remain. updateKeys rebuilds newObjs under a
 * non-blocking lock, reusing SlotItemNodeData entries from objs by key, then publishes them sorted
 * by name. When no file qualifies, a single unselectable placeholder row is shown instead.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemChildren;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNodeData;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class UploadIOBoardItemChildren extends AbstractChildren.Clearable<SlotItemNodeData> implements LookupListener {

    /**
     * Messages from this class are logged under the SlotItemChildren logger name.
     */
    private static final System.Logger LOG = System.getLogger(SlotItemChildren.class.getName());

    /**
     * Compared against upper-cased file names, so matching ignores case.
     */
    private static final String FILE_SUFFIX = ".UPD";
    private static final String MAT_PREFIX = "MAT";

    /**
     * Slot level whose directory and module data are read; it is also the first part of every row
     * key.
     */
    private final int level1;
    /**
     * Kept so destroyNodes can remove the same listener instance it registered.
     */
    private PropertyChangeListener listener;
    /**
     * Last published rows keyed "level1_FILENAME"; addNode reuses these instances so a refresh
     * updates existing data objects instead of replacing them.
     */
    private HashMap<String, SlotItemNodeData> objs = new HashMap<>();
    /**
     * Scratch map filled by addNode during one updateKeys run and cleared at the start of each
     * run.
     */
    private final HashMap<String, SlotItemNodeData> newObjs = new HashMap<>();
    /**
     * Guards updateKeys; it is taken with tryLock, so a call made while another run is active is
     * dropped, not queued.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final MatrixNodeData mnd;

    /**
     * Only IO_UPDATE adds local firmware files to the listed names.
     */
    private final MatrixNode.Mode mode;

    public UploadIOBoardItemChildren(final LookupModifiable lm, final RefreshNodeService rns, final MatrixNodeData mnd, final int level1, final MatrixNode.Mode mode) {
        super(lm, rns);
        this.level1 = level1;
        this.mnd = mnd;
        this.mode = mode;
    }

    @Override
    public void addNotify() {
        // Without a lookup there is no model, so no listeners are registered and nothing is
        // loaded.
        if (getLookupModifiable() == null) {
            return;
        }

        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (null != model) {
            // Either directory property triggers a refresh, posted to the default RequestProcessor
            // instead of running on the thread that fired the event.
            model.addPropertyChangeListener(Arrays.asList("FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"),
                    listener = evt ->
                            RequestProcessor.getDefault().post(() -> updateKeys()));
        }
        // Refresh events published in the RefreshNodeService lookup reach this object through
        // resultChanged.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);
        // The first population runs asynchronously, so the children start out empty.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
            @Override
            public void run() {
                updateKeys();
            }
        });
    }

    @Override
    protected void removeNotify() {
        // Clearing the keys makes the Children.Keys base drop every child node through
        // destroyNodes, which then removes the listeners once the count reaches zero.
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // An IOException from one node is logged and does not stop the remaining nodes from being
        // destroyed.
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        super.destroyNodes(arr);
        // Cleanup waits for the last node to go, so listeners stay active while any row is shown;
        // clearing objs makes the next population build fresh data objects.
        if (getNodesCount() == 0) {
            if (getLookupModifiable() != null) {
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (null != model) {
                    model.removePropertyChangeListener(Arrays.asList("FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"), listener);
                }
            }
            if (lookupResult != null) {
                lookupResult.removeLookupListener(this);
                lookupResult = null;
            }
            objs.clear();
        }
    }

    @Override
    protected Node[] createNodes(SlotItemNodeData key) {
        IOBoardItemNode node = null;
        try {
            node = new IOBoardItemNode(getLookupModifiable(), key);
        } catch (IntrospectionException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        return new Node[] { node };
    }

    public void updateKeys() {
        // A concurrent caller returns at once without changing keys; the run already holding the
        // lock produces the result.
        if (lock.tryLock()) {
            try {
                if (getLookupModifiable() == null) {
                    return;
                }

                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                // With no model or a disconnected one, nothing runs and the current keys stay as
                // they are.
                if (model != null && model.isConnected()) {
                    newObjs.clear();
                    ModuleData moduleData = model.getSwitchModuleData().getModuleData(level1);
                    boolean isSNMP = model.getConfigMetaData().isSnmpVersion();
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);

                    // Files are listed only if the external model exists, the module status lacks
                    // the INVALID bit, and the switch uses SNMP or the module lies in mnd's
                    // first-to-last module range; otherwise the placeholder below is shown.
                    if (externalModel != null && !de.welberen.draco.datamodel.utils.Utilities.areBitsSet(moduleData.getStatus(), TeraConstants.Module.Status.INVALID)
                            && (isSNMP || de.welberen.draco.tera.datamodel.utils.Utilities.ioModuleIsInRangeAndValid(moduleData, mnd.getFirstModule(), mnd.getLastModule()))) {
                        try {
                            // Upper-cased names deduplicated by contains, so "io.upd" and "IO.UPD"
                            // give one entry "IO.UPD".
                            List<String> files = new ArrayList<>();
                            Collection<FileData> ioBoardFiles = externalModel.getDirectory(level1);
                            final Iterator<FileData> fileiterator = ioBoardFiles.iterator();
                            while (fileiterator.hasNext()) {
                                FileData fileData = fileiterator.next();
                                final String fileName = fileData.getName().toUpperCase();
                                if (!fileName.startsWith(MAT_PREFIX)) {
                                    if (fileName.endsWith(FILE_SUFFIX)) {
                                        if (!files.contains(fileName)) {
                                            files.add(fileName);
                                        }
                                    }
                                }
                            }
                            // Adds local firmware files, so a file not yet on the board still gets
                            // a row, which addNode then marks "Not found".
                            if (MatrixNode.Mode.IO_UPDATE == mode) {
                                Collection<FirmwareData.FirmwareInformation> firmwarefileInformations = model.getFirmwareData().getFirmwareInformations();
                                Iterator<FirmwareData.FirmwareInformation> firmwareIterator = firmwarefileInformations.iterator();
                                while (firmwareIterator.hasNext()) {
                                    FirmwareData.FirmwareInformation firmwareInfo = firmwareIterator.next();
                                    final String fileName = firmwareInfo.getFileName().toUpperCase();
                                    if (!fileName.startsWith(MAT_PREFIX)) {
                                        if (fileName.endsWith(FILE_SUFFIX)) {
                                            if (!files.contains(fileName)) {
                                                files.add(fileName);
                                            }
                                        }
                                    }
                                }
                            }
                            //Demo
                            if (files.isEmpty() && model instanceof DemoSwitchDataModel) {
                                final java.util.Map<String, ModuleFirmwareData> firmware = model.getFirmwareData().getIoBoardExtenderFileFirmware();
                                ioBoardFiles = new ArrayList<>();
                                if (!firmware.isEmpty()) {
                                    for (String key : firmware.keySet()) {
                                        final String[] splittedKey = key.split("_");
                                        if (level1 == Integer.parseInt(splittedKey[0])) {
                                            files.add(splittedKey[1]);
                                            ioBoardFiles.add(new FileData(splittedKey[1], 0));
                                        }
                                    }
                                }
                            }

                            // This order only sets the insertion order into newObjs; the displayed
                            // order is set by name further down.
                            Collections.sort(files, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareTo(s2);
                                }
                            });
                            for (String file : files) {
                                addNode(level1, file, ioBoardFiles);
                            }
                        } catch (ConfigException ex) {
                            // A failed directory read is logged; if no row was added, the
                            // placeholder path below runs.
                            LOG.log(System.Logger.Level.WARNING, "Level: " + level1, ex);
                        }
                    }
                    // Placeholder key is e.g. "3_Empty"; level3 0, unselectable and unselected,
                    // named with the "files not found" text.
                    if (newObjs.isEmpty()) {
                        String key = MessageFormat.format("{0}_{1}", level1, "Empty");
                        SlotItemNodeData slot = new SlotItemNodeData(level1, 1, 0, mnd.getCpuType().getValue());
                        slot.setSelectable(false);
                        slot.setSelected(false);
                        slot.setName(Bundle.UploadIOBoardItemChildren_filesNotFound());
                        newObjs.put(key, slot);
                    }
                    // Shallow clone: objs keeps the same data instances for reuse next run, while
                    // newObjs can be cleared independently. Rows not listed this time drop out of
                    // objs.
                    objs = (HashMap<String, SlotItemNodeData>) newObjs.clone();
                    List<SlotItemNodeData> values = new ArrayList<>(objs.values());
                    // Rows are ordered by display name, which comes from the board's firmware data
                    // or the file stem, not by file name.
                    Collections.sort(values, new Comparator<SlotItemNodeData>() {
                        @Override
                        public int compare(SlotItemNodeData e1, SlotItemNodeData e2) {
                            return e1.getName().compareTo(e2.getName());
                        }
                    });
                    setKeys(values);
                    fireStateChanged();
                }
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            } catch (BusyException ex) {
                // A busy switch is logged without a stack trace and the keys stay unchanged.
                LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
            } finally {
                // Reached only when tryLock succeeded, since the finally block sits inside that
                // branch.
                lock.unlock();
            }
        }
    }

    private void addNode(final int level1, final String fileName, Collection<FileData> files) {
        // Case-insensitive match against the listed directory; only files present there are
        // queried from the board.
        boolean fileExists = false;
        for (FileData file : files) {
            if (file.getName().toLowerCase().equals(fileName.toLowerCase())) {
                fileExists = true;
                break;
            }
        }
        final String firmwareName = getName(fileName);
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        // UpdType comes from the file stem, e.g. "IOX.UPD" gives "IOX"; its level3 sets a new
        // slot's level3 and picks the local firmware in refreshUpdateVersion.
        final UpdType updType = UpdType.getType(firmwareName);
        // Same key format as objs, e.g. "3_IOX.UPD", so a row listed again reuses its earlier data
        // object.
        final String key = MessageFormat.format("{0}_{1}", level1, fileName);
        SlotItemNodeData slot = objs.get(key);
        if (slot == null) {
            slot = new SlotItemNodeData(level1, 1, updType.getLevel3(), mnd.getCpuType().getValue());
        }
        slot.setExpectedType(null);
        try {
            ModuleFirmwareData mfd = null;
            if (fileExists) {
                TeraSwitchDataModel exModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
                if (exModel != null) {
                    // Board firmware data may come from the cache instead of a fresh read.
                    mfd = exModel.getFirmwareData().getIOBoardExtenderFileFirmware(level1, fileName, FirmwareData.CacheRule.PREFER_CACHE);
                }
            }
            // Data that is absent or not initialized is shown like a missing file: the name is the
            // file stem, the type is "Not found", and all version fields are blanked.
            if (mfd != null && mfd.isInitialized()) {
                slot.setName(mfd.getName());
                slot.setType(mfd.getType());
                slot.setPorts(mfd.getPorts());
                slot.setCurrentVersionPrefix(mfd.getVersionPrefix());
                slot.setCurrentVersion(mfd.getVersion());
                slot.setCurrentDate(mfd.getDate());
            } else {
                slot.setName(getName(fileName));
                slot.setType("Not found");
                slot.setCurrentVersionPrefix("");
                slot.setCurrentVersion("");
                slot.setCurrentDate(null);
                slot.setUpdateVersionPrefix("");
                slot.setUpdateVersion("");
                slot.setUpdateDate(null);
            }
        } catch (BusyException ex) {
            // On busy or config errors the slot keeps its previous or default values and is still
            // added below.
            LOG.log(System.Logger.Level.WARNING, "matrix system is busy");
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "Level: " + level1, ex);
        }
        // The update fields and selection are always recomputed, even after an exception above.
        refreshUpdateVersion(slot, updType);
        newObjs.put(key, slot);
    }

    /**
     * Returns true when local firmware exists for updType; only then does the row become
     * selectable.
     */
    protected boolean refreshUpdateVersion(BaseNodeData slot, final UpdType updType) {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        FirmwareData.FirmwareInformation ret = null;
        if (model != null) {
            ret = model.getFirmwareData().getFirmwareInformation(updType);
        }
        // Without matching local firmware, the update fields are cleared and the row can be
        // neither selected nor selectable.
        if (null == ret) {
            slot.setUpdateVersionPrefix("");
            slot.setUpdateVersion("");
            slot.setUpdateDate(null);
            slot.setSelectable(false);
            slot.setSelected(false);
            return false;
        } else {
            slot.setUpdateVersionPrefix(ret.getVersionPrefix());
            slot.setUpdateVersion(ret.getVersion());
            slot.setUpdateDate(ret.getDate());
            slot.setSelectable(true);
            // Preselected when no current date is known, meaning nothing installed was read, or
            // when hasNewerFirmware reports the update version as newer than the current one.
            boolean newer = (slot.getCurrentDate() == null) || de.welberen.draco.firmware.Utilities.hasNewerFirmware(slot.getCurrentVersion(), slot.getUpdateVersion());
            slot.setSelected(newer);
            return true;
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // One updateKeys call per RefreshEvent instance in the result, run on the thread that
        // delivers the event.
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
        // removeNotify empties the keys; both maps are then cleared so the next population starts
        // without reused rows.
        removeNotify();
        objs.clear();
        newObjs.clear();
    }

    private String getName(final String fileName) {
        // Returns the text before the first dot: "IOX.V2.UPD" gives "IOX"; a name without a dot is
        // returned whole.
        final int stopIndex = fileName.indexOf('.');
        if (stopIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, stopIndex);
    }

}
