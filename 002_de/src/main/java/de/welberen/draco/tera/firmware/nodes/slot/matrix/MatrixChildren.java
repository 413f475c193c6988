/*
 * Keeps the matrix entries listed under a tree node in step with the switch data model. addNotify
 * registers a listener for three MatrixData properties and a lookup listener for refresh events,
 * then posts a first update; every trigger ends in updateKeysImpl, which rebuilds the
 * MatrixNodeData list under a lock and hands it to setKeys, after which createNodes wraps each
 * entry in a MatrixNode. objs holds the entries across passes, and changedObjs collects those
 * touched in the current pass, so entries not touched are dropped. removeNotify undoes both
 * registrations and empties the lists, and clear calls it after clearing nested children.
 */
package de.welberen.draco.tera.firmware.nodes.slot.matrix;

import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;
import de.welberen.draco.tera.firmware.nodes.RefreshNodeService;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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

public class MatrixChildren extends AbstractChildren.Clearable<MatrixNodeData> implements LookupListener {

    private static final Logger LOG = Logger.getLogger(MatrixChildren.class.getName());

    /**
     * Only tryLock is used on this lock, so an update that arrives while another is running is
     * skipped, not queued.
     */
    private Lock lock = new ReentrantLock();

    private PropertyChangeListener listener;
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    /**
     * Persists between passes so that existing data objects can be updated in place rather than
     * replaced.
     */
    private List<MatrixNodeData> objs = new ArrayList<>();
    /**
     * Rebuilt on each full pass; objs.retainAll uses it to drop entries that were not seen in that
     * pass.
     */
    private List<MatrixNodeData> changedObjs = new ArrayList<>();

    /**
     * Passed to every MatrixNode, and also used to narrow which grid matrices are listed.
     */
    private MatrixNode.Mode mode;

