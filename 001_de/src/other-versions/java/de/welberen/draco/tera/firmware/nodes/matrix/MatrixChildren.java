/*
 * Builds the key list of matrix entries under a tree node: one MatrixNodeData per matrix, or two
 * (master and slave) for a matrix whose port count equals that of MATX576M, each turned into a
 * MatrixNode whose children depend on the mode. addNotify registers a property listener on the
 * switch model and a refresh-event listener and schedules the first load; all three paths end in
 * updateKeysImpl. updateKeysImpl, under a non-blocking lock, reconciles objs against the model's
 * active matrices and publishes them with setKeys. removeNotify and clear undo the registrations
 * and empty the keys, so updates only reach the tree between addNotify and removeNotify.
 */
package de.welberen.draco.tera.firmware.nodes.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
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

/**
 * Keeps one MatrixNodeData key per matrix entry shown, rebuilt from the switch model on refresh
 * events, on matrix property changes and on the initial load.
 */
public class MatrixChildren
        extends AbstractChildren.Clearable<MatrixNodeData>
        implements LookupListener {

    private static final Logger LOG = Logger.getLogger(MatrixChildren.class.getName());

    /**
     * Guards updateKeysImpl; tryLock makes an update that arrives while another is running return
     * at once instead of waiting, so overlapping triggers collapse into the running one.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Kept so removeNotify can unregister the same listener instance that addNotify added.
     */
    private PropertyChangeListener listener;
    /**
     * Non-null only between addNotify and removeNotify; its changes drive resultChanged.
     */
    private Lookup.Result<RefreshNodeService.RefreshEvent> lookupResult;

    /**
     * Current keys in display order; kept between updates so existing entries are updated in place
     * rather than recreated.
     */
    private final List<MatrixNodeData> objs = new ArrayList<>();
    /**
     * Scratch list filled during one update with every entry confirmed or created; objs is trimmed
     * to it at the end, so anything not added here disappears from the tree.
     */
    private final List<MatrixNodeData> changedObjs = new ArrayList<>();
    /**
     * Chooses which child type each MatrixNode gets and whether matrices of other devices are
     * filtered out.
     */
    private final MatrixNode.Mode mode;

    public MatrixChildren(final LookupModifiable lm, final RefreshNodeService rns, final MatrixNode.Mode mode) {
        super(lm, rns);
        this.mode = mode;
    }

    @Override
    public void addNotify() {
        // Without a lookup or switch model, nothing is registered and no keys are loaded.
        if (getLookupModifiable() == null) {
            return;
        }
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }
        // Only these three properties trigger a reload; the work is posted to the default
        // RequestProcessor, so the thread that fires the property change does not run the rebuild.
        model.addPropertyChangeListener(Arrays.asList("MatrixData.Device", "MatrixData.Status", "MatrixData.PortCount"), listener = new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                RequestProcessor.getDefault().post(new Runnable() {

                    @Override
                    public void run() {
                        updateKeysImpl(true);
                    }
                });
            }
        });

        // Refresh events published through the refresh service's lookup reach resultChanged
        // through this result.
        lookupResult = getRefreshService().getLookup().lookupResult(RefreshNodeService.RefreshEvent.class);
        lookupResult.addLookupListener(this);
        // The first load runs on the Tera request processor of this lookup rather than inside
        // addNotify.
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
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.removePropertyChangeListener(Arrays.asList("MatrixData.Device", "MatrixData.Status", "MatrixData.PortCount"), listener);
            }
        }
        if (lookupResult != null) {
            lookupResult.removeLookupListener(this);
            lookupResult = null;
        }
        // Both lists are emptied so the next addNotify builds every entry from scratch instead of
        // updating stale ones.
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
        return new Node[] {node};
    }

    @Override
    protected void destroyNodes(Node[] arr) {
        // Each node is destroyed before the superclass handles the removal, which lets MatrixNode
        // release its bean listener and child nodes.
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
     * Public entry point used by the initial load and by refresh events; it always requests a full
     * update.
     */
    public void updateKeys() {
        updateKeysImpl(true);
    }

    private void updateKeysImpl(boolean fullUpdate) {
        // When the lock is already held, the call returns without doing anything.
        if (lock.tryLock()) {
            try {
                if (getLookupModifiable() == null) {
                    return;
                }
                final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
                // A disconnected model leaves the current keys untouched, as does a call with
                // fullUpdate false.
                if (model == null || !model.isConnected() || fullUpdate == false) {
                    return;
                }
                changedObjs.clear();
                // The grid flag and the local device name are read once per pass from the current
                // configuration.
                final ConfigData configData = model.getConfigData();
                final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
                final String deviceName = configData.getSystemConfigData().getSystemData().getDevice();
                boolean demoGridSupported = true;
                // A demo model with grid support version 0 counts as not supporting the grid,
                // which turns on the device filter below.
                if (model instanceof DemoSwitchDataModel && ((DemoSwitchDataModel) model).getGridSupportVersion() == 0) {
                    demoGridSupported = false;
                }
                if (isGridEnabled) {
                    for (MatrixData matrixData : configData.getConfigDataManager().getActiveMatrices()) {
                        // Matrices of other devices are skipped when the demo grid is unsupported
                        // or the mode is MATRIX_UPDATE or IO_UPDATE; for example, in MATRIX_STATUS
                        // with a real model every active matrix is listed.
                        if ((!demoGridSupported || mode == MatrixNode.Mode.MATRIX_UPDATE || mode == MatrixNode.Mode.IO_UPDATE) && !matrixData.getDevice().equals(deviceName)) {
                            continue;
                        }
                        boolean exists = false;
                        // Matches the entry id against the matrix object id; the loop does not
                        // stop at the first match, so every entry with that id is refreshed and
                        // kept.
                        for (MatrixNodeData data : objs) {
                            if (data.getId() == matrixData.getOId()) {
                                updateMatrixNodeData(data, matrixData, model);
                                changedObjs.add(data);
                                exists = true;
                            }
                        }
                        if (!exists) {
                            addMatrixNodeData(matrixData, model);
                        }
                    }
                }
                boolean exists = false;
                // When grid handling confirmed nothing (grid off, or every matrix filtered out or
                // failed), existing entries with id 0 are kept as the local matrix; a local entry
                // is created only if there are none.
                if (changedObjs.isEmpty()) {
                    for (MatrixNodeData data : objs) {
                        if (data.getId() == 0) {
                            changedObjs.add(data);
                            exists = true;
                        }
                    }
                    if (!exists) {
                        addLocalMatrix();
                    }
                }
                // Drops every entry not confirmed in this pass, for example a matrix that left the
                // active list.
                objs.retainAll(changedObjs);
                setKeys(objs);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Creates new entries for one active matrix and appends them to both objs and changedObjs; on
     * a BusyException or ConfigException the error is logged and the matrix is left out of this
     * pass.
     */
    private void addMatrixNodeData(MatrixData matrixData, TeraSwitchDataModel model) {
        try {
            final String localDevice = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            String address;
            // The local device uses its own current network address (the second one when running
            // on the secondary CPU); a remote device uses the host address stored in the matrix
            // data.
            if (localDevice.equals(matrixData.getDevice())) {
                if (model.getConfigData().getSystemConfigData().isSecondaryCpu()) {
                    address = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                } else {
                    address = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                }
            } else {
                address = IpUtil.getAddressString(matrixData.getHostAddress());
            }
            // A matrix with the MATX576M port count becomes a master and a slave entry; a
            // deactivated address yields no entry at all.
            if (matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
                if (!IpUtil.isDeactivated(address)) {
                    String masterAddress, slaveAddress;
                    if (model instanceof DemoSwitchDataModel) {
                        masterAddress = address;
                        slaveAddress = "0.0.0.0";
                    } else {
                        final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                        // If no external model is available for the address, the matrix gets no
                        // entry in this pass, and retainAll drops any it had.
                        if (externalModel == null) {
                            return;
                        }
                        masterAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                        slaveAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    }
                    add576Nodes(matrixData.getDevice(), masterAddress, slaveAddress);
                }
            } else {
                MatrixNodeData mnd;
                if (!IpUtil.isDeactivated(address)) {
                    final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                    // The external model's own CPU role decides the type: SECONDARY if it reports
                    // a secondary CPU, otherwise DEFAULT, including when no external model is
                    // available.
                    TeraConstants.CpuType cpuType = externalModel != null && externalModel.getConfigData().getSystemConfigData().isSecondaryCpu() ? TeraConstants.CpuType.SECONDARY : TeraConstants.CpuType.DEFAULT;
                    mnd = Utilities.getMatrixDefinition(getLookupModifiable(), address, matrixData.getDevice(), cpuType);
                    // The serial is read only for an active address; a deactivated one keeps
                    // whatever getMatrixDefinition set.
                    mnd.setSerial(getSerial(mnd));
                } else {
                    mnd = Utilities.getMatrixDefinition(getLookupModifiable(), address, matrixData.getDevice(), TeraConstants.CpuType.DEFAULT);
                }
                objs.add(mnd);
                changedObjs.add(mnd);
            }
            
        } catch (BusyException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Refreshes an existing entry in place; demo models are left as created, though the caller
     * still counts the entry as confirmed.
     */
    private void updateMatrixNodeData(MatrixNodeData mnd, MatrixData matrixData, TeraSwitchDataModel model) {
        if (model instanceof DemoSwitchDataModel) {
            return;
        }
        mnd.setId(matrixData.getOId());
        final String localDevice = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
        String address;
        if (localDevice.equals(matrixData.getDevice())) {
            // Unlike addMatrixNodeData, the address choice here follows the entry's stored CPU
            // type, not the model's current role.
            if (mnd.getCpuType() == TeraConstants.CpuType.SECONDARY) {
                address = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
            } else {
                address = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
            }
        } else {
            address = IpUtil.getAddressString(matrixData.getHostAddress());
        }
        if (matrixData.getPortCount() == TeraConstants.TeraVersion.MATX576M.getPorts() && !IpUtil.isDeactivated(address)) {
            try {
                final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, address, false);
                // For a slave entry the address is switched to the external model's second network
                // address; if the lookup fails, the address chosen above is kept.
                if (externalModel != null && mnd.getCpuType() == TeraConstants.CpuType.SLAVE) {
                    final String slaveAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                    address = slaveAddress;
                }
            } catch (BusyException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        mnd.setAddress(address);
        mnd.setPorts(matrixData.getPortCount());
        // Splits the module range between the two entries: with first 1 and last 72, the master
        // gets 1 to 36 and every other CPU type gets 37 to 72.
        if (mnd.getPorts() == TeraConstants.TeraVersion.MATX576M.getPorts()) {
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
        // The serial is read again because the address may have changed above.
        mnd.setSerial(getSerial(mnd));
    }

    /**
     * Creates the entry for the connected matrix itself; it is used when grid processing confirmed
     * nothing.
     */
    private void addLocalMatrix() {
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model == null) {
            return;
        }
        try {
            // A CPU that is neither master nor slave gets a single entry labelled snmp or matrix
            // according to the meta data; otherwise the master/slave pair is built from the
            // model's own two network addresses.
            if (!model.getConfigData().getSystemConfigData().isMasterCpu() && !model.getConfigData().getSystemConfigData().isSlaveCpu()) {
                final MatrixNodeData mnd = Utilities.getMatrixDefinition(getLookupModifiable());
                mnd.setType(model.getConfigMetaData().isSnmpVersion() ? Bundle.MatrixChildren_snmp() : Bundle.MatrixChildren_matrix());
                mnd.setSerial(getSerial(mnd));
                objs.add(mnd);
                changedObjs.add(mnd);
            } else {
                final String device = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
                final String masterAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress());
                final String slaveAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                add576Nodes(device, masterAddress, slaveAddress);
            }
        } catch (BusyException | ConfigException ex) {
            // In any of the caught failures no local entry is added, so after retainAll the key
            // list can end up empty.
            LOG.log(Level.WARNING, null, ex);
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends the master entry and then the slave entry, so the master always appears first; if
     * the second getMatrixDefinition throws, only the master has been added.
     */
    private void add576Nodes(String device, String masterAddress, String slaveAddress) throws BusyException, ConfigException {
        MatrixNodeData mnd;
        mnd = Utilities.getMatrixDefinition(getLookupModifiable(), masterAddress, device, TeraConstants.CpuType.MASTER);
        mnd.setFirstModule(mnd.getFirstModule());
        // Applies the same 36-module split as updateMatrixNodeData, but to the range returned by
        // getMatrixDefinition.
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
        // In demo the slave's address is replaced by the master address only after its serial has
        // already been read from the slave address.
        final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        if (model instanceof DemoSwitchDataModel) {
            // special handling for demo
            mnd.setAddress(masterAddress);
        }
        objs.add(mnd);
        changedObjs.add(mnd);
    }

    /**
     * Returns displayable serial text: "Cannot read serial" when there is no model or the lookup
     * throws; "0000000000" when no external model is found for the entry's address or it reports
     * zero or less; otherwise the number in decimal.
     */
    private String getSerial(MatrixNodeData mnd) {
        try {
            final TeraSwitchDataModel model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model == null) {
                return "Cannot read serial";
            }
            final TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, mnd.getAddress(), false);
            if (externalModel == null) {
                return "0000000000";
            }
            // A demo external model is asked with the entry id as the last selector; a real one is
            // always asked with 0.
            int level3 = externalModel instanceof DemoSwitchDataModel ? mnd.getId() : 0;
            int serial = externalModel.getSerial(0, (byte) 1, (byte) level3);
            return serial > 0 ? String.valueOf(serial) : "0000000000";
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, "Matrix is busy");
            return "Cannot read serial";
        } catch (ConfigException ex) {
            LOG.log(Level.WARNING, null, ex);
            return "Cannot read serial";
        }
    }

    /**
     * Clears nested clearable children first so the whole subtree releases its listeners, then
     * detaches this level through removeNotify.
     */
    @Override
    public void clear() {
        for (Node node : getNodes()) {
            final Children children = node.getChildren();
            if (children instanceof AbstractChildren.Clearable) {
                ((AbstractChildren.Clearable) children).clear();
            }
        }
        removeNotify();
    }

    /**
     * Each RefreshEvent instance in the result triggers one updateKeys; calls that overlap a
     * running update return at once because of the lock.
     */
    @Override
    public void resultChanged(LookupEvent le) {
        final Lookup.Result r = (Lookup.Result) le.getSource();
        final Collection c = r.allInstances();
        for (Object object : c) {
            if (object instanceof RefreshNodeService.RefreshEvent) {
                updateKeys();
            }
        }
    }

}
