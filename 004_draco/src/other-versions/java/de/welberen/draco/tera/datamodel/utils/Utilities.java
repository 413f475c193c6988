/*
 * Static helpers for a matrix switch configuration model. They work out which matrix, and which
 * master, slave or secondary CPU of it, owns a module, find the network address its API listens
 * on, and return a switch model connected there. getExternalRWModel picks the matrix by module
 * range and may then hop once more to the peer CPU. Both hops go through getExternalModel, which
 * reuses the local model when the address is its own. Remote models come from
 * TeraSwitchDataModelManager and are reloaded at most once per SETLEVEL_DELAY milliseconds per
 * address, using a timestamp map shared by all callers. getActiveMatrices and getMatrixDefinition
 * describe matrices as MatrixDefinitionData, falling back to a single local matrix with id 0,
 * while getLevel1 and getLevel2 split an extender port into module and port-within-module numbers.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants.CpuType;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.TeraSwitchDataModelManager;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixDefinitionData;
import de.welberen.draco.tera.datamodel.datacontainer.NetworkData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for TeraDataModel-Components
 */
public final class Utilities {

    /**
     * Private so the class is used only through its static methods.
     */
    private Utilities() {

    }
    
    /**
     * Returns the number to subtract from a grid-wide module number to get one local to this
     * matrix. With the grid on, it takes the first MatrixData whose device equals this system's
     * device and returns its first module minus one, e.g. first module 37 gives 36. With the grid
     * off or no matching entry the offset is 0.
     */
    public static int getModuleIdOffset(final TeraConfigDataModel model) {
        final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        if (isGridEnabled) {
            final String device = model.getConfigData().getSystemConfigData().getSystemData().getDevice();
            for (MatrixData matrixData : model.getConfigData().getMatrixDatas()) {
                if (device.equals(matrixData.getDevice())) {
                    return matrixData.getFirstModule() - 1;
                }
            }
        }
        return 0;
    }
    
