/*
 * Holds the whole device configuration in memory and moves it to and from a binary config stream.
 * The configuration is meta data, system settings and indexed arrays of CPU, console, extender,
 * user, function key, matrix, remote, port, control group, LAN and IP module objects. The
 * constructor builds only the fixed parts; initArrays sizes and fills the arrays from the counts
 * in ConfigMetaData, so initDefaults or readData must run before any per-index getter. writeData
 * and readData walk the categories in one fixed order, and IOMode chooses whether all objects or
 * only active ones tagged with their oid are transferred. Commit and rollback of each array go
 * through a CRWrapper, and the dataParts set records which categories were last loaded or
 * defaulted.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.BitFieldEntry;
import de.welberen.draco.datamodel.utils.BitFieldPropertyChangeListener;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.tera.datamodel.ConfigDataManager;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

/**
 * Registers itself with index 0 and name ConfigData; every child object gets a name prefixed with
 * getFqn(), followed by its kind and, for arrays, its index in brackets.
 */
public final class ConfigData extends AbstractData {

    private static final System.Logger LOG = System.getLogger(ConfigData.class.getName());

    /**
     * Every property name fired by this class starts with this prefix; for example PROPERTY_UPDATE
     * becomes ConfigData.Update.
     */
    public static final String PROPERTY_BASE = "ConfigData.";

    // grid index
    public static final String PROPERTY_GRID_DATA = PROPERTY_BASE + "GridData";
    /**
     * rollbackImplImpl matches this name to restore the grid index through setGridIndex, which
     * itself fires PROPERTY_GRID_DATA.
     */
    public static final String PROPERTY_GRID_INDEX = PROPERTY_BASE + "GridIndex";

    // webcontrol
    public static final String PROPERTY_UPDATE = PROPERTY_BASE + "Update";
    public static final String PROPERTY_TIMEOUT_FLASH = PROPERTY_BASE + "TimeoutFlash";

    // fired when connected to a 576 sub
    public static final String PROPERTY_576_SUB_REDUCED_FUNCTIONALITY = PROPERTY_BASE + "576SubReducedFunctionality";

    // =================================================================================================================
    // Instant Rollback CommitRollback Data
    private CRWrapper crWrapperConsole;
    /**
     * Each CRWrapper groups the elements of one array into a single CommitRollback. They stay null
     * until initArrays runs, and getDependentCommitRollbacks hands them on as dependents.
     */
    private CRWrapper crWrapperCpu;
    private CRWrapper crWrapperExtender;
    private CRWrapper crWrapperFunctionKey;
    private CRWrapper crWrapperMatrix;
    private CRWrapper crWrapperRemote;
    private CRWrapper crWrapperPort;
    private CRWrapper crWrapperUser;
    private CRWrapper crWrapperControlGroup;
    private CRWrapper crWrapperIpModuleConfig;

    // =================================================================================================================
    // A U X I L I A R Y   D A T A
    private final ConfigMetaData configMetaData;

    // =================================================================================================================
    // S Y S T E M D A T A
    private final SystemConfigData systemConfigData;
    /**
     * These arrays stay null until initArrays sizes them from ConfigMetaData. After that their
     * lengths match the meta counts, which checkArrays verifies whenever readData reads a new meta
     * block.
     */
    private CpuData[] cpuData;
    private ConsoleData[] consoleData;
    private ExtenderData[] extenderData;
    private UserData[] userData;
    private FunctionKeyData[] functionKeyData;

    // =================================================================================================================
    // VMATRIX
    private MatrixData[] matrixData = null;

    // =================================================================================================================
    // REMOTE
    private RemoteData[] remoteData = null;

    // =================================================================================================================
    // PORTS
    private PortData[] portData;

    // =================================================================================================================
    // CONTROL GROUPS
    private ControlGroupData[] controlGroupData;

    // =================================================================================================================
    // LANS
    private LanData[] lanData;

    // =================================================================================================================
    // GRID Matrix
    private final MatrixData gridData;

    // =================================================================================================================
    // IPMODULECONFIG
    private IpModuleConfigData[] ipModuleConfigData;

    // =================================================================================================================
    // WEBCONTROL LAYOUTS
    private final LayoutsData webControlLayoutsData;

    // =================================================================================================================
    // Grid Index
    private int gridIndex;

    // =================================================================================================================
    // WebControl
    private int update;
    private int timeoutFlash;

    /**
     * Records which categories hold loaded or defaulted content. readData clears it first and adds
     * each category as it is read, so an early return leaves only the parts read so far marked;
     * EnumSet keeps each part once.
     */
    private final Collection<DataPart> dataParts = EnumSet.noneOf(DataPart.class);

    /**
     * When set, readData checks the firmware and file version and may fire the
     * unsupported-firmware and 576 sub events; when clear, those checks and events are skipped.
     */
    private boolean verbose;

    /**
     * Becomes true only at the very end of initArrays; initDefaults and readData use it to decide
     * whether the arrays must be built first.
     */
    private boolean initialized = false;

