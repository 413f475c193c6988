/*
 * Builds the firmware item nodes under one slot, chosen by the level1 passed in. Level1 0 gets the
 * DPSWPXP, DPSWOS, DP2HDMI, HDMI2DP, HDMI2VO and WEBAPP entries, and level1 1 gets the HIDCON,
 * HUSWMSD, HIDCPU and MODGPIO entries. Several entries depend on the configuration version and on
 * the device status flags. Directory changes and refresh events rebuild the list, while a
 * PXP-enabled change only sets the selection of the PXP entries. Each entry's current version
 * comes from the model's cached firmware data, with defaults when none is reported, and
 * refreshUpdateVersion adds the available update.
 */
package de.welberen.draco.multiviewer.firmware.nodes.slot;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.Version;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.datamodel.switchmodel.UpdType;
import de.welberen.draco.multiviewer.datamodel.utils.VersionString;
import de.welberen.draco.multiviewer.firmware.nodes.AbstractChildren;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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

    private final static Logger LOG = Logger.getLogger(SlotItemChildren.class.getName());

    /**
     * The slot this list belongs to; only 0 and 1 produce entries in updateKeys.
     */
    private final int level1;
    private PropertyChangeListener listener;

    /**
     * Entries kept across rebuilds; changedObjs holds those reached in the current pass so
     * retainAll can remove the rest.
     */
    private final List<SlotItemNodeData> objs = new ArrayList<>();
    private final List<SlotItemNodeData> changedObjs = new ArrayList<>();

    /**
     * updateKeys and updateState both use tryLock, so a call made while the other is running is
     * dropped, not delayed.
     */
    private final Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    public SlotItemChildren(LookupModifiable lm, RefreshNodeService refreshService, int level1) {
        super(lm, refreshService);

        this.level1 = level1;
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() == null) {
            return;
        }
        final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (model != null) {
            // A Boolean new value is acted on only for SlotItemNode.PxpEnabled, and it changes the
            // PXP selection on the default RequestProcessor. Any non-Boolean event, such as a
            // directory change, rebuilds the keys directly inside the listener.
            model.addPropertyChangeListener(Arrays.asList(
                    "SlotItemNode.PxpEnabled",
                    "FirmwareAnalyzer.DirectoryUpd",
                    "FirmwareAnalyzer.DirectoryMfw"
            ), listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getNewValue() instanceof Boolean) {
                        if ("SlotItemNode.PxpEnabled".equals(evt.getPropertyName())) {
                            RequestProcessor.getDefault().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateState((Boolean) evt.getNewValue());
                                }
                            });
                        }
                    } else {
                        updateKeys();
                    }
                }
            });

            // The refresh lookup listener is registered only when a model was found; removeNotify
            // null-checks lookupResult for that reason.
            lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
            lookupResult.addLookupListener(this);

            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(this::updateKeys);
        }
    }

    @Override
    protected void removeNotify() {
        // Unregisters the listener for the same three property names and the refresh listener,
        // then empties the keys while the lookup is still set, before the superclass clears it.
        if (getLookupModifiable() != null) {
            MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList(
                        "SlotItemNode.PxpEnabled",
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
        // An IOException on one node is logged as a warning and the remaining nodes are still
        // destroyed.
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
    protected Node[] createNodes(SlotItemNodeData data) {
        SlotItemNode node = null;
        try {
            // One SlotItemNode per key, built with only the lookup; an introspection failure is
            // logged as a warning.
            node = new SlotItemNode(getLookupModifiable(), data);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, null, ex);
        }

        return new Node[]{node};
    }

    /**
     * Full rebuild: addNode collects this slot's entries into changedObjs, then objs is trimmed to
     * them and set as keys. New entries are appended to objs, so the order of addNode calls fixes
     * their order, while existing entries keep their place. Nothing happens while the model is
     * missing or disconnected, and the finally block releases the lock even if a lookup throws.
     */
    public void updateKeys() {
        if (lock.tryLock()) {
            try {
                final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);

                if (model != null && model.isConnected()) {
                    changedObjs.clear();

                    if (level1 == 0) {
                        addNode(UpdType.DPSWPXP);

                        // A second PXP entry is added only above configuration version V0105 and
                        // when dual is active.
                        if (model.getConfigMetaData().getVersion() > Version.V0105 && model.getDeviceStatusData().isDualActive()) {
                            addNode(UpdType.DPSWPXP2);
                        }

                        addNode(UpdType.DPSWOS);
                        
                        // Above V0104, four DP2HDMI entries are added when DP1 is active and four
                        // more when dual is also active. For example, DP1 active without dual
                        // gives DP2HDMI1 to DP2HDMI4 only.
                        if (model.getConfigMetaData().getVersion() > Version.V0104) {
                            MultiviewerStatusData status = model.getDeviceStatusData();
                            if (status.isDp1Active()) {
                                addNode(UpdType.DP2HDMI1);
                                addNode(UpdType.DP2HDMI2);
                                addNode(UpdType.DP2HDMI3);
                                addNode(UpdType.DP2HDMI4);
                                if (status.isDualActive()) {
                                    addNode(UpdType.DP2HDMI5);
                                    addNode(UpdType.DP2HDMI6);
                                    addNode(UpdType.DP2HDMI7);
                                    addNode(UpdType.DP2HDMI8);
                                }
                            }
                        }

                        // Above V0106, the HDMI2DP entries depend on the DP1 and dual flags.
                        // HDMI2VO1, HDMI2VO2 and WEBAPP are always added, and HDMI2VO3 and
                        // HDMI2VO4 need dual active.
                        if (model.getConfigMetaData().getVersion() > Version.V0106) {
                            MultiviewerStatusData status = model.getDeviceStatusData();
                            if (status.isDp1Active()) {
                                addNode(UpdType.HDMI2DP1);
                                addNode(UpdType.HDMI2DP2);
                                if (status.isDualActive()) {
                                    addNode(UpdType.HDMI2DP3);
                                    addNode(UpdType.HDMI2DP4);
                                }
                            }

                            addNode(UpdType.HDMI2VO1);
                            addNode(UpdType.HDMI2VO2);
                            if (status.isDualActive()) {
                                addNode(UpdType.HDMI2VO3);
                                addNode(UpdType.HDMI2VO4);
                            }

                            addNode(UpdType.WEBAPP);
                        }
                    } else if (level1 == 1) {
                        addNode(UpdType.HIDCON);
                        addNode(UpdType.HUSWMSD);
                        addNode(UpdType.HIDCPU1);
                        addNode(UpdType.HIDCPU2);
                        addNode(UpdType.HIDCPU3);
                        addNode(UpdType.HIDCPU4);

                        // MODGPIO is added only above V0104; the if has no braces and covers just
                        // the next statement.
                        if (model.getConfigMetaData().getVersion() > Version.V0104)
                        addNode(UpdType.MODGPIO);
                    }

                    // Removes entries not reached in this pass, while matching ones keep their
                    // identity so their nodes stay.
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
     * Sets the selection of the DPSWPXP and DPSWPXP2 entries to the flag and leaves the others
     * unchanged. Keys are re-set and listeners notified even when the model is missing or
     * disconnected.
     */
    private void updateState(boolean pxpSelected) {
        if (lock.tryLock()) {
            try {
                final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);

                if (model != null && model.isConnected()) {
                    for (int i = 0; i < objs.size(); i++) {
                        SlotItemNodeData currentObject = objs.get(i);
                        UpdType currentUpdType = UpdType.valueOf(currentObject.getLevel1(), currentObject.getLevel2(), currentObject.getLevel3());
                        // Select PXP entries according to the flag
                        if (UpdType.DPSWPXP.equals(currentUpdType) || UpdType.DPSWPXP2.equals(currentUpdType)) {
                            currentObject.setSelected(pxpSelected);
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

    /**
     * Finds the entry with the same three levels in objs and marks it seen, or appends a new one.
     * It then fills name, type, ports, version, date and state from the cached version string. A
     * null or blank string sends the entry to createDefaultVersionString instead.
     */
    private void addNode(UpdType updType) {
        int level1 = updType.getLevel1();
        int level2 = updType.getLevel2();
        int level3 = updType.getLevel3();

        boolean exists = false;
        SlotItemNodeData data = null;
        for (SlotItemNodeData obj : objs) {
            if (obj.getLevel1() == level1 && obj.getLevel2() == level2 && obj.getLevel3() == level3) {
                data = obj;
                exists = true;
                changedObjs.add(obj);
                break;
            }
        }

        String version = null;
        // A busy device leaves version null, which leads to the default values below.
        try {
            final MultiviewerSwitchDataModel model = getLookupModifiable().getLookup().lookup(MultiviewerSwitchDataModel.class);
            version = model.getFirmwareData().getVersion(updType, FirmwareData.CacheRule.PREFER_CACHE);
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "device system is busy");
        }

        if (!exists) {
            data = new SlotItemNodeData(level1, level2, level3);
            changedObjs.add(data);
            objs.add(data);
        } else {
            // Existing entries lose their selection on each rebuild; when a version is read,
            // refreshUpdateVersion below sets it again from the newer-firmware check.
            if (level1 == 0) {
                data.setSelected(false);
            }

            else {
                if (level3 != data.getLevel3()) {
                    changedObjs.remove(data);
                    data = new SlotItemNodeData(level1, level2, level3);
                    changedObjs.add(data);
                    objs.add(data);
                }
                data.setSelected(false);
            }
        }

        if (version != null && !version.trim().isEmpty()) {

            String originalName = VersionString.getName(version);
            String originalType = VersionString.getType(version);
            UpdType currentUpdType = UpdType.valueOf(level1, level2, level3);

            // MODGPIO keeps the name and type reported in the version string. Other entries take
            // both from UpdType and only log a warning when the reported type differs, so an
            // expected type X against a reported type Y still shows X.
            if (updType == UpdType.MODGPIO) {
                data.setName(originalName);
                data.setType(originalType);
            } else {
                if (!currentUpdType.getTypeName().equals(originalType)) {
                    LOG.log(Level.WARNING, String.format("firmware name mismatch. (%s_%s_%s) Expected %s, Received: %s ", level1, level2, level3, currentUpdType.getTypeName(), version));
                }
                data.setName(currentUpdType.getName());
                data.setType(currentUpdType.getTypeName());
            }

            data.setPorts(VersionString.getPorts(version));
            data.setCurrentVersion(VersionString.getVersion(version));
            data.setCurrentDate(VersionString.getDate(version));

            // The state is set to OK first; refreshUpdateVersion then decides the update version
            // and the selection.
            data.setState(BaseNodeData.State.OK);

            refreshUpdateVersion(data);

        } else {
            createDefaultVersionString(data, level1, level2, level3);
        }
    }

    /**
     * Fills an entry that has no reported version. DPSWOS is shown with type NOT SUPPORTED and no
     * version. Every other known type gets port 1, a fixed default version and date, state OK and
     * a refreshUpdateVersion pass. Level combinations for which valueOf gives null leave the entry
     * untouched.
     */
    private void createDefaultVersionString(SlotItemNodeData data, int level1, int level2, int level3) {

        UpdType updType = UpdType.valueOf(level1, level2, level3);

        if (updType != null) {
            if (updType == UpdType.DPSWOS) {
                data.setName(updType.getName());
                data.setType("NOT SUPPORTED");
            } else {
                data.setName(updType.getName());
                data.setType(updType.getTypeName());
                data.setPorts("1");
                data.setCurrentVersion("F00.00.190101");
                data.setCurrentDate(LocalDate.parse("2019-01-01"));

                data.setState(BaseNodeData.State.OK);

                refreshUpdateVersion(data);
            }
        }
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
        removeNotify();
    }
}
