/*
 * Builds the top-level slot nodes of the firmware tree, one for each of the two switch boards,
 * from versions read from the switch data model. addNotify registers a listener for firmware
 * directory changes and a refresh-event lookup listener, then schedules a full key build.
 * Directory changes trigger a lighter reset that only recomputes the update versions of existing
 * slots. objs keeps the same SlotNodeData across updates so keys survive, and a lock lets only one
 * update run at a time. removeNotify and clear undo the registrations and empty the keys.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;
import de.welberen.draco.multiviewer.datamodel.utils.VersionString;
import de.welberen.draco.multiviewer.firmware.nodes.AbstractChildren;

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

    private final static Logger LOG = Logger.getLogger(SlotChildren.class.getName());

    /**
     * Slot data kept between updates; changedObjs collects the entries touched in one full pass so
     * that stale ones can be dropped with retainAll.
     */
    private final List<SlotNodeData> objs = new ArrayList<>();
    private final List<SlotNodeData> changedObjs = new ArrayList<>();

    private PropertyChangeListener listener;
    /**
     * Guards updateKeysImpl; because it uses tryLock, a call that arrives while an update is
     * running is skipped rather than queued.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    public SlotChildren(LookupModifiable lm, RefreshNodeService rns) {
        super(lm, rns);
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() != null) {
            MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (model != null) {
                // A directory change only resets update versions, and that work is posted to the
                // default RequestProcessor rather than run inside the listener.
                model.addPropertyChangeListener(Arrays.asList(
                        "FirmwareAnalyzer.DirectoryUpd",
                        "FirmwareAnalyzer.DirectoryMfw"
                ), listener = e -> RequestProcessor.getDefault().post(SlotChildren.this::reset));
            }
            
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);            
            
            // The first full key build is posted asynchronously to the multiviewer request
            // processor.
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(this::updateKeys);
        }
    }

    /**
     * Partial update: existing slots are kept and only their update versions are recomputed.
     */
    private void reset() {
        updateKeysImpl(false);
    }

    @Override
    protected void removeNotify() {
        // Removes the listener for the same two property names, detaches the refresh lookup
        // listener and empties the keys. All of this happens before the superclass clears the
        // lookup, which the model lookup here still needs.
        if (getLookupModifiable() != null) {
            MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(
                        "FirmwareAnalyzer.DirectoryUpd",
                        "FirmwareAnalyzer.DirectoryMfw"
                ), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        objs.clear();
        setKeys(Collections.EMPTY_SET);

        super.removeNotify();
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // Each removed node is destroyed before the superclass handles the array; an IOException
        // on one node is reported and the loop continues.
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
            // One SlotNode per key, built with this list's lookup and refresh service; an
            // introspection failure is reported.
            node = new SlotNode(getLookupModifiable(), getRefreshService(), key);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }

        return new Node[]{node};
    }

    public void updateKeys() {
        updateKeysImpl(true);
    }

    /**
     * When fullUpdate is false and slots already exist, it refreshes the update version of each
     * slot whose level1 is not -1 and re-sets the same keys. Otherwise both boards are re-read and
     * the list is rebuilt. Nothing happens when the model is missing or not connected, and
     * listeners are notified after either path.
     */
    private void updateKeysImpl(boolean fullUpdate) {
        if (lock.tryLock()) {
            if (getLookupModifiable() == null) {
                return;
            }
            final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (model != null && model.isConnected()) {
                if (!objs.isEmpty() && !fullUpdate) {
                    for(SlotNodeData slot : objs) {
                        if (slot.getLevel1() != -1) {
                            refreshUpdateVersion(slot);
                        }
                    }
                    
                    setKeys(objs.toArray(new SlotNodeData[objs.size()]));
                } else {
                    try {
                        // Emptied so that it holds exactly the slots this pass touches.
                        changedObjs.clear();

                        createNode(model, UpdType.DPSWITCH);
                        createNode(model, UpdType.HUSWITCH);
                        
                        // Drops slots this pass did not produce, keeping the existing objects for
                        // those it did so their nodes are reused.
                        objs.retainAll(changedObjs);
                        
                        // sort them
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
                    } catch (BusyException ex) {
                        LOG.log(Level.INFO, "device system is busy");
                    }
                }

                fireStateChanged();
            }

            lock.unlock();
        }
    }

    /**
     * Reads the board's version string with the cache preferred. It then updates or adds the
     * SlotNodeData for that level1 and refreshes its update version.
     */
    private void createNode(final MultiviewerSwitchDataModel model, UpdType updType) throws BusyException {
        int level1 = updType.getLevel1();
        
        String versionString = model.getFirmwareData().getVersion(updType, FirmwareData.CacheRule.PREFER_CACHE);
            
        // With no reported version, a fixed default string for level1 0 or 1 is used so the slot
        // still appears.
        if (versionString == null || versionString.isEmpty()){
            if (level1 == 0) {
                versionString = "DPSWITCH CPU 1 F01.00.190101";
            } else if (level1 == 1) {
                versionString = "HUSWITCH USB 1 F01.00.190101";
            }
        }
        
        SlotNodeData slot = null;
        boolean exists = false;
        // The loop has no break, so every entry with this level1 is kept and marked as seen.
        for (SlotNodeData data : objs) {
            if (data.getLevel1() == level1) {
                slot = data;
                changedObjs.add(slot);
                exists = true;
            }
        }

        if (!exists) {
            slot = new SlotNodeData(updType);
            changedObjs.add(slot);
            objs.add(slot);
        }
        
        // Type, name, ports, version and date are all parsed from the one version string through
        // VersionString.
        slot.setType(VersionString.getType(versionString));
        slot.setName(VersionString.getName(versionString));
        slot.setPorts(VersionString.getPorts(versionString));
        slot.setCurrentVersion(VersionString.getVersion(versionString));
        slot.setCurrentDate(VersionString.getDate(versionString));
        refreshUpdateVersion(slot);
    }

    @Override
    public void resultChanged(LookupEvent le) {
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
        for(Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable<?>) {
                ((AbstractChildren.Clearable<?>)children).clear();
            }
        }
        
        removeNotify();
    }
}
