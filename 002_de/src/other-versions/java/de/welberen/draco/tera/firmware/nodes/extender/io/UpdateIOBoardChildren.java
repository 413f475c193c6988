/*
 * Keeps a NetBeans node list of I/O boards in step with the connected matrix's module data, with
 * one key per module that has a nonzero status and a positive OId. addNotify registers a property
 * listener on the model and a lookup listener for refresh events, and both feed into
 * updateKeysImpl. updateKeysImpl rebuilds the shared objs list under a lock, sorts it by slot
 * number and hands it to setKeys. For each slot, refreshUpdateVersion reads the board's file
 * directory and per-port versions to decide whether an update is selectable or preselected, and it
 * records the active ports. removeNotify and clear undo the registrations and empty the keys.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.FirmwareDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.FileData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;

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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class UpdateIOBoardChildren extends AbstractChildren.Clearable<BaseNodeData, FirmwareDataModel> implements LookupListener  {
    private final static Logger LOG = Logger.getLogger(UpdateIOBoardChildren.class.getName());

    /**
     * Persistent keys, reused across updates so existing nodes keep their identity; changedObjs
     * collects the keys seen in the current pass and is used to prune objs.
     */
    private List<BaseNodeData> objs = new ArrayList<BaseNodeData>();
    private List<BaseNodeData> changedObjs = new ArrayList<BaseNodeData>();
    private PropertyChangeListener listener;
    /**
     * Guards objs and changedObjs; updateKeysImpl only uses tryLock, so a concurrent request is
     * dropped rather than queued.
     */
    private Lock lock = new ReentrantLock();
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;
    private final LookupModifiable lm;
    private final TabPanel<TeraSwitchDataModel> tabPanel;

    public UpdateIOBoardChildren(LookupModifiable lm, FirmwareDataModel model) {
        super(model);
        this.lm = lm;
        tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
    }

    @Override
    public void addNotify() {
        // The listener instance is stored in the field so removeNotify can unregister the same
        // object.
        getModel().addPropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Ports","SwitchDataModel.ModuleData.Status",
                "SwitchDataModel.ModuleData.Type","SwitchDataModel.ModuleData.Version","ReadWriteableFirmwareData.FirmwareData.DIRECTORY"), listener = new PropertyChangeListener() {//NOI18N
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {//NOI18N
                    int oldStatus = (Integer)evt.getOldValue();
                    int newStatus = (Integer)evt.getNewValue();
                    // A status change whose old and new values differ only in the bit of value 16
                    // is ignored; any other status change rebuilds, e.g. 1 to 17 gives XOR 16 and
                    // is ignored, while 0 to 17 gives 17 and rebuilds.
                    if ((oldStatus ^ newStatus) != 16) {
                        RequestProcessor.getDefault().post(new Runnable() {
                            @Override
                            public void run() {
                                updateKeysImpl(true);
                            }
                        });
                    }
                }
                else {
                    // Every other watched property (ports, type, version, firmware directory)
                    // rebuilds, posted to a request processor rather than run in the listener.
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            updateKeysImpl(true);
                        }
                    });
                }
            }
        });
        lookupResult = lm.getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // The initial load is posted asynchronously, so attaching the node does not wait for the
        // model.
        TeraRequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                updateKeys();
            }
        });
    }

    @Override
	protected void removeNotify() {
        getModel().removePropertyChangeListener(Arrays.asList("SwitchDataModel.ModuleData.Ports", "SwitchDataModel.ModuleData.Status",//NOI18N
                "SwitchDataModel.ModuleData.Type", "SwitchDataModel.ModuleData.Version", "ReadableFirmwareData.DataChanged", "ReadWriteableFirmwareData.FirmwareData.DIRECTORY"), listener);//NOI18N
        // Guards against a second call, since clear also invokes removeNotify.
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        objs.clear();
        setKeys(Collections.EMPTY_SET);
	}

	@Override
	protected void destroyNodes(Node[] arr) {
		// After the superclass handling, each node is also destroyed explicitly; an IOException
		// from one node is printed and the loop continues with the rest.
		super.destroyNodes(arr);

        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

	@Override
	protected Node[] createNodes(BaseNodeData key) {
		UpdateIOBoardNode node = null;
		try {
			// Each key maps to one UpdateIOBoardNode that shares this children's lookup and model.
			node = new UpdateIOBoardNode(lm, key, getModel());
		} catch (IntrospectionException ex) {
			LOG.log(Level.WARNING, null, ex);
		}
		return new Node[]{ node };
	}

	public void updateKeys() {
        updateKeysImpl(true);
	}

    private void updateKeysImpl(boolean fullUpdate) {
        // If another thread holds the lock the call returns immediately without updating; while
        // the model is disconnected nothing runs, leaving the current keys as they are.
        if (lock.tryLock()) {
            try {
                if (getModel().isConnected()) {
                    if (fullUpdate) {
                        changedObjs.clear();
                        BaseNodeData slot;
                        for (ModuleData moduleData : getModel().getSwitchModuleData().getModuleDatas()) {
                            // Only modules with a nonzero status and a positive OId become keys;
                            // the OId is cast to byte both for the version lookup and for the new
                            // key.
                            if (moduleData.getStatus() != 0) {
                                if (moduleData.getOId() > 0) {
                                    String versionString = getModel().getFirmwareData().getVersion((byte)moduleData.getOId(),(byte)0,(byte)0, true);

                                    slot = null;
                                    boolean exists = false;
                                    // Linear search by Level1, so an existing key object is
                                    // updated in place rather than replaced.
                                    for (BaseNodeData data : objs) {
                                        if (data.getLevel1() == moduleData.getOId()) {
                                            slot = data;
                                            changedObjs.add(slot);
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        slot = new BaseNodeData((byte) moduleData.getOId(), (byte)0, (byte)0);
                                        changedObjs.add(slot);
                                        objs.add(slot);
                                    }
                                    slot.setType(ModuleData.getVersionType(versionString));
                                    slot.setName(ModuleData.getVersionName(versionString));
                                    final BaseNodeData newSlot = slot;
                                    // Recomputes the selectable flag, the selected flag and the
                                    // port list on the key before it is published.
                                    refreshUpdateVersion(newSlot);
                                }
                            }
                        }
                        // Drops keys for modules that disappeared or lost their status, e.g. objs
                        // slots 1, 2, 5 with changedObjs 1, 5 leaves 1, 5.
                        objs.retainAll(changedObjs);
                        // Ascending by Level1, so node order follows slot number regardless of the
                        // order of the module list.
                        Collections.sort(objs, new Comparator<BaseNodeData>() {
                            @Override
                            public int compare(BaseNodeData o1, BaseNodeData o2) {
                                if (o1.getLevel1() < o2.getLevel1()) {
                                    return -1;
                                }
                                else if (o1.getLevel1() == o2.getLevel1()) {
                                    return 0;
                                }
                                else {
                                    return 1;
                                }
                            }
                        });
                        setKeys(objs);
                    }
                    else {
                        // This branch republishes the existing keys unchanged, as an array.
                        setKeys(objs.toArray(new BaseNodeData[objs.size()]));
                    }
                    // Fired after setKeys in both branches so listeners see the new key set.
                    fireStateChanged();
                }
            }
            catch (BusyException ex) {
                LOG.log(Level.INFO, "matrix system is busy");
            }
            finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Every RefreshEvent instance in the result triggers a synchronous updateKeys on the
        // notifying thread, so several events mean several rebuild attempts.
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
        // Clears nested Clearable children first, then detaches this instance through
        // removeNotify.
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable)children).clear();
            }
        }
        removeNotify();
    }

    @Override
    protected boolean refreshUpdateVersion(BaseNodeData slot) {
        // Both flags are reset up front; they only become true if matching firmware information is
        // found below.
        slot.setSelectable(false);
        slot.setSelected(false);

        // Falls back to an empty list if the directory read throws, which leaves fileName null for
        // every port.
        Collection<FileData> files = Collections.emptyList();
        try {
            files = getModel().getDirectory(slot.getLevel1());
        }
        catch (ConfigException e) {
            LOG.log(Level.SEVERE, "getDirectory", e);//NOI18N
        }
        catch (BusyException e) {
            LOG.log(Level.WARNING, "getDirectory", e);//NOI18N
        }

        List<Integer> ports = new ArrayList<Integer>();
        for (byte i = 1; i <= 8; i++) {
            // Each slot owns eight consecutive ports: slot 3 with i from 1 to 8 reads port indexes
            // 16 to 23.
            ExtenderData extenderData = getModel().getConfigData().getPortData((slot.getLevel1() - 1) * 8 + i - 1).getExtenderData();
            // Ports flagged as fix ports, and ports without an assigned port number, are skipped
            // entirely.
            if (extenderData != null && !extenderData.isStatusFixPort() && extenderData.getPort() > 0) {
                ports.add(extenderData.getPort());
                // Version indexes 1 to 5 are checked per port; a single newer version is enough to
                // select the slot, and nothing later sets it back to false.
                for (byte j = 1; j <= 5; j++) {
                    try {
                        String version = getModel().getVersion(slot.getLevel1(), i, j, true);
                        String name = ModuleData.getVersionName(version);
                        if (name != null) {
                            // Unterstriche werden vor dem Vergleich mit den Dateinamen entfernt
                            name = name.replaceAll("_", "");//NOI18N
                        }
                        String fileName = null;
                        for(FileData file : files) {
                            // The first file whose name contains the version name, ignoring case,
                            // wins.
                            if (name != null && file.getName().toLowerCase().contains(name.toLowerCase())) {
                                fileName = file.getName();
                                break;
                            }
                        }

                        FirmwareData.FirmwareInformation ret = getModel().getFirmwareData().getIOFirmwareInformation(slot.getLevel1(),fileName);
                        if (null != ret) {
                            slot.setSelectable(true);
                            boolean newer = hasNewerFirmware(ModuleData.getVersionDate(version), ret.getDate());
                            if (newer) {
                                slot.setSelected(newer);
                            }
                        }
                    }
                    catch (ConfigException ex) {
                        LOG.log(Level.SEVERE, null, ex);
                    }
                    catch (BusyException ex) {
                        LOG.log(Level.INFO, "refreshUpdateVersion -- matrix system is busy");
                    }
                }
            }
        }
        // Assigned ports in port order, e.g. 5 and 7 become "5,7"; an empty string when there are
        // none.
        slot.setPorts(join(ports, ","));//NOI18N
        return false;
    }

    /**
     * The delimiter is inserted before every element except the first; an empty iterable yields an
     * empty string.
     */
    private String join(Iterable<?> elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Object e : elements) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(e);
        }
        return sb.toString();
    }
}
