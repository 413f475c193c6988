/*
 * Keeps the list of matrix nodes in a firmware tree in step with the connected switch model.
 * addNotify subscribes to model changes of matrix device, status and port count and to refresh
 * events, and it also posts an initial update. Every one of these triggers runs updateKeysImpl,
 * which rebuilds the MatrixNodeData list objs from the model's active matrices and passes it to
 * setKeys. removeNotify undoes the subscriptions and empties the keys. A 576-port matrix on a
 * master or slave CPU is split into a master node and a slave node, each covering part of the
 * module range.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.RefreshNodeService;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.AbstractChildren;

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

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.RequestProcessor;

public class MatrixChildren extends AbstractChildren.Clearable<MatrixNodeData> implements LookupListener {

    private static final System.Logger LOG = System.getLogger(MatrixChildren.class.getName());

    /**
     * Serializes key rebuilds. updateKeysImpl only uses tryLock, so an update requested while
     * another runs is skipped rather than queued.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Kept so removeNotify can unregister the same listener instance that was registered.
     */
    private PropertyChangeListener listener;
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    /**
     * Current keys; updateKeysImpl rebuilds this list in place.
     */
    private final List<MatrixNodeData> objs = new ArrayList<>();
    /**
     * Keys confirmed during the current update. At the end objs is trimmed to this list, so
     * anything not matched or added in that pass is dropped.
     */
    private final List<MatrixNodeData> changedObjs = new ArrayList<>();
    /**
     * Decides both which matrices are listed and which children class each MatrixNode gets.
     */
    private final MatrixNode.Mode mode;
    
    public MatrixChildren(LookupModifiable lm, RefreshNodeService rns, MatrixNode.Mode mode) {
        super(lm, rns);
        this.mode = mode;
    }

    @Override
    public void addNotify() {
        // Without a lookup or a switch model nothing is registered and the keys stay empty.
        if (getLookupModifiable() == null) {
            return;
        }
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }

        model.addPropertyChangeListener(Arrays.asList(
                new String[]{
                    "MatrixData.Device",
                    "MatrixData.Status",
                    "MatrixData.PortCount"
                }),
                listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The rebuild is posted rather than run inside the listener, so whoever
                        // fired the property event does not wait for it.
                        RequestProcessor.getDefault().post(new Runnable() {
                            @Override
                            public void run() {
                                updateKeysImpl(true);
                            }
                        });
                    }
                });

        // register lookup to get notified of RefreshService
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);

        // First fill of the keys, posted so that addNotify returns before the model is queried.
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
                model.removePropertyChangeListener(Arrays.asList(
                        new String[]{
                            "MatrixData.Device",
                            "MatrixData.Status",
                            "MatrixData.PortCount"
                        }), listener);
            }
        }

        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }

        // Clearing both lists makes the next addNotify start from an empty set and build every key
        // anew instead of matching old ids.
        objs.clear();
        changedObjs.clear();
        setKeys(Collections.EMPTY_SET);
        super.removeNotify();
    }

    @Override
    protected Node[] createNodes(MatrixNodeData t) {
        MatrixNode node = null;
        try {
            node = new MatrixNode(getLookupModifiable(), getRefreshService(), t, mode);
        } catch (IntrospectionException ex) {
            Exceptions.printStackTrace(ex);
        }
        return new Node[]{node};
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        for (Node node : arr) {
            try {
                node.destroy();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        super.destroyNodes(arr);
    }

    /**
     * Public entry for a full rebuild, used by the initial post and by refresh events.
     */
    public void updateKeys() {
        updateKeysImpl(true);
    }

    private void updateKeysImpl(boolean fullUpdate) {
        // A failed tryLock returns at once, so overlapping triggers collapse into the update that
        // is already running.
        if (lock.tryLock()) {
            try {
                // Check if there is a LookupModifiable
                if (getLookupModifiable() == null) {
                    return;
                }

                TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);

                // While disconnected, or when fullUpdate is false, nothing changes and objs and
                // the keys keep their last state.
                if ((model != null) && model.isConnected() && fullUpdate) {
                    changedObjs.clear();

                    ConfigData configData = model.getConfigData();

                    boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                    String deviceName = configData.getSystemConfigData().getSystemData().getDevice();

                    // Only a demo model can turn this off, namely when it reports grid support
                    // version 0.
                    boolean demoGridSupported = true;

                    if ((model instanceof DemoSwitchDataModel) && (((DemoSwitchDataModel) model).getGridSupportVersion() == 0)) {
                        demoGridSupported = false;
                    }

                    if (isGridEnabled) {
                        for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
                            // In MATRIX_UPDATE and IO_UPDATE mode, and for a demo without grid
                            // support, only the matrix whose device equals the local device name
                            // is listed. Other modes list every active matrix of the grid.
                            if ((demoGridSupported && 
                                    mode != MatrixNode.Mode.MATRIX_UPDATE && mode != MatrixNode.Mode.IO_UPDATE) || matrixData.getDevice().equals(deviceName)) {
                                boolean exists = false;
                                // A matrix with a deactivated address is read through the local
                                // model; any other matrix is read through an external model for
                                // its address.
                                String address = getApiNetworkAddress(model.getConfigData().getSystemConfigData(), matrixData);
                                try {
                                    TeraSwitchDataModel externalModel;
                                    if(IpUtil.isDeactivated(address)) {
                                        externalModel = model;
                                    } else {
                                        externalModel = Utilities.getExternalModel(model, address, true);
                                    }
                                    // Matching compares the key id with the matrix OId. Every
                                    // existing key with that id is updated and kept, which for a
                                    // split 576 matrix covers both its master and slave keys.
                                    for (MatrixNodeData data : objs) {
                                        if (data.getId() == matrixData.getOId()) {
                                            updateMatrixNodeData(data, matrixData, externalModel);
                                            changedObjs.add(data);
                                            exists = true;
                                        }
                                    }
                                    // An unmatched matrix gets new keys, which addMatrixNodeData
                                    // puts into both objs and changedObjs.
                                    if (!exists) {
                                        addMatrixNodeData(matrixData, externalModel);
                                    }
                                } catch (BusyException | ConfigException ex) {
                                    // A matrix that fails here is logged under its address and is
                                    // neither kept nor added, so its node disappears in this pass.
                                    LOG.log(System.Logger.Level.ERROR, address, ex);
                                }
                            }
                        }
                    }
                    boolean exists = false;
                    // When the grid is off or no matrix qualified, keys with id 0 stand for the
                    // local matrix and are kept. If there are none yet, addLocalMatrix builds
                    // them.
                    if (changedObjs.isEmpty()) {
                        for (MatrixNodeData data : objs) {
                            if (data.getId() == 0) {
                                changedObjs.add(data);
                                exists = true;
                            }
                        }
                        // local matrix has not been added yet
                        if (!exists) {
                            addLocalMatrix();
                        }
                    }

                    // Drops every key not confirmed in this pass. Kept keys are the same objects
                    // as before, so their nodes are reused rather than recreated.
                    objs.retainAll(changedObjs);

                    setKeys(objs);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Builds and registers the keys for one matrix that is not listed yet, using the model that
     * belongs to that matrix.
     */
    private void addMatrixNodeData(MatrixData matrixData, TeraSwitchDataModel model) {
        try {
            String address = getApiNetworkAddress(model.getConfigData().getSystemConfigData(), matrixData);
            // A 576 matrix with an active address becomes a master and a slave key. With a
            // deactivated address it stays a single DEFAULT key.
            if (is576MS(matrixData, model)) {
                if(!IpUtil.isDeactivated(address)) {
                    String masterAddress;
                    String slaveAddress;
                    if(model instanceof DemoSwitchDataModel) {
                        masterAddress = address;
                        slaveAddress = "0.0.0.0";
                    } else {
                        TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                        SystemConfigData systemConfigData = externalModel.getConfigData().getSystemConfigData();
                        // The master key uses the matrix's first current network interface and the
                        // slave key its second.
                        masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                        slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    }
                    add576Nodes(matrixData.getDevice(), masterAddress, slaveAddress);
                } else {
                    MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable(), address, matrixData.getDevice(), TeraConstants.CpuType.DEFAULT);
                    objs.add(mnd);
                    changedObjs.add(mnd);                    
                }
            } else {
                MatrixNodeData mnd;
                if(!IpUtil.isDeactivated(address)) {
                    TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                    // A non-576 matrix is marked SECONDARY when its own system config reports the
                    // secondary CPU, otherwise DEFAULT. Its serial is read only when the address
                    // is active.
                    TeraConstants.CpuType cpuType = externalModel.getConfigData().getSystemConfigData().isSecondaryCpu() ? TeraConstants.CpuType.SECONDARY : TeraConstants.CpuType.DEFAULT;
                    mnd = Utilities.getMatrixDefinition(getLookupModifiable(), address, matrixData.getDevice(), cpuType);
                    mnd.setSerial(getSerial(mnd));
                } else {
                    mnd = Utilities.getMatrixDefinition(getLookupModifiable(), address, matrixData.getDevice(), TeraConstants.CpuType.DEFAULT);
                }
                objs.add(mnd);
                changedObjs.add(mnd);
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }
    
    /**
     * The local device is reached at its own API address; any other device's address comes from
     * the matrix data and is converted to a string.
     */
    private String getApiNetworkAddress(SystemConfigData systemConfigData, MatrixData matrixData) {
        String localDevice = systemConfigData.getSystemData().getDevice();
        String address;
        if (localDevice.equals(matrixData.getDevice())) {
            address = Utilities.getApiNetworkAddress(systemConfigData);
        } else {
            address = IpUtil.getAddressString(Utilities.getApiNetworkAddress(systemConfigData, matrixData));
        }
        return address;
    }
    
    /**
     * Refreshes an existing key from the current matrix data. Demo models skip this entirely, so
     * demo keys keep the values they were built with.
     */
    private void updateMatrixNodeData(MatrixNodeData mnd, MatrixData matrixData, TeraSwitchDataModel model) {
        if(model instanceof DemoSwitchDataModel) {
            return;
        }
        mnd.setId(matrixData.getOId());
        String address = getApiNetworkAddress(model.getConfigData().getSystemConfigData(), matrixData);
        // The slave key of a 576 matrix is addressed through the second network interface of the
        // matrix's own model. If that lookup fails, the key keeps the matrix address.
        if (is576MS(matrixData, model) && !IpUtil.isDeactivated(address)) {
            try {
                TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                if(externalModel != null) {
                    if(mnd.getCpuType() == TeraConstants.CpuType.SLAVE) {
                        SystemConfigData systemConfigData = externalModel.getConfigData().getSystemConfigData();
                        String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                        address = slaveAddress;
                    }
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        mnd.setAddress(address);
        mnd.setPorts(matrixData.getPortCount());
        // The 576 module range loses 36 modules at one end for each half. With first module 1 and
        // last module 72, the master gets 1 to 36 and the slave 37 to 72. Any CPU type other than
        // MASTER is treated as the slave half.
        if (is576MS(matrixData, model)) {
            if (mnd.getCpuType() == TeraConstants.CpuType.MASTER) {
                mnd.setFirstModule(matrixData.getFirstModule());
                mnd.setLastModule(matrixData.getLastModule() - 36);
            } else {
                mnd.setFirstModule(matrixData.getFirstModule() + 36);
                mnd.setLastModule(matrixData.getLastModule());
            }
        } else {
            mnd.setFirstModule(matrixData.getFirstModule());
            mnd.setLastModule(matrixData.getLastModule());
        }
        mnd.setSerial(getSerial(mnd));
    }

    /**
     * Lists the switch this client is connected to, used when no grid matrix qualified.
     */
    private void addLocalMatrix() {
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            try {
                SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
                // A local master or slave CPU is split into two keys, the same way as a 576 grid
                // matrix.
                if (systemConfigData.isMasterCpu() || systemConfigData.isSlaveCpu()) {
                    String device = systemConfigData.getSystemData().getDevice();
                    String masterAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
                    String slaveAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
                    add576Nodes(device, masterAddress, slaveAddress);
                } else {
                    MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                    // The type label tells SNMP-versioned devices apart from ordinary matrices.
                    mnd.setType(model.getConfigMetaData().isSnmpVersion() ? Bundle.MatrixChildren_snmp() : Bundle.MatrixChildren_matrix());
                    mnd.setSerial(getSerial(mnd));
                    objs.add(mnd);
                    changedObjs.add(mnd);
                }
            } catch (BusyException | ConfigException ex) {
                // After a busy or config error no local key is added, so the list can stay empty
                // until the next update.
                LOG.log(System.Logger.Level.WARNING, "", ex);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
    }

    /**
     * Adds the master key and then the slave key for one 576 matrix. Both start from the
     * definition's module range; the master loses the last 36 modules and the slave the first 36,
     * the same split that updateMatrixNodeData applies.
     */
    private void add576Nodes(String device, String masterAddress, String slaveAddress) throws BusyException, ConfigException {
        MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable(), masterAddress, device, TeraConstants.CpuType.MASTER);
        mnd.setFirstModule(mnd.getFirstModule());
        mnd.setLastModule(mnd.getLastModule() - 36);
        mnd.setType(Bundle.MatrixChildren_masterCpu());
        mnd.setSerial(getSerial(mnd));
        objs.add(mnd);
        changedObjs.add(mnd);

        mnd = Utilities.getMatrixDefinition(getLookupModifiable(), slaveAddress, device, TeraConstants.CpuType.SLAVE);
        mnd.setFirstModule(mnd.getFirstModule() + 36);
        mnd.setLastModule(mnd.getLastModule());
        mnd.setType(Bundle.MatrixChildren_slaveCpu());
        mnd.setSerial(getSerial(mnd));
        // In a demo the slave always takes the master address, so both keys share one address.
        TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if(model instanceof DemoSwitchDataModel) {
            mnd.setAddress(masterAddress);
        }
        objs.add(mnd);
        changedObjs.add(mnd);
    }

    /**
     * Reads a serial through the model behind the key's address and returns it as text for the
     * caller to store on the key.
     */
    private String getSerial(MatrixNodeData mnd) {
        try {
            TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model == null) {
                return "Cannot read serial";
            }
            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
            // When there is no external model, or the device is SNMP-versioned, the result is ten
            // zeros and no read is made.
            if(externalModel == null || externalModel.getConfigMetaData().isSnmpVersion()) {
                return "0000000000";
            }

            // A demo model is queried with the key id as the third argument; real devices are
            // queried with 0.
            int level3 = externalModel instanceof DemoSwitchDataModel ? mnd.getId() : 0;
            int serial = externalModel.getSerial(0, 1, level3);
            // A serial of zero or below is shown as ten zeros. Busy and config errors return the
            // text "Cannot read serial".
            return serial > 0 ? String.valueOf(serial) : "0000000000";
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "Matrix is busy");
            return "Cannot read serial";
        } catch (ConfigException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return "Cannot read serial";
        }
    }

    @Override
    public void clear() {
        // First clears the Clearable children of each matrix node, then drops this level's
        // listeners and keys through removeNotify.
        for (final Node node : getNodes()) {
            final Children children = node.getChildren();
            if (children instanceof de.welberen.draco.tera.firmware.nodes.AbstractChildren.Clearable) {
                ((de.welberen.draco.tera.firmware.nodes.AbstractChildren.Clearable) children).clear();
            }
        }
        removeNotify();
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Runs one full update for each RefreshEvent instance in the result, so several instances
        // rebuild the keys several times in a row.
        Lookup.Result r = (Lookup.Result) le.getSource();
        Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

    /**
     * Decides whether a matrix is a 576-port unit split into master and slave.
     */
    private boolean is576MS(MatrixData matrixData, TeraSwitchDataModel model) {
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        // For a demo, the port count must match the MATL576M type and the cached master firmware
        // for that matrix must be initialized. A busy error falls through to false.
        if (model instanceof DemoSwitchDataModel) {
            if (matrixData.getPortCount() == TeraConstants.TeraVersion.MATL576M.getPorts()) {
                try {
                    final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(0, 0, matrixData.getOId(), TeraConstants.CpuType.MASTER, FirmwareData.CacheRule.ONLY_CACHE);
                    return mfd.isInitialized();
                } catch (BusyException ex) {
                    LOG.log(System.Logger.Level.ERROR, matrixData.getDevice(), ex);
                }
            }
            return false;
        } else {
            // For a real model, the port count must match and the given model's own system config
            // must report a master or slave CPU. Callers may pass an external model, in which case
            // this is that matrix's CPU role rather than the local one.
            return matrixData.getPortCount() == TeraConstants.TeraVersion.MATL576M.getPorts()
                    && (systemConfigData.isMasterCpu() || systemConfigData.isSlaveCpu());
        }
    }
}