    public MatrixChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNode.Mode mode) {
        super(lm, rns);
        this.mode = mode;
    }

    @Override
    public void addNotify() {
        if (getLookupModifiable() == null) {
            return;
        }
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }
        // The listener is kept in a field so removeNotify can remove the same instance; the
        // rebuild is posted to a request processor so it does not run on the thread that fired the
        // event.
        model.addPropertyChangeListener(Arrays.asList("MatrixData.Device", "MatrixData.Status", "MatrixData.PortCount"), listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        updateKeysImpl(true);
                    }
                });
            }
        });

        // Kept in a field so removeNotify can detach this listener and drop the result.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // The first rebuild runs off the calling thread, like the later ones.
        TeraRequestProcessor.getDefault().post(new Runnable() {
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
                model.removePropertyChangeListener(Arrays.asList("MatrixData.Device", "MatrixData.Status", "MatrixData.PortCount"), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Emptying objs makes the next addNotify build new data objects, and the empty key set
        // makes the framework destroy the current nodes through destroyNodes.
        objs.clear();
        changedObjs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    /**
     * Each key yields exactly one MatrixNode that shares this object's lookup, refresh service and
     * mode.
     */
    @Override
    protected Node[] createNodes(MatrixNodeData t) {
        MatrixNode node = null;
        try {
            node = new MatrixNode(getLookupModifiable(), getRefreshService(), t, mode);
        }
        catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[]{node};
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // Each node is destroyed before the superclass handles the array; MatrixNode.destroy also
        // destroys its own children and detaches its bean listener.
        for (Node node : arr) {
            try {
                node.destroy();
            }
            catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        super.destroyNodes(arr);
    }

    /**
     * Public entry point used by addNotify, refresh events and the model listener, all of which
     * request a full rebuild.
     */
    public void updateKeys() {
        updateKeysImpl(true);
    }

    /**
     * Does nothing if fullUpdate is false, if another update holds the lock, or if the model is
     * missing or not connected; otherwise the key set is rebuilt from the current configuration.
     */
    private void updateKeysImpl(boolean fullUpdate) {
        if (lock.tryLock()) {
            try {
                if (getLookupModifiable() == null) {
                    return;
                }
                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null && model.isConnected()) {
                    if (fullUpdate) {
                        // Must be cleared first, because the fallback below checks whether
                        // anything was collected in this pass.
                        changedObjs.clear();

                        final ConfigData configData = model.getConfigData();
                        boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                        final String deviceName = configData.getSystemConfigData().getSystemData().getDevice();
                        // For a demo model whose grid support version is 0, only the matrix whose
                        // device equals the local device name is listed.
                        boolean demoGridSupported = true;
                        if (model instanceof DemoSwitchDataModel) {
                            DemoSwitchDataModel demoModel = (DemoSwitchDataModel) model;
                            if (demoModel.getGridSupportVersion() == 0) {
                                demoGridSupported = false;
                            }
                        }
                        // Grid matrices are read only when the configuration version is at least
                        // 196608 and the grid is enabled; otherwise the fallback below always
                        // applies.
                        if (model.getConfigMetaData().getVersion() >= 196608 && isGridEnabled) {
                            for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
                                // Because && binds tighter than ||, a matrix is listed if grid
                                // listing is allowed and the mode is not MATRIX_UPDATE or
                                // IO_UPDATE, or if its device equals the local name; so in
                                // MATRIX_UPDATE mode only the local matrix appears.
                                if (demoGridSupported && mode != MatrixNode.Mode.MATRIX_UPDATE && mode != MatrixNode.Mode.IO_UPDATE || matrixData.getDevice().equals(deviceName)) {
                                    boolean exists = false;
                                    for (MatrixNodeData data : objs) {
                                        // An existing entry is reused only when its id matches and
                                        // its last module is below the current module count;
                                        // otherwise a new entry is added.
                                        if (data.getId() == matrixData.getOId() && data.getLastModule() < model.getConfigMetaData().getModuleCount()) {
                                            updateMatrixNodeData(data, matrixData);
                                            changedObjs.add(data);
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (!exists) {
                                        addMatrixNodeData(matrixData);
                                    }
                                }
                            }
                        }

                        boolean exists = false;

                        // If no grid matrix was collected, a single local entry is used: with id 0
                        // and last module equal to moduleCount - 1, for example 8 when the count
                        // is 9, and it is reused if one already exists.
                        if (changedObjs.isEmpty()) {
                            for (MatrixNodeData data : objs) {
                                if (data.getId() == 0 && data.getLastModule() == model.getConfigMetaData().getModuleCount() - 1) {
                                    changedObjs.add(data);
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                createMatrixNodeData();
                            }
                        }

                        // Removes entries from earlier passes that this pass did not touch, so
                        // setKeys receives only current entries.
                        objs.retainAll(changedObjs);

                        setKeys(objs);
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Builds a new entry from the matrix record, including a serial read from the switch, and
     * records it in both lists.
     */
    private void addMatrixNodeData(MatrixData matrixData) {
        MatrixNodeData mnd = new MatrixNodeData(matrixData.getDevice());
        mnd.setId(matrixData.getOId());
        mnd.setType("Matrix");
        mnd.setHost(IpUtil.getAddressString(matrixData.getHost()));
        mnd.setPorts(matrixData.getPortCount());
        mnd.setFirstModule(matrixData.getFirstModule());
        mnd.setLastModule(matrixData.getLastModule());
        mnd.setSerial(getSerial(mnd));
        objs.add(mnd);
        changedObjs.add(mnd);
    }

    /**
     * Refreshes an existing entry in place; its device name and type are left as they were when it
     * was created.
     */
    private void updateMatrixNodeData(MatrixNodeData mnd, MatrixData matrixData) {
        mnd.setId(matrixData.getOId());
        mnd.setHost(IpUtil.getAddressString(matrixData.getHost()));
        mnd.setPorts(matrixData.getPortCount());
        mnd.setFirstModule(matrixData.getFirstModule());
        mnd.setLastModule(matrixData.getLastModule());
        mnd.setSerial(getSerial(mnd));
    }

    /**
     * Builds the local fallback entry. The port count comes from the firmware version name mapped
     * to a TeraVersion constant and stays 0 if the version is null, the name matches no constant,
     * or the switch is busy; nothing is added if the model is missing.
     */
    private void createMatrixNodeData() {
        int ports = 0;
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {

            try {
                String version = model.getFirmwareData().getMVersion((byte) 0, (byte) 0, (byte) 0, FirmwareData.CacheRule.PREFER_CACHE);
                if (version != null) {
                    String versionName = ModuleData.getVersionName(version);
                    TeraConstants.TeraVersion teraVersion = TeraConstants.TeraVersion.valueOf(versionName);
                    ports = teraVersion.getPorts();
                }
            }
            catch (BusyException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
            catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }

            SystemConfigData scd = model.getConfigData().getSystemConfigData();
            String deviceName = scd.getSystemData().getDevice();
            // The host is taken from the current network address of the local system
            // configuration.
            String host = IpUtil.getAddressString(scd.getNetworkDataCurrent().getAddress());

            MatrixNodeData mnd = new MatrixNodeData(deviceName);
            mnd.setId(0);
            mnd.setType("Matrix");
            mnd.setHost(host);
            mnd.setPorts(ports);
            // The fallback entry covers modules 1 to moduleCount - 1.
            mnd.setFirstModule(1);
            mnd.setLastModule(model.getConfigMetaData().getModuleCount() - 1);
            mnd.setSerial(getSerial(mnd));
            objs.add(mnd);
            changedObjs.add(mnd);
        }
    }

    /**
     * Never throws for busy or config errors. It returns the serial as text when positive,
     * "0000000000" when there is no external model or the serial is not positive, and "Cannot read
     * serial" when there is no model or the read fails.
     */
    private String getSerial(MatrixNodeData mnd) {
        try {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model == null) {
                return "Cannot read serial";
            }
            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd);
            if (externalModel == null) {
                return "0000000000";
            }

            // The third address byte is the entry id for a demo model and 0 otherwise.
            int level3 = externalModel instanceof DemoSwitchDataModel ? mnd.getId() : 0;
            int serial = externalModel.getSerial((byte) 0, (byte) 1, (byte) level3);
            return serial > 0 ? String.valueOf(serial) : "0000000000";
        }
        catch (BusyException ex) {
            LOG.log(Level.WARNING, "Matrix is busy");
        }
        catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        return "Cannot read serial";
    }

    @Override
    public void clear() {
        // Nested children are cleared first, then this object releases its listeners and keys
        // through removeNotify.
        for (Node node : getNodes()) {
            Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
        }
        removeNotify();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resultChanged(LookupEvent le) {
        // A full update is requested once per RefreshEvent instance present in the result.
        Lookup.Result r = (Lookup.Result) le.getSource();
        final Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

}
