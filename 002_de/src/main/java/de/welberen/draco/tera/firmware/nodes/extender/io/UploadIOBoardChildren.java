/*
 * Supplies one UploadIOBoardNode per active IO module that lies in the matrix node's module range.
 * addNotify subscribes to module and firmware directory properties of the switch model and to
 * refresh events, then posts an initial update. Each update scans the model's modules, reuses or
 * creates UploadIOBoardData entries matched by module OId, drops entries no longer found, sorts
 * them by level 1 and publishes them as keys. removeNotify undoes the subscriptions and empties
 * the keys, and clear does the same after clearing the children of each node.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.DirInfoData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNode;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.beans.IntrospectionException;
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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class UploadIOBoardChildren extends AbstractChildren.Clearable<BaseNodeData> implements LookupListener {

    private static final System.Logger LOG = System.getLogger(UploadIOBoardChildren.class.getName());

    /**
     * Entries kept across scans, matched to modules by level 1 so that an entry's existing object
     * is reused when its module is found again.
     */
    private final List<UploadIOBoardData> objs = new ArrayList<>();
    /**
     * Entries found in the current scan; retainAll keeps only these in objs.
     */
    private final List<UploadIOBoardData> changedObjs = new ArrayList<>();
    private PropertyChangeListener listener;
    /**
     * Taken with tryLock, so an update requested while a scan is running is dropped rather than
     * queued.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    private final MatrixNodeData mnd;
    private final MatrixNode.Mode mode;

    public UploadIOBoardChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNodeData mnd, MatrixNode.Mode mode) {
        super(lm, rns);
        this.mnd = mnd;
        this.mode = mode;
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() == null) {
            return;
        }
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        
        if (model != null) {
            model.addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Ports",
                    "SwitchDataModel.ModuleData.Status", "SwitchDataModel.ModuleData.Type",
                    "SwitchDataModel.ModuleData.FirmwareString", "FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"), listener = evt -> {
                if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                    // The status values are cast to int, so they must arrive as Integer. Old 0x03
                    // to new 0x13 differ only in 0x10 and are ignored; 0x03 to 0x12 differ by 0x11
                    // and trigger a refresh.
                    int oldStatus = (int) evt.getOldValue();
                    int newStatus = (int) evt.getNewValue();
                    // a status change that only toggles bit 0x10 needs no refresh
                    if ((oldStatus ^ newStatus) != 0x10) {
                        // A full update rescans the modules and refreshes the current entries.
                        RequestProcessor.getDefault().post(() -> updateKeysImpl(true));
                    }
                } else {
                    // Changes to ports, type, firmware string or either firmware directory always
                    // trigger a full update on the default RequestProcessor.
                    RequestProcessor.getDefault().post(() -> updateKeysImpl(true));
                }
            });
        }
        // Refresh events published in the refresh service's lookup reach resultChanged.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // The first scan runs on the TeraRequestProcessor for this lookup rather than on the
        // calling thread.
        TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
            @Override
            public void run() {
                updateKeys();
            }
        });
    }

    @Override
    protected void removeNotify() {
        if (getLookupModifiable() != null) {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Ports",
                        "SwitchDataModel.ModuleData.Status", "SwitchDataModel.ModuleData.Type",
                        "SwitchDataModel.ModuleData.FirmwareString", "FirmwareAnalyzer.DirectoryUpd", "FirmwareAnalyzer.DirectoryEfw"), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Emptying objs makes the next addNotify build every entry anew; empty keys remove the
        // current nodes.
        objs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        for (Node node : arr) {
            try {
                // Each removed node is destroyed before the superclass handles it; an IOException
                // is reported and the loop continues.
                node.destroy();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        super.destroyNodes(arr);
    }

    @Override
    protected Node[] createNodes(BaseNodeData key) {
        UploadIOBoardNode node = null;
        try {
            // On IntrospectionException the stack trace is reported and the returned array holds a
            // null entry.
            node = new UploadIOBoardNode(getLookupModifiable(), getRefreshService(), mnd, key, mode);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[]{node};
    }

    public void updateKeys() {
        updateKeysImpl(true);
    }

    private void updateKeysImpl(boolean fullUpdate) {
        if (lock.tryLock()) {
            try {
                if (getLookupModifiable()== null) {
                    return;
                }
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                // While the model is missing or disconnected nothing changes and the current keys
                // stay.
                if (model != null && model.isConnected()) {
                     if (fullUpdate) {
                        changedObjs.clear();
                        for (ModuleData moduleData : model.getSwitchModuleData().getModuleDatas()) {
                            // Modules with status 0 are skipped entirely, so their entries are
                            // dropped by retainAll below.
                            if (moduleData.getStatus() == 0) {
                                continue;
                            }
                            // A module is listed only when the matrix address is not deactivated
                            // and the module passes the range check from first to last module.
                            if (!IpUtil.isDeactivated(mnd.getAddress()) && Utilities.ioModuleIsInRangeAndValid(moduleData, mnd.getFirstModule(), mnd.getLastModule())) {
                                UploadIOBoardData slot = null;
                                boolean exists = false;
                                for (UploadIOBoardData data : objs) {
                                    // Entries are matched by level 1 against the module OId; the
                                    // first match is reused.
                                    if (data.getLevel1() == moduleData.getOId()) {
                                        slot = data;
                                        changedObjs.add(slot);
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    slot = new UploadIOBoardData(moduleData.getOId(), 0, 0);
                                    changedObjs.add(slot);
                                    objs.add(slot);
                                } else if (moduleData.getOId() == 0) {
                                    slot.setSelected(false);
                                }
                                slot.setType(moduleData.getFirmwareType());
                                if (moduleData.getOId() > 0) {
                                    String firmwareName = moduleData.getFirmwareName();
                                    UpdType updType = UpdType.valueOf(moduleData.getOId(), 0, 0, firmwareName);
                                    // The first four characters are dropped from longer firmware
                                    // names, so "ABCDxyz" gives a label of the type's display name
                                    // followed by " (xyz)".
                                    if (firmwareName.length() > 4) {
                                        firmwareName = firmwareName.substring(4);
                                    }
                                    slot.setName(updType.getDisplayName() + " (" + firmwareName + ")");
                                } else {
                                    slot.setName(moduleData.getFirmwareName());
                                }
                                try {
                                    // Memory figures come from the external model for the matrix
                                    // address; a missing directory entry sets both to -1. On
                                    // ConfigException or BusyException the previous figures remain
                                    // and the entry is still listed.
                                    TeraSwitchDataModel externalModel = de.welberen.draco.tera.firmware.Utilities.getExternalModel(model, mnd.getAddress(), false);

                                    DirInfoData did = externalModel.getDirInfo(moduleData.getOId());
                                    if (did != null) {
                                        slot.setTotalMemory(did.getTotal());
                                        slot.setUsedMemory(did.getUsed());
                                    } else {
                                        slot.setTotalMemory((long) -1);
                                        slot.setUsedMemory((long) -1);
                                    }
                                } catch (ConfigException | BusyException ex) {
                                    LOG.log(System.Logger.Level.ERROR, "Level: " + moduleData.getOId(), ex);
                                }
                                slot.setSelectable(true);
                            }
                        }

                        // Removes entries whose module was not found or passed over in this scan.
                        objs.retainAll(changedObjs);

                        // Sorts ascending by level 1; Collections.sort is stable, so equal levels
                        // keep their order.
                        Collections.sort(objs, new Comparator<BaseNodeData>() {

                            @Override
                            public int compare(BaseNodeData o1, BaseNodeData o2) {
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
                        // The non-full path publishes the current entries again without rescanning
                        // the modules.
                        setKeys(objs.toArray(BaseNodeData[]::new));
                    }
                    // Fired after the keys are set, whichever path ran.
                    fireStateChanged();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // updateKeys runs once for each RefreshEvent instance in the result, on the thread that
        // delivered the event.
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
        // Clears the children of each node first, so nested clearable children release their state
        // before this level is detached.
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                AbstractChildren.Clearable ch = (AbstractChildren.Clearable) children;
                ch.clear();
            }
        }
        // removeNotify removes the listeners and empties the keys; both entry lists are then
        // emptied.
        removeNotify();

        changedObjs.clear();
        objs.clear();
    }
}