    /**
     * Check the assignment of the extender to a con device
     * @param extenderData extender to check
     * @return assignment of extender to con device
     */
    public static boolean isAssignedToConDevice(final ExtenderData extenderData) {
        // valid stays false for a null extender or one without a console, so both cases read as
        // unassigned instead of failing.
        boolean valid = false;
        if (extenderData != null) {
            final ConsoleData consoleData = extenderData.getConsoleData();
            if (consoleData != null) {
                for (ExtenderData ed : consoleData.getExtenderDatas()) {
                    // The extender must also appear in the console's own extender list; the
                    // back-reference from the extender alone does not make this true.
                    if (ed.equals(extenderData)) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }
    
    /**
     * Check the assignment of the extender to a cpu device
     * @param extenderData extender to check
     * @return assignment of extender to cpu device
     */
    public static boolean isAssignedToCpuDevice(final ExtenderData extenderData) {
        boolean valid = false;
        if (extenderData != null) {
            final CpuData cpuData = extenderData.getCpuData();
            if (cpuData != null) {
                // Same two-way check as for consoles, here against the CPU's extender list.
                for (ExtenderData ed : cpuData.getExtenderDatas()) {
                    if (ed.equals(extenderData)) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        return valid;
    }
    
    /**
     * Logs lookup failures in getExternalRWModel, which turns them into a null result instead of
     * rethrowing.
     */
    private static final Logger LOG = Logger.getLogger(Utilities.class.getName());
    /**
     * Resolves the model a request should go to for the device addressed by level1, level2 and
     * level3, where level1 is a module number counted across the grid and 0 means the matrix is
     * chosen by level3 as its id. Returns the local model, a remote one, or null after logging a
     * warning when none is reachable.
     */
    public static TeraSwitchDataModel getExternalRWModel(final TeraSwitchDataModel switchDataModel, final int level1, final int level2, final int level3, final CpuType cpuType, final boolean loadConfig) throws BusyException {
        final ConfigData configData = switchDataModel.getConfigData();        
        // handle DRACO-grid take cpu from other matrix
        TeraSwitchDataModel model = switchDataModel;
        int moduleOffset = 0;
        // The grid path also needs at least one active matrix in the config data manager;
        // otherwise the local model and an offset of 0 are used.
        final boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled() && switchDataModel.getConfigDataManager().getActiveMatrices().size() > 0;
        if (isGridEnabled) {
            for (MatrixData md : switchDataModel.getConfigDataManager().getActiveMatrices()) {
                // A matrix matches when level1 is 0 and level3 equals its OId, or when it has
                // ports and level1 lies in its module range; e.g. with modules 37 to 72, level1 40
                // matches. Only the first match in iteration order is used.
                if ((level1 == 0 && level3 == md.getOId())
                        || (md.getPortCount() > 0 && level1 >= md.getFirstModule() && level1 <= md.getLastModule())) {
                    // The local matrix keeps the local model; only another device triggers a
                    // lookup at that matrix's API address.
                    if (!md.getDevice().equals(configData.getSystemConfigData().getSystemData().getDevice())) {
                        try {
                            model = getExternalModel(switchDataModel, IpUtil.getAddressString(Utilities.getApiNetworkAddress(md)), loadConfig);
                        } catch (ConfigException ex) {
                            // A configuration failure is logged and becomes null, so the caller
                            // gets null instead of an exception; BusyException still propagates.
                            LOG.log(Level.SEVERE, ex.getMessage());
                            model = null;
                        }
                    }
                    // The offset is set for local matrices too, so the master and slave limits
                    // below count from the matched matrix's first module.
                    moduleOffset = md.getFirstModule() - 1;
                    break;
                }
            }
        }
        if (model == null) {
            LOG.log(Level.WARNING, String.format("(1) %d_%d_%d: no model available", level1, level2, level3));
            return null;
        }
        // also forward to external master/slave or secondary
        if (model.getConfigData().getSystemConfigData().isMasterCpu()) {
            // A master forwards modules beyond offset plus 36, and level1 0 with a SLAVE CPU type,
            // to the slave; e.g. with offset 36 it forwards level1 73 and above.
            if (level1 > moduleOffset + 36 || (level1 == 0 && cpuType == CpuType.SLAVE)) {
                final String slaveAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
                try {
                    // For config versions above 0x30006 the slave's active flag is checked first,
                    // and an inactive slave yields null without calling getExternalModel.
                    if (model.getConfigMetaData().getVersion() > 0x30006 && !model.getConfigData().getSystemConfigData().isSlaveActive()) {
                        model = null;
                    } else {
                        model = Utilities.getExternalModel(switchDataModel, slaveAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    model = null;
                }
            }
        } else if (model.getConfigData().getSystemConfigData().isSlaveCpu()) {
            // Mirror case: a slave hands modules 1 to offset plus 36, and level1 0 with any CPU
            // type other than SLAVE, to the master; with offset 0 that is modules 1 to 36.
            if ((level1 > 0 && level1 < moduleOffset + 37) || (level1 == 0 && cpuType != CpuType.SLAVE)) {
                final String masterAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
                try {
                    if (model.getConfigMetaData().getVersion() > 0x30006 && !model.getConfigData().getSystemConfigData().isMasterActive()) {
                        model = null;
                    } else {
                        model = Utilities.getExternalModel(switchDataModel, masterAddress, loadConfig);
                    }
                } catch (ConfigException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    model = null;
                }
            }
        }
        // Null here means the peer was inactive or its lookup failed; the (2) marker tells it
        // apart from the grid lookup failure logged as (1).
        if (model == null) {
            LOG.log(Level.WARNING, String.format("(2) %d_%d_%d: no model available", level1, level2, level3));
        }
        return model;
    }
    
    /**
     * Returns model itself when address equals this CPU's own API address, taken from the second
     * current network data on a slave or secondary CPU and from the first otherwise; any other
     * address goes to the private lookup. A DemoSwitchDataModel is returned as is for every
     * address, through one branch or the other.
     */
    public static TeraSwitchDataModel getExternalModel(final TeraSwitchDataModel model, final String address, final boolean loadConfig) throws BusyException, ConfigException {
        boolean demoGridSupport = false;
        if (model instanceof DemoSwitchDataModel) {
            final DemoSwitchDataModel demoModel = (DemoSwitchDataModel) model;
            demoGridSupport = demoModel.getGridSupportVersion() >= 1;
        }
        final boolean isSlaveCpu = model.getConfigData().getSystemConfigData().isSlaveCpu() || model.getConfigData().getSystemConfigData().isSecondaryCpu();
        String currentAddress;
        if (isSlaveCpu ) {
            currentAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent2());
        } else {
            currentAddress = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1());
        }
        if (!currentAddress.equals(address) && !demoGridSupport) {
            if (model instanceof DemoSwitchDataModel) {
                return model;
            }
            final TeraSwitchDataModel externalModel = getExternalModel(address, loadConfig);
            return externalModel;
        }
        return model;
    }
    /**
     * Last reload time in milliseconds per address; entries are only added or overwritten, never
     * removed, and the map is shared by every caller in the process.
     */
    private static final Map<String, Long> LAST_SETLEVEL_TIME_MAP = new HashMap<>();
    /**
     * Minimum gap in milliseconds, 20 seconds, between two reloads of the same remote model.
     */
    private static final int SETLEVEL_DELAY = 20000;
    
    /**
     * Fetches the model for address from TeraSwitchDataModelManager and refreshes it when due; a
     * deactivated address gives null before the manager is asked.
     */
    private static TeraSwitchDataModel getExternalModel(final String address, final boolean loadConfig) throws BusyException, ConfigException {
        if (IpUtil.isDeactivated(address)) {
            return null;
        }
        final TeraSwitchDataModel externalModel = TeraSwitchDataModelManager.getInstance().getModel(address);
        final long systemTime = System.currentTimeMillis();
        if (LAST_SETLEVEL_TIME_MAP.containsKey(address)) {
            final long lastSetLevelTime = LAST_SETLEVEL_TIME_MAP.get(address);
            // Reloads only when more than SETLEVEL_DELAY has passed: a stamp at 1000 allows the
            // next reload from 21001 on, and calls in between return the model with its earlier
            // data. The stamp is written before reloading, so a reload that throws still blocks
            // further reloads for the delay.
            if ((lastSetLevelTime + SETLEVEL_DELAY) < systemTime) {
                LAST_SETLEVEL_TIME_MAP.put(address, systemTime);
                externalModel.setLevel(10);
                reloadConfig(externalModel, loadConfig);
            }
        } else {
            // The first request for an address always reloads.
            LAST_SETLEVEL_TIME_MAP.put(address, systemTime);
            externalModel.setLevel(10);
            reloadConfig(externalModel, loadConfig);
        }
        // A model whose meta data still reports version 0 takes the version from getConfigVersion,
        // so later checks such as the one against 0x30006 do not compare against 0.
        if (externalModel.getConfigMetaData().getVersion() == 0) {
            externalModel.getConfigDataManager().getConfigMetaData().setVersion(externalModel.getConfigVersion());
        }
        return externalModel;
    }
    
    /**
     * With loadConfig the whole configuration is reloaded; otherwise only meta, matrix and system
     * data. Switch modules are reloaded in both cases.
     */
    private static void reloadConfig(final TeraSwitchDataModel model, final boolean loadConfig) throws BusyException, ConfigException {
        if (loadConfig) {
            model.reloadConfigData();
            model.getSwitchModuleData().reloadModules();
        } else {
            model.reloadConfigMetaData();
            model.reloadMatrixData();
            model.reloadSystemData();
            model.getSwitchModuleData().reloadModules();
        }
    }
    
    /**
     * Lists active grid matrices with their API host addresses. When the grid is off or none is
     * active, it returns one definition for the local matrix, so callers always get at least one
     * entry.
     */
    public static Collection<MatrixDefinitionData> getActiveMatrices(final TeraSwitchDataModel switchDataModel) {
        final boolean isGridEnabled = switchDataModel.getConfigData().getSystemConfigData().isMatrixGridEnabled();
        final List<MatrixDefinitionData> activeMatrices = new ArrayList<>();
        
        if (isGridEnabled) {
            for (MatrixData matrixData : switchDataModel.getConfigData().getMatrixDatas()) {
                if (matrixData.isStatusActive()) {
                    activeMatrices.add(new MatrixDefinitionData(matrixData.getOId(), 
                                        matrixData.getDevice(), 
                                        IpUtil.getAddressString(Utilities.getApiNetworkAddress(matrixData)), 
                                        matrixData.getPortCount(),
                                        matrixData.getFirstModule(),
                                        matrixData.getLastModule()));
                }
            }
        }
        if (activeMatrices.isEmpty()) {
            // default matrix always supply in case of no grid
            final SystemConfigData systemConfigData = switchDataModel.getConfigData().getSystemConfigData();
            final String device = systemConfigData.getSystemData().getDevice();
            final String cpuVersionName = switchDataModel.getSwitchModuleData().getModuleData(0).getVersionName();
            // valueOf requires the version name of module 0 to match a TeraVersion constant
            // exactly; otherwise it throws IllegalArgumentException.
            final TeraVersion teraVersion = TeraVersion.valueOf(cpuVersionName);
            String host;
            
            // For these two versions the host is always taken from the second current network
            // data; for other versions it depends on whether this CPU is secondary.
            if (TeraVersion.MATX576S == teraVersion || TeraVersion.MATL576S == teraVersion) {
                host = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
            } else {
                if (systemConfigData.isSecondaryCpu()) {
                    host = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
                } else {
                    host = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent1());
                }
            }
            final int portsPerIO = switchDataModel.getConfigMetaData().getPortsPerIO();
            int firstModule;
            int lastModule;
            // SNMP configurations use modules 1 to the module count. Otherwise a demo model
            // derives the last module from ports divided by portsPerIO, e.g. 160 ports at 8 per IO
            // gives modules 1 to 20, and a live model takes the range from grid data.
            if (switchDataModel.getConfigMetaData().isSnmpVersion()) {
                firstModule = 1;
                lastModule = switchDataModel.getConfigMetaData().getModuleCount(); // use modulecount ... fill module count
            } else {
                firstModule = switchDataModel instanceof DemoSwitchDataModel ? 1 : switchDataModel.getConfigData().getGridData().getFirstModule();
                lastModule = switchDataModel instanceof DemoSwitchDataModel ? teraVersion.getPorts() / portsPerIO : switchDataModel.getConfigData().getGridData().getLastModule();
            }
            // The fallback gets id 0 and the port count of the version, not of the configuration.
            activeMatrices.add(new MatrixDefinitionData(0, device, 
                                                        host, 
                                                        teraVersion.getPorts(), 
                                                        firstModule,
                                                        lastModule));
        }        
        return activeMatrices;
    }
    
    /**
     * Builds the definition of this CPU's own matrix. Roles are tested in the order slave, master,
     * secondary, default; slave and secondary use the second current network data and the others
     * the first. The address, device and CPU type are then passed to the four-argument overload.
     */
    public static MatrixDefinitionData getMatrixDefinition(final LookupModifiable lm) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
        String address;
        CpuType cpuType;
        if (systemConfigData.isSlaveCpu()) {
            address = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());            
            cpuType = CpuType.SLAVE;
        } else if (systemConfigData.isMasterCpu()) {
            address = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent1());
            cpuType = CpuType.MASTER;
        } else if (systemConfigData.isSecondaryCpu()) {
            address = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent2());
            cpuType = CpuType.SECONDARY;
        } else {
            address = Utilities.getApiNetworkAddress(systemConfigData.getNetworkDataCurrent1());
            cpuType = CpuType.DEFAULT;
        }
        return getMatrixDefinition(lm, address, model.getConfigData().getSystemConfigData().getSystemData().getDevice(), cpuType);
    }

    public static String getApiNetworkAddress(final NetworkData networkData) {
        String address;
        if ((networkData.isDualInterface() && !networkData.isApi()) || Arrays.equals(networkData.getAddress1(), new byte[] {0,0,0,0})) {
            if (networkData.isApi2()) {
                address = IpUtil.getAddressString(networkData.getAddress2());
            } else {
                address = IpUtil.getAddressString(networkData.getAddress1());
            }
        } else {
            address = IpUtil.getAddressString(networkData.getAddress1());
        }
        return address;
    }
    
    public static byte[] getApiNetworkAddress(final MatrixData matrixData) {
        byte[] address;
        if ((matrixData.isApi() && !Arrays.equals(matrixData.getHostAddress(), new byte[] {0,0,0,0})) || !matrixData.isApi2()) {
            address = matrixData.getHostAddress();
        } else {
            address = matrixData.getHostAddress2();
        }
        return address;
    }
    
    /**
     * Finds the first active matrix whose device equals device and returns null if there is none.
     * A matrix with the port count of MATX576M, or any matrix when cpuType is SECONDARY, is copied
     * with the given address and cpuType. Any other matrix is returned as built by
     * getActiveMatrices, keeping its own host and with no CPU type set here.
     */
    public static MatrixDefinitionData getMatrixDefinition(final LookupModifiable lm, final String address, final String device, final CpuType cpuType) throws ConfigException, BusyException {
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final Collection<MatrixDefinitionData> mdds = Utilities.getActiveMatrices(model);
        for (MatrixDefinitionData mdd : mdds) {
            if (mdd.getDevice().equals(device)) {
                if (mdd.getPorts() == TeraVersion.MATX576M.getPorts()) {
                    final MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(), mdd.getDevice(), address, mdd.getPorts(), mdd.getFirstModule(), mdd.getLastModule());
                    newMdd.setCpuType(cpuType);
                    return newMdd;
                } else {
                    if (CpuType.SECONDARY == cpuType) {
                        final MatrixDefinitionData newMdd = new MatrixDefinitionData(mdd.getId(), mdd.getDevice(), address, mdd.getPorts(), mdd.getFirstModule(), mdd.getLastModule());
                        newMdd.setCpuType(cpuType);
                        return newMdd;
                    } else {
                        return mdd;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the level 1 information from the extender results
     */
    public static int getLevel1(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int port;
        
        port = extenderData.getPort();
        // An unset port (0) falls back to rdPort; a negative port is not replaced and, like 0,
        // gives -1.
        if (port == 0 && extenderData.getRdPort() != 0) {
            port = extenderData.getRdPort();
        }
        int level1 = -1;
        if (port > 0) {
            // Module number from a 1-based port: with 8 ports per IO, port 17 gives 16/8+1 = 3,
            // and ports 1 to 8 give module 1. portsPerIO must be positive, or this divides by
            // zero.
            level1 = (port - 1) / portsPerIO + 1;
        }
        return level1;
    }

    /**
     * Get the level 2 information from the extender results
     */
    public static int getLevel2(final TeraSwitchDataModel model, final ExtenderData extenderData) {
        final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int port;
        
        port = extenderData.getPort();
        // Same fallback as getLevel1, so both levels describe the same port.
        if (extenderData.getPort() == 0 && extenderData.getRdPort() != 0) {
            port = extenderData.getRdPort();
        }
        int level2 = -1;
        if (port > 0) {
            // Position within the module, from 1 to portsPerIO: port 17 at 8 per IO gives 16%8+1 =
            // 1, the first port of module 3.
            level2 = (port - 1) % portsPerIO + 1;
        }
        return level2;
    }
    
    /**
     * Check parameters of a module and common matrix settings
     * @param moduleData data to check
     * @param firstModule first module identifier
     * @param lastModule last module identifier
     * @return true if valid
     */
    public static boolean ioModuleIsInRangeAndValid(final ModuleData moduleData, final int firstModule, final int lastModule) {
        // The OId > 0 test rejects module 0 even when firstModule is 0 or less; both range bounds
        // are inclusive.
        return moduleData.isStatusAvailable() && 
                moduleData.getOId() > 0 && 
                moduleData.getOId() >= firstModule && 
                moduleData.getOId() <= lastModule;
    }
}