    /**
     * Builds only the parts whose size does not depend on meta counts: meta data, system settings,
     * the grid matrix and the web control layouts. The per-category arrays stay null until
     * initArrays runs.
     */
    public ConfigData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int version) {
        super(pcs, configDataManager, 0, "ConfigData");

        configMetaData = new ConfigMetaData(pcs, configDataManager, getFqn() + ".ConfigMetaData", version);
        // Hands the new meta data to the manager, so the manager holds this same instance rather
        // than a separate one.
        configDataManager.setConfigMetaData(configMetaData);

        systemConfigData = new SystemConfigData(pcs, configDataManager, getFqn() + ".SystemData");
        // For each bit-field property of SystemConfigData with at least one entry, a
        // BitFieldPropertyChangeListener is registered on the shared change support under that
        // property name; null or empty entries get no listener.
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : SystemConfigData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        // The grid is a single MatrixData with index 0 kept outside matrixData, so it exists
        // before initArrays and is not resized with the matrix count.
        gridData = new MatrixData(pcs, configDataManager, 0, getFqn() + ".GridData[0]");

        webControlLayoutsData = new LayoutsData(pcs, configDataManager, getFqn() + ".LayoutsData");
    }

    /**
     * Allocates every array at the size ConfigMetaData reports now, fills each slot with a new
     * object named with its index, registers each type's bit-field listeners and rebuilds all
     * wrappers. Calling it again replaces every earlier object, so values held in them are lost.
     * Example: a CPU count of 4 yields CpuData[0] to CpuData[3].
     */
    private void initArrays() {
        // =================================================================================================================
        // S Y S T E M D A T A
        cpuData = new CpuData[configMetaData.getCpuCount()];
        consoleData = new ConsoleData[configMetaData.getConsoleCount()];
        extenderData = new ExtenderData[configMetaData.getExtenderCount()];
        userData = new UserData[configMetaData.getUserCount()];
        functionKeyData = new FunctionKeyData[configMetaData.getFunctionKeyCount()];

        // =================================================================================================================
        // V M A T R I X
        matrixData = new MatrixData[configMetaData.getMatrixCount()];

        // =================================================================================================================
        // REMOTE
        remoteData = new RemoteData[configMetaData.getRemoteCount()];

        // =================================================================================================================
        // PORTS
        portData = new PortData[configMetaData.getPortCount()];

        controlGroupData = new ControlGroupData[configMetaData.getControlGroupCount()];

        // =================================================================================================================
        // LANS
        lanData = new LanData[configMetaData.getLanCount()];

        // =================================================================================================================
        // IPMODULECONFIG
        ipModuleConfigData = new IpModuleConfigData[configMetaData.getIpModuleConfigCount()];

        // The same change support and manager go to every child, so all children fire into one
        // listener set.
        final CustomPropertyChangeSupport pcs = getPropertyChangeSupport();
        final ConfigDataManager configDataManager = getConfigDataManager();

        // =================================================================================================================
        // S Y S T E M D A T A
        for(int idx = 0; idx < cpuData.length; ++idx) {
            cpuData[idx] = new CpuData(pcs, configDataManager, idx, getFqn() + ".CpuData[" + idx + "]");
        }
        // Listeners are registered once per property name, no matter how many CpuData objects were
        // created above.
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : CpuData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        for(int idx = 0; idx < consoleData.length; ++idx) {
            consoleData[idx] = new ConsoleData(pcs, configDataManager, idx, getFqn() + ".ConsoleData[" + idx + "]");
        }
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : ConsoleData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        for(int idx = 0; idx < extenderData.length; ++idx) {
            extenderData[idx] = new ExtenderData(pcs, configDataManager, idx, getFqn() + ".ExtenderData[" + idx + "]");
        }
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : ExtenderData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        // OsdData has no array in this class; only its bit-field listeners are registered here.
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : OsdData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        for(int idx = 0; idx < userData.length; ++idx) {
            userData[idx] = new UserData(pcs, configDataManager, idx, getFqn() + ".UserData[" + idx + "]");
        }
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : UserData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        // Function keys get no bit-field listeners, unlike the categories above.
        for(int idx = 0; idx < functionKeyData.length; ++idx) {
            functionKeyData[idx] = new FunctionKeyData(pcs, configDataManager, idx, getFqn() + ".FunctionKeyData[" + idx + "]");
        }

        // =================================================================================================================
        // V M A T R I X
        for(int idx = 0; idx < matrixData.length; ++idx) {
            matrixData[idx] = new MatrixData(pcs, configDataManager, idx, getFqn() + ".MatrixData[" + idx + "]");
            // Matrix objects, and remote objects below, get their defaults right away; the other
            // categories stay as constructed.
            matrixData[idx].initDefaults();
        }

        // =================================================================================================================
        // REMOTE
        for(int idx = 0; idx < remoteData.length; ++idx) {
            remoteData[idx] = new RemoteData(pcs, configDataManager, idx, getFqn() + ".RemoteData[" + idx + "]");
            remoteData[idx].initDefaults();
        }
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : RemoteData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        // =================================================================================================================
        // PORTS
        for(int idx = 0; idx < portData.length; ++idx) {
            portData[idx] = new PortData(pcs, configDataManager, idx, getFqn() + ".PortData[" + idx + "]");
        }
        for(Map.Entry<String, Collection<BitFieldEntry>> entry : PortData.BIT_FIELD_MAP.entrySet()) {
            if (null != entry.getValue() && !entry.getValue().isEmpty()) {
                pcs.addPropertyChangeListener(entry.getKey(), new BitFieldPropertyChangeListener(pcs, entry.getValue()));
            }
        }

        for(int idx = 0; idx < controlGroupData.length; ++idx) {
            controlGroupData[idx] = new ControlGroupData(pcs, configDataManager, idx, getFqn() + ".ControlGroupData[" + idx + "]");
        }

        // =================================================================================================================
        // LANS
        for(int idx = 0; idx < lanData.length; ++idx) {
            lanData[idx] = new LanData(pcs, configDataManager, idx, getFqn() + "lanData[" + idx + "]");
        }

        // =================================================================================================================
        // IPMODULECONFIG
        for(int idx = 0; idx < ipModuleConfigData.length; ++idx) {
            ipModuleConfigData[idx] = new IpModuleConfigData(pcs, configDataManager, idx, getFqn() + ".IpModuleConfigData[" + idx + "]");
        }

        // Each wrapper is built on the array itself, so later changes to array slots are seen by
        // it, but replacing the array field needs a new wrapper, as readData does for extenders.
        this.crWrapperConsole = new CRWrapper(consoleData);
        this.crWrapperCpu = new CRWrapper(cpuData);
        this.crWrapperExtender = new CRWrapper(extenderData);
        this.crWrapperFunctionKey = new CRWrapper(functionKeyData);
        this.crWrapperMatrix = new CRWrapper(matrixData);
        this.crWrapperRemote = new CRWrapper(remoteData);
        this.crWrapperPort = new CRWrapper(portData);
        this.crWrapperUser = new CRWrapper(userData);
        this.crWrapperControlGroup = new CRWrapper(controlGroupData);
        this.crWrapperIpModuleConfig = new CRWrapper(ipModuleConfigData);

        // Runs only after every wrapper is assigned, because getDependentCommitRollbacks would
        // otherwise return null entries.
        this.initCommitRollback();

        // Set last, so if anything above throws, initialized stays false and the next caller
        // builds the arrays again.
        this.initialized = true;
    }

    /**
     * Compares each array length with its meta count and stops at the first mismatch, logging a
     * warning that names the category and returning false so readData rebuilds all arrays.
     * Example: 8 CpuData objects against a new CPU count of 16 return false at the first test.
     */
    private boolean checkArrays() {
        if (cpuData.length != configMetaData.getCpuCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("CPU"));
            return false;
        }

        if (consoleData.length != configMetaData.getConsoleCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("CONSOLE"));
            return false;
        }

        if (extenderData.length != configMetaData.getExtenderCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("EXTENDER"));
            return false;
        }

        if (userData.length != configMetaData.getUserCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("USER"));
            return false;
        }

        if (functionKeyData.length != configMetaData.getFunctionKeyCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("FUNCTIONKEY"));
            return false;
        }

        if (matrixData.length != configMetaData.getMatrixCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("MATRIX"));
            return false;
        }

        if (remoteData.length != configMetaData.getRemoteCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("REMOTE"));
            return false;
        }

        if (portData.length != configMetaData.getPortCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("PORT"));
            return false;
        }

        if (controlGroupData.length != configMetaData.getControlGroupCount()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("CONTROLGROUP"));
            return false;
        }

        // Also compares the group2 size of the first user with the LDAP group size in the meta
        // data; with no users this test is skipped.
        if (userData.length > 0 && userData[0].getGroup2Size() != configMetaData.getUserLdapGroupSize()) {
            LOG.log(System.Logger.Level.WARNING,
                    Bundle.ConfigData_checkArrays("USER - GROUP2"));
            return false;
        }

        return true;
    }

    /**
     * Returns a read-only view, so callers see later additions and clears by readData and
     * initDefaults but cannot change the set themselves.
     */
    public Collection<DataPart> getDataParts() {
        return Collections.unmodifiableCollection(dataParts);
    }

    /**
     * Builds the arrays if needed, resets and commits system and meta data with Threshold.ALL,
     * sets up user 0 as administrator and marks the defaulted parts. Needs a user count of at
     * least 1, because getUserData(0) indexes the array directly.
     */
    @Override
    public void initDefaults() {
        if (!initialized) {
            // Arrays are built only on the first call; later calls reuse the existing objects and
            // do not replace them.
            initArrays();
        }

        // initialize system config and meta data
        this.systemConfigData.initDefaults();
        this.systemConfigData.commit(Threshold.ALL);

        // Meta defaults are applied after initArrays, so on first use the arrays are sized from
        // the counts the meta data had right after construction.
        this.configMetaData.initDefaults();
        this.configMetaData.commit(Threshold.ALL);

        // initialize user admin
        final UserData adminUser = getUserData(0);
        adminUser.setName("admin");
        adminUser.setPassword("admin");
        adminUser.setPriority(999);
        adminUser.setRightAdmin(true);
        adminUser.setRightSuper(true);
        adminUser.setRightPower(true);
        adminUser.setFullName("");
        adminUser.setStatus(TeraConstants.User.Status.ACTIVE);
        adminUser.commit(Threshold.ALL);

        dataParts.add(DataPart.SYSTEM);
        dataParts.add(DataPart.CPU);
        dataParts.add(DataPart.CONSOLE);
        dataParts.add(DataPart.EXTENDER);
        dataParts.add(DataPart.USER);
        dataParts.add(DataPart.FUNCTION_KEY);
        dataParts.add(DataPart.PORT);
        // REMOTE is marked only from version V0306 on, the same limit readData uses before it
        // reads remote records.
        if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0306)) {
            dataParts.add(DataPart.REMOTE);
        }
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    /**
     * Gibt den Index der aktuell aktiven Matrixkonfiguration zurück.
     */
    public int getGridIndex() {
        return gridIndex;
    }

    /**
     * Setzt den Index der aktuellen aktiven Matrixkonfiguration auf <code>gridIndex</code>.
     * Es wird das PropertyChangeEvent PROPERTY_GRID_DATA gefeuert.
     * @param gridIndex
     */
    public void setGridIndex(final int gridIndex) {
        // Keeps the previous value so the event carries both the old and the new index;
        // rollbackImplImpl calls this setter to restore a grid index.
        final int oldValue = this.gridIndex;
        this.gridIndex = gridIndex;
        firePropertyChange(PROPERTY_GRID_DATA, oldValue, this.gridIndex);
    }

    // =================================================================================================================
    // W E B C O N T R O L

    public int getTimeoutFlash() {
        return timeoutFlash;
    }

    /**
     * Fires PROPERTY_TIMEOUT_FLASH with old and new value; rollbackImplImpl uses this setter to
     * restore the value.
     */
    public void setTimeoutFlash(final int timeoutFlash) {
        int oldValue = this.timeoutFlash;
        this.timeoutFlash = timeoutFlash;
        firePropertyChange(PROPERTY_TIMEOUT_FLASH, oldValue, this.timeoutFlash);
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(final int update) {
        int oldValue = this.update;
        this.update = update;
        firePropertyChange(PROPERTY_UPDATE, oldValue, this.update);
    }

    // =================================================================================================================
    // A U X I L I A R Y
    public ConfigMetaData getConfigMetaData() {
        return configMetaData;
    }

    /**
     * Gibt das <code>ConsoleData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public ConsoleData getConsoleData(final int idx) {
        // Indexes the array directly: an index outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException, and before initArrays the null array throws
        // NullPointerException; the getters below behave the same way.
        return consoleData[idx];
    }

    /**
     * Gibt das <code>CpuData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public CpuData getCpuData(final int idx) {
        return cpuData[idx];
    }

    /**
     * Gibt das <code>ExtenderData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public ExtenderData getExtenderData(final int idx) {
        return extenderData[idx];
    }

    /**
     * Gibt das <code>FunctionKeyData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public FunctionKeyData getFunctionKeyData(final int idx) {
        return functionKeyData[idx];
    }

    /**
     * Matrix slots already hold defaults from initArrays, so a matrix that was never read still
     * returns usable values.
     */
    public MatrixData getMatrixData(final int idx) {
        return matrixData[idx];
    }

    /**
     * Gibt das <code>RemoteData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     *
     * @return <code>RemoteData</code> Objekt.
     */
    public RemoteData getRemoteData(final int idx) {
        return remoteData[idx];
    }

    /**
     * Gibt das <code>PortData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public PortData getPortData(final int idx) {
        return portData[idx];
    }

    /**
     * Gibt das <code>MatrixData</code> Objekt des Grids zurück.
     */
    public MatrixData getGridData() {
        return gridData;
    }

    /**
     * Gibt das <code>SystemConfigData</code> Objekt zurück.
     */
    public SystemConfigData getSystemConfigData() {
        return systemConfigData;
    }

    public LayoutsData getWebControlLayoutsData() {
        return webControlLayoutsData;
    }

    /**
     * Gibt ein <code>UserData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public UserData getUserData(final int idx) {
        return userData[idx];
    }

    /**
     * Gibt ein <code>ControlGroupData</code> Objekt zurück, welches an Position <code>idx</code>
     * gespeichert ist.
     */
    public ControlGroupData getControlGroupData(final int idx) {
        return controlGroupData[idx];
    }

    /**
     * Unlike getCpuDatas and the other iterable getters further down, passes the array on without
     * a null check.
     */
    public Iterable<ControlGroupData> getControlGroupDatas() {
        return new ArrayIterable<>(controlGroupData);
    }

    public IpModuleConfigData getIpModuleConfigData(final int idx) {
        return ipModuleConfigData[idx];
    }

    public Iterable<IpModuleConfigData> getIpModuleConfigDatas() {
        return new ArrayIterable<>(ipModuleConfigData);
    }

    /**
     * Lists every part that takes part in commit and rollback: layouts, meta data, system data,
     * the grid matrix and one wrapper per array. A new list is built on each call, so an extender
     * wrapper replaced in readData appears in the next list.
     */
    @Override
    protected Collection<CommitRollback> getDependentCommitRollbacks() {
        final Collection<CommitRollback> commitRollbacks = new ArrayList<>();
        commitRollbacks.add(this.webControlLayoutsData);
        commitRollbacks.add(this.configMetaData);
        commitRollbacks.add(this.systemConfigData);
        commitRollbacks.add(crWrapperConsole);
        commitRollbacks.add(crWrapperCpu);
        commitRollbacks.add(crWrapperExtender);
        commitRollbacks.add(crWrapperFunctionKey);
        commitRollbacks.add(crWrapperMatrix);
        commitRollbacks.add(crWrapperRemote);
        commitRollbacks.add(crWrapperPort);
        commitRollbacks.add(gridData);
        commitRollbacks.add(crWrapperUser);
        commitRollbacks.add(crWrapperControlGroup);
        commitRollbacks.add(crWrapperIpModuleConfig);
        return commitRollbacks;
    }

    /**
     * Returns the console wrapper, whose dependents are all console objects, so the whole category
     * can be committed or rolled back as one.
     */
    public CommitRollback getCrWrapperConsole() {
        return crWrapperConsole;
    }

    public CommitRollback getCrWrapperCpu() {
        return crWrapperCpu;
    }

    public CommitRollback getCrWrapperExtender() {
        return crWrapperExtender;
    }

    public CommitRollback getCrWrapperFunctionKey() {
        return crWrapperFunctionKey;
    }

    public CommitRollback getCrWrapperMatrix() {
        return crWrapperMatrix;
    }

    public CommitRollback getCrWrapperRemote() {
        return crWrapperRemote;
    }

    public CommitRollback getCrWrapperPort() {
        return crWrapperPort;
    }

    public CommitRollback getCrWrapperUser() {
        return crWrapperUser;
    }

    public CommitRollback getCrWrapperControlGroup() {
        return crWrapperControlGroup;
    }

    public CommitRollback getCrWrapperIpModuleConfig() {
        return crWrapperIpModuleConfig;
    }

    /**
     * Restores a scalar of this object during rollback, chosen by property name; the value must be
     * an Integer, and any other name is ignored. Restoring goes through the public setters, so
     * each restore fires its change event again.
     */
    @Override
    protected void rollbackImplImpl(final String propertyName, final int[] indizes, final Object value) {
        if (PROPERTY_GRID_INDEX.equals(propertyName)) {
            setGridIndex(Integer.class.cast(value));
        } else if (PROPERTY_UPDATE.equals(propertyName)) {
            setUpdate(Integer.class.cast(value));
        } else if (PROPERTY_TIMEOUT_FLASH.equals(propertyName)) {
            setTimeoutFlash(Integer.class.cast(value));
        }
    }

    /**
     * Writes each category into its own memory buffer first, so the active counts are known before
     * the meta data is written. It then writes the meta data, the system data and the buffers in a
     * fixed order. In Available mode each record starts with its oid; All and Meta write every
     * slot in index order without oid; None writes no objects; System makes getObjects throw
     * IllegalStateException.
     */
    public void writeData(final CfgWriter cfgWriter, final  ConfigData.IOMode ioMode) throws ConfigException {
        final ByteArrayOutputStream baosCpu = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosConsole = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosExtender = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosUser = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosFunctionKey = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosMatrix = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosRemote = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosPort = new ByteArrayOutputStream();

        final CfgWriter writerCpu = new CfgWriter(baosCpu, getConfigDataManager().getCharset());
        final CfgWriter writerConsole = new CfgWriter(baosConsole, getConfigDataManager().getCharset());
        final CfgWriter writerExtender = new CfgWriter(baosExtender, getConfigDataManager().getCharset());
        final CfgWriter writerUser = new CfgWriter(baosUser, getConfigDataManager().getCharset());
        final CfgWriter writerFunctionKey = new CfgWriter(baosFunctionKey, getConfigDataManager().getCharset());
        final CfgWriter writerMatrix = new CfgWriter(baosMatrix, getConfigDataManager().getCharset());
        final CfgWriter writerRemote = new CfgWriter(baosRemote, getConfigDataManager().getCharset());
        final CfgWriter writerPort = new CfgWriter(baosPort, getConfigDataManager().getCharset());

        // getObjects chooses the full array or the manager's active list. Ports have no active
        // list here, so in Available mode no port is written and the port count becomes 0.
        final Collection<CpuData> activeCpus = ioMode.<CpuData>getObjects(Arrays.asList(cpuData), getConfigDataManager().getActiveCpusAndGroups());
        final Collection<ConsoleData> activeConsoles = ioMode.<ConsoleData>getObjects(Arrays.asList(consoleData), getConfigDataManager().getActiveConsoles());
        final Collection<ExtenderData> activeExtenders = ioMode.<ExtenderData>getObjects(Arrays.asList(extenderData), getConfigDataManager().getActiveExtenders());
        final Collection<MatrixData> activeMatrices = ioMode.<MatrixData>getObjects(Arrays.asList(matrixData), getConfigDataManager().getActiveMatrices());
        final Collection<RemoteData> activeRemotes = ioMode.<RemoteData>getObjects(Arrays.asList(remoteData), getConfigDataManager().getActiveRemotes());
        final Collection<PortData> activePorts = ioMode.<PortData>getObjects(Arrays.asList(portData), Collections.emptyList());
        final Collection<UserData> activeUsers = ioMode.<UserData>getObjects(Arrays.asList(userData), getConfigDataManager().getActiveUsersAndGroups());

        for(CpuData activeCpu : activeCpus) {
            // The oid lets readData put each record back into its own slot when only some objects
            // are stored.
            if(ioMode.isAvailable()) {
                writerCpu.writeInteger(activeCpu.getOId());
            }
            activeCpu.writeData(writerCpu);
        }

        for(ConsoleData activeConsole : activeConsoles) {
            if(ioMode.isAvailable()) {
                writerConsole.writeInteger(activeConsole.getOId());
            }
            activeConsole.writeData(writerConsole);
        }

        for(ExtenderData activeExtender : activeExtenders) {
            if(ioMode.isAvailable()) {
                writerExtender.writeInteger(activeExtender.getOId());
            }
            activeExtender.writeData(writerExtender);
        }

        for (MatrixData activeMatrix : activeMatrices) {
            if(ioMode.isAvailable()) {
                writerMatrix.writeInteger(activeMatrix.getOId());
            }
            activeMatrix.writeData(writerMatrix);
        }

        for (RemoteData activeRemote : activeRemotes) {
            if(ioMode.isAvailable()) {
                writerRemote.writeInteger(activeRemote.getOId());
            }
            activeRemote.writeData(writerRemote);
        }

        for(PortData activePort : activePorts) {
            if(ioMode.isAvailable()) {
                writerPort.writeInteger(activePort.getOId());
            }
            activePort.writeData(writerPort);
        }

        for (UserData activeUser : activeUsers) {
            if(ioMode.isAvailable()) {
                writerUser.writeInteger(activeUser.getOId());
            }
            activeUser.writeData(writerUser);
        }

        // The active function key count is reset here and raised once for each key written below.
        configMetaData.setFunctionKeyCountActive(0);

        // function keys are written without oid index, key = 0 is not saved
        for (int idxFunctionKey = 0; idxFunctionKey < getConfigMetaData().getFunctionKeyCount(); ++idxFunctionKey) {
            final FunctionKeyData functionKey = functionKeyData[idxFunctionKey];
            // Only keys other than 0 are written, with no gaps between them. Example: keys 0, 5,
            // 0, 7 write two records and set the active count to 2, and readData in Available mode
            // then fills slots 0 and 1.
            if (0 != functionKey.getKey()) {
                configMetaData.setFunctionKeyCountActive(configMetaData.getFunctionKeyCountActive() + 1);
                functionKey.writeData(writerFunctionKey);
            }
        }

        // update active objects in configMetaData
        configMetaData.setConsoleCountActive(activeConsoles.size());
        // These counts go into the meta block so that readData in Available mode knows how many
        // records of each kind follow.
        configMetaData.setCpuCountActive(activeCpus.size());
        configMetaData.setExtenderCountActive(activeExtenders.size());
        configMetaData.setPortCountActive(activePorts.size());
        configMetaData.setMatrixCountActive(activeMatrices.size());
        configMetaData.setRemoteActive(activeRemotes.size());
        configMetaData.setUserCountActive(activeUsers.size());

        // Reihenfolge beachten, skalare Objekte zuerst und dann komplexe, Listen etc.
        configMetaData.writeData(cfgWriter);
        // Commits the meta data right after writing it, including the active counts set above.
        configMetaData.commit();
        systemConfigData.writeData(cfgWriter);

        // The buffers follow in the order CPU, console, extender, user, function key, matrix,
        // remote, port. readData reads CPU, console, extender, user, function key, matrix and
        // remote in this same order, so both methods must change together.
        cfgWriter.writeByteArray(baosCpu.toByteArray());
        cfgWriter.writeByteArray(baosConsole.toByteArray());
        cfgWriter.writeByteArray(baosExtender.toByteArray());
        cfgWriter.writeByteArray(baosUser.toByteArray());
        cfgWriter.writeByteArray(baosFunctionKey.toByteArray());
        cfgWriter.writeByteArray(baosMatrix.toByteArray());
        cfgWriter.writeByteArray(baosRemote.toByteArray());
        cfgWriter.writeByteArray(baosPort.toByteArray());
    }

    /**
     * Loads a stream written by writeData. It reads the meta data, rebuilds the arrays when their
     * sizes no longer match, checks the version, then reads system data and each category in
     * writeData's order, marking each one in dataParts. Meta mode stops after the meta data and
     * System after the system data; None reads no records; Available reads an oid before each
     * record and stores the record in that slot.
     */
    public void readData(final CfgReader cfgReader, final ConfigData.IOMode ioMode) throws ConfigException {
        // All debug logging below depends on this one check, made once at the start.
        final System.Logger.Level logLevel = System.Logger.Level.DEBUG;
        final boolean isLoggable = LOG.isLoggable(logLevel);

        if (isLoggable) {
            LOG.log(logLevel, "read ConfigMetaData");
        }

        // Clears the manager's reference CPU and console before anything is loaded.
        getConfigDataManager().setReferenceCpuData(null);
        getConfigDataManager().setReferenceConsoleData(null);

        dataParts.clear();

        // read ConfigMetaData, but only if there are some bytes available
        if (cfgReader.available() > 2*Byte.BYTES) {
            // Runs only when more than 2 bytes remain; otherwise the meta data and the arrays keep
            // their previous state.
            this.configMetaData.readData(cfgReader);

            // System mode keeps the current arrays. Other modes build them on first use, or
            // rebuild all of them when checkArrays finds a length that no longer matches the new
            // meta counts, which discards the earlier objects.
            if (ioMode != ConfigData.IOMode.System) {
                if (!initialized) {
                    initArrays();
                } else if (!checkArrays()) {
                    initArrays();
                }
            }
        }

        // if the firmware version is not correct no other data will be read
        if(verbose) {
            // A version below V0304 fires ConfigDataModel.UnsupportedFirmware with an HTML message
            // naming the current and the minimum version, and stops before system data is read.
            if (this.configMetaData.getVersion() < Version.V0304) {
                final StringBuilder sb = new StringBuilder("<html><b>");
                sb.append(Bundle.ConfigData_configNotSupported())
                   .append("</b>")
                   .append("<br><br><table cellspacing='0' cellpadding='0'><tr><td width='200'>")
                   .append(Bundle.ConfigData_currentFirmwareVersion())
                   .append("</td><td><b>&nbsp;&nbsp;&nbsp;")
                   .append(Version.getName(this.configMetaData.getVersion()))
                   .append("</b></td></tr><tr><td width='240'>")
                   .append(Bundle.ConfigData_supportedFirmwareVersion())
                   .append("</td><td><b>&gt=;&nbsp;").
                   append(Version.getName(Version.V0304))
                   .append("</b></tr></table><br>")
                   .append(Bundle.ConfigData_supportedTool())
                   .append("</tr></table>");

                getPropertyChangeSupport().firePropertyChange("ConfigDataModel.UnsupportedFirmware", null, sb.toString());
                return;
            }

            // A version that ConfigVersion does not know fires the same event with a file-version
            // message and also stops the load.
            if (Version.ConfigVersion.versionOf(this.configMetaData.getVersion()) == Version.ConfigVersion.UNKNOWN) {
                final StringBuilder sb = new StringBuilder("<html><b>");
                sb.append(Bundle.ConfigData_configFileConflict())
                   .append("</b>")
                   .append("<br><br><table cellspacing='0' cellpadding='0'><tr><td width='200'>")
                   .append(Bundle.ConfigData_currentFileVersion())
                   .append("</td><td><b>")
                   .append(Version.getName(this.configMetaData.getVersion()))
                   .append("</b></td></tr><tr><td width='200'>")
                   .append(Bundle.ConfigData_supportedFileVersion())
                   .append("</td><td><b>")
                   .append(Version.getName(Version.V0404))
                   .append("</b></tr></table><br>")
                   .append(Bundle.ConfigData_configTooNew());

                getPropertyChangeSupport().firePropertyChange("ConfigDataModel.UnsupportedFirmware", null, sb.toString());

                return;
            }
        }

        // Meta mode ends here, after the meta data and any array rebuild, and dataParts is left
        // empty.
        if (ioMode == ConfigData.IOMode.Meta) {
            return;
        }

        if (isLoggable) {
            LOG.log(logLevel, "read SystemData");
        }
        this.systemConfigData.readData(cfgReader);

        // SYSTEM is marked even if the version check just below then stops the load.
        dataParts.add(DataPart.SYSTEM);

        // Whatever verbose is set to, a version below V0304 stops the load here with only system
        // data read; this case is only logged.
        if (this.configMetaData.getVersion() < Version.V0304) {
            LOG.log(System.Logger.Level.INFO, String.format("Firmware version not supported: %d", this.configMetaData.getVersion()));
            return;
        }


        if (ioMode == ConfigData.IOMode.System) {
            return;
        }

        if (isLoggable) {
            LOG.log(logLevel, "read CpuDatas");
        }

        // CpuDatas einlesen
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getCpuCount(), configMetaData.getCpuCountActive()); ++idx) {
            // The loop bound from getReadCount is the full CPU count in All mode, the active count
            // in Available mode and -1 in None mode, where the loop body never runs. Example: 8
            // CPUs with 3 active read 3 records in Available mode.
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of CpuData to decode");
            }

            // falls nicht alle Daten vorhanden sind, muss zwingend der Index mitgelesen werden!
            final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

            if (isLoggable) {
                LOG.log(logLevel, "read CpuData[{0}]", index);
            }
            // The index read from the stream is used as it is; a value outside the array makes
            // getCpuData throw ArrayIndexOutOfBoundsException.
            getCpuData(index).readData(cfgReader);
        }

        dataParts.add(DataPart.CPU);

        if (isLoggable) {
            LOG.log(logLevel, "read ConsoleDatas");
        }

        // ConsoleDatas einlesen
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getConsoleCount(), configMetaData.getConsoleCountActive()); ++idx) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of ConsoleData to decode");
            }

            final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

            if (isLoggable) {
                LOG.log(logLevel, "read ConsoleData[{0}]", index);
            }
            getConsoleData(index).readData(cfgReader);
        }

        dataParts.add(DataPart.CONSOLE);

        if (isLoggable) {
            LOG.log(logLevel, "read ExtenderDatas");
        }

        // ExtenderData
        if (configMetaData.getExtenderCount() != extenderData.length) {
            // When the meta extender count differs from the array length, a new array of fresh
            // ExtenderData objects replaces the old one. The extender wrapper is rebuilt too,
            // because it still holds the old array.
            extenderData = new ExtenderData[configMetaData.getExtenderCount()];
            for (int idx = 0; idx < extenderData.length; ++idx) {
                extenderData[idx] = new ExtenderData(getPropertyChangeSupport(), getConfigDataManager(), idx, getFqn() + ".ExtenderData[" + idx + "]");
            }

            this.crWrapperExtender = new CRWrapper(extenderData);
        }

        // Follows the same pattern as CPUs and consoles: an oid before each record in Available
        // mode, otherwise slot idx.
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getExtenderCount(), configMetaData.getExtenderCountActive()); ++idx) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of ExtenderData to decode");
            }

            final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

            if (isLoggable) {
                LOG.log(logLevel, "read ExtenderData[{0}]", index);
            }

            getExtenderData(index).readData(cfgReader);
        }

        dataParts.add(DataPart.EXTENDER);

        // UserData einlesen
        if (isLoggable) {
            LOG.log(logLevel, "read UserDatas");
        }
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getUserCount(), configMetaData.getUserCountActive()); ++idx) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read index of UserData to decode");
            }

            final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

            if (isLoggable) {
                LOG.log(logLevel, "read UserData[{0}]", index);
            }
            getUserData(index).readData(cfgReader);
        }

        dataParts.add(DataPart.USER);

        // FunctionKeyData einlesen
        if (isLoggable) {
            LOG.log(logLevel, "read FunctionKeyDatas");
        }
        // Function key records carry no oid in any mode, matching writeData, so record n always
        // goes into slot n.
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getFunctionKeyCount(), configMetaData.getFunctionKeyCountActive()); ++idx) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read FunctionKeyData[{0}]", idx);
            }
            getFunctionKeyData(idx).readData(cfgReader);
        }

        dataParts.add(DataPart.FUNCTION_KEY);

        // MatrixData einlesen
        if (isLoggable) {
            LOG.log(logLevel, "read MatrixDatas");
        }
        // Matrix records use the oid scheme again; slots not named in the stream keep their
        // current values, which are the defaults set by initArrays if nothing was loaded before.
        for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getMatrixCount(), configMetaData.getMatrixCountActive()); ++idx) {
            if (ioMode.isAvailable() && isLoggable) {
                LOG.log(logLevel, "read MatrixData[{0}]", idx);
            }

            final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

            if (isLoggable) {
                LOG.log(logLevel, "read MatrixData[{0}]", index);
            }
            getMatrixData(index).readData(cfgReader);
        }

        dataParts.add(DataPart.MATRIX);

        // RemoteData einlesen
        if (isLoggable) {
            LOG.log(logLevel, "read RemoteDatas");
        }

        // Remote records exist only in streams of version V0306 or later; for older versions
        // nothing is read here and REMOTE stays unmarked.
        if (Version.greaterOrEquals(getConfigMetaData().getVersion(), Version.V0306)) {
            for (int idx = 0; idx < ioMode.getReadCount(configMetaData.getRemoteCount(), configMetaData.getRemoteActive()); ++idx) {
                if (ioMode.isAvailable() && isLoggable) {
                    LOG.log(logLevel, "read RemoteData[{0}]", idx);
                }

                final int index = ioMode.isAvailable() ? cfgReader.readInteger() : idx;

                if (isLoggable) {
                    LOG.log(logLevel, "read RemoteData[{0}]", index);
                }

                getRemoteData(index).readData(cfgReader);
            }
            dataParts.add(DataPart.REMOTE);
        }

        // PortData einlesen
        if (isLoggable) {
            LOG.log(logLevel, "read PortDatas");
        }
        dataParts.add(DataPart.PORT);

        // on a 576 sub, signal reduced functionality unless updates are enabled by system property
        if(verbose) {
            // In verbose mode, a slave CPU fires PROPERTY_576_SUB_REDUCED_FUNCTIONALITY from false
            // to true unless the system property default.updsub576 is "true" in any letter case; a
            // missing or other value counts as false.
            final boolean isSlaveCpu = getSystemConfigData().isSlaveCpu();
            final String enablelUpdateOn576SubProperty = System.getProperty("default.updsub576");
            boolean enablelUpdateOn576Sub = false; // default value
            if (null != enablelUpdateOn576SubProperty) {
                enablelUpdateOn576Sub = Boolean.valueOf(enablelUpdateOn576SubProperty);
            }
            if (isSlaveCpu && !enablelUpdateOn576Sub) {
                getPropertyChangeSupport().firePropertyChange(PROPERTY_576_SUB_REDUCED_FUNCTIONALITY, false, true);
            }
        }
    }

    /**
     * Returns an empty iterable while the array is still null, so callers can iterate before
     * initArrays runs; the getters below use the same fallback.
     */
    public Iterable<ConsoleData> getConsoleDatas() {
        if (consoleData == null) {
            return new ArrayIterable<ConsoleData>(new ConsoleData[0]);
        }
        return new ArrayIterable<>(consoleData);
    }

    public Iterable<CpuData> getCpuDatas() {
        if (cpuData == null) {
            return new ArrayIterable<CpuData>(new CpuData[0]);
        }
        return new ArrayIterable<>(cpuData);
    }

    public Iterable<ExtenderData> getExtenderDatas() {
        if (extenderData == null) {
            return new ArrayIterable<ExtenderData>(new ExtenderData[0]);
        }
        return new ArrayIterable<>(extenderData);
    }

    public Iterable<FunctionKeyData> getFunctionKeyDatas() {
        if (functionKeyData == null) {
            return new ArrayIterable<FunctionKeyData>(new FunctionKeyData[0]);
        }
        return new ArrayIterable<>(functionKeyData);
    }

    public Iterable<MatrixData> getMatrixDatas() {
        if (matrixData == null) {
            return new ArrayIterable<MatrixData>(new MatrixData[0]);
        }
        return new ArrayIterable<>(matrixData);
    }

    public Iterable<RemoteData> getRemoteDatas() {
        if (remoteData == null) {
            return new ArrayIterable<RemoteData>(new RemoteData[0]);
        }
        return new ArrayIterable<>(remoteData);
    }

    public Iterable<PortData> getPortDatas() {
        if (portData == null) {
            return new ArrayIterable<PortData>(new PortData[0]);
        }
        return new ArrayIterable<>(portData);
    }

    public Iterable<UserData> getUserDatas() {
        if (userData == null) {
            return new ArrayIterable<UserData>(new UserData[0]);
        }
        return new ArrayIterable<>(userData);
    }

    public Iterable<LanData> getLanDatas() {
        if (lanData == null) {
            return new ArrayIterable<LanData>(new LanData[0]);
        }
        return new ArrayIterable<LanData>(lanData);
    }

	/**
	 * Names the categories that readData and initDefaults record in dataParts.
	 */
	public enum DataPart {
		SYSTEM,
        CPU,
        CONSOLE,
        EXTENDER, USER, FUNCTION_KEY, PORT, MATRIX, REMOTE;

        /**
         * Returns true only when console, CPU, extender, function key, port, user and matrix are
         * all present; SYSTEM and REMOTE are not required.
         */
        public static boolean isValid(final ConfigMetaData configMetaData, final Collection<DataPart> dataParts) {
            return dataParts.containsAll(EnumSet.of(CONSOLE, CPU, EXTENDER, FUNCTION_KEY, PORT, USER, MATRIX));
        }
	}

    /**
     * Selects how much readData and writeData transfer. All and Meta use every slot, Available
     * only active objects tagged with their oid, and None nothing. System is handled only by early
     * returns in readData.
     */
    public enum IOMode {
        All, Available, System, Meta, None;

        /**
         * Maps a total and an active count to the number of records to read. System throws
         * IllegalStateException, so callers must stop before calling this in System mode, as
         * readData does.
         */
        public int getReadCount(final int all, final int available) {
            switch(this) {
                case All:
                case Meta:
                    return all;
                case Available:
                    return available;
                case None:
                    return -1;
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * True only for Available, the one mode in which records are preceded by their oid.
         */
        public boolean isAvailable() {
            return ConfigData.IOMode.Available.equals(this);
        }

        /**
         * Chooses between the full and the active collection in the same way as getReadCount; None
         * gives an empty list and System throws IllegalStateException.
         */
        public <T> Collection<T> getObjects(final Collection<T> all, final Collection<T> available) {
            switch(this) {
                case All:
                case Meta:
                    return all;
                case Available:
                    return available;
                case None:
                    return Collections.<T>emptyList();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Turns an array of CommitRollback objects into one DefaultCommitRollback whose dependents are
     * exactly those objects, so a whole category is committed or rolled back through a single
     * entry.
     */
    private static final class CRWrapper extends DefaultCommitRollback {

        private final CommitRollback[] commitRollbacks;

        CRWrapper(final CommitRollback... commitRollbacks) {
            // Keeps the varargs array as passed; when called with an existing array, this is that
            // same array, not a copy.
            this.commitRollbacks = commitRollbacks;
            initCommitRollback();
        }

        @Override
        protected Collection<? extends CommitRollback> getDependentCommitRollbacks() {
            // Arrays.asList gives a fixed-size view over the stored array, so each call reflects
            // the current contents of its slots.
            return Arrays.asList(commitRollbacks);
        }
    }

}
